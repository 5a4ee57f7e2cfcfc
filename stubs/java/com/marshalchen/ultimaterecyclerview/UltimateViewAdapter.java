// Stand-in for library UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): UltimateViewAdapter,
// a list adapter with an optional header row (customHeaderView) and a load-more footer row that
// UltimateRecyclerView switches on and off.
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public abstract class UltimateViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int NORMAL = 0, HEADER = 1, FOOTER = 2;
    protected View customHeaderView;
    boolean loadMore;
    int loadMoreRes;

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder newFooterHolder(View view);

    public abstract RecyclerView.ViewHolder newHeaderHolder(View view);

    public abstract int getAdapterItemCount();

    public abstract long generateHeaderId(int position);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public void enableLoadMore() { loadMore = true; }

    private int header() { return customHeaderView != null ? 1 : 0; }

    private boolean footer() { return loadMore && loadMoreRes != 0; }

    @Override
    public int getItemCount() { return header() + getAdapterItemCount() + (footer() ? 1 : 0); }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && header() == 1) return HEADER;
        return footer() && position == header() + getAdapterItemCount() ? FOOTER : NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) return newHeaderHolder(customHeaderView);
        if (viewType == FOOTER)
            return newFooterHolder(LayoutInflater.from(parent.getContext()).inflate(loadMoreRes, parent, false));
        return onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (getItemViewType(position) != FOOTER) super.onBindViewHolder(holder, position, payloads);
    }

    /** Removes the row at an adapter position (header counted) from the data list. */
    public void removeInternal(List<?> list, int position) {
        list.remove(position - header());
        notifyItemRemoved(position);
    }

    public void swapPositions(List<?> list, int from, int to) {
        Collections.swap(list, from - header(), to - header());
    }

    public void onItemMove(int fromPosition, int toPosition) { notifyItemMoved(fromPosition, toPosition); }

    public void onItemDismiss(int position) { notifyDataSetChanged(); }
}
