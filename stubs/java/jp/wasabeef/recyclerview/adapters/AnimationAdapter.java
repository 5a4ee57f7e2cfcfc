// Stand-in for library recyclerview-animators (jp.wasabeef.recyclerview.adapters): AnimationAdapter,
// an adapter that wraps another and animates each row's view as it is bound.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean firstOnly = true;
    private int lastPosition = -1;

    @SuppressWarnings("unchecked")
    public AnimationAdapter(RecyclerView.Adapter adapter) { mAdapter = adapter; }

    protected abstract Animator[] getAnimators(View view);

    /** When true, a row animates only the first time its position is shown. */
    public void setFirstOnly(boolean firstOnly) { this.firstOnly = firstOnly; }

    public void setInterpolator(Interpolator interpolator) { this.interpolator = interpolator; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return mAdapter.onCreateViewHolder(parent, viewType); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        View v = holder.itemView;
        if (!firstOnly || position > lastPosition) {
            for (Animator a : getAnimators(v)) {
                a.setDuration(300);
                a.setInterpolator(interpolator);
                a.start();
            }
            lastPosition = position;
        } else {
            // Only alpha and scale are reset here; the library clears the row view's other
            // animated properties as well, such as translation and rotation.
            v.setAlpha(1f);
            v.setScaleX(1f);
            v.setScaleY(1f);
        }
    }

    @Override
    public int getItemCount() { return mAdapter.getItemCount(); }

    @Override
    public int getItemViewType(int position) { return mAdapter.getItemViewType(position); }

    @Override
    public long getItemId(int position) { return mAdapter.getItemId(position); }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        mAdapter.unregisterAdapterDataObserver(observer);
    }
}
