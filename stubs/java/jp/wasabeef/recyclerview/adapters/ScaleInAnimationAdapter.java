// Stand-in for library recyclerview-animators (jp.wasabeef.recyclerview.adapters): ScaleInAnimationAdapter,
// rows grow from half size as they are bound.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInAnimationAdapter extends AnimationAdapter {
    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) { super(adapter); }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", .5f, 1f), ObjectAnimator.ofFloat(view, "scaleY", .5f, 1f)};
    }
}
