// Stand-in for library recyclerview-animators (jp.wasabeef.recyclerview.adapters): AlphaInAnimationAdapter,
// rows fade in as they are bound.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlphaInAnimationAdapter extends AnimationAdapter {
    public AlphaInAnimationAdapter(RecyclerView.Adapter adapter) { super(adapter); }

    @Override
    protected Animator[] getAnimators(View view) { return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)}; }
}
