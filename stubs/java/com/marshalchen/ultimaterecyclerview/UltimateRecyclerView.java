// Stand-in for library UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): a RecyclerView
// inside a SwipeRefreshLayout (pull-to-refresh calls the default refresh listener) that asks its
// OnLoadMoreListener for more rows when the list is scrolled to its end. Built in code.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UltimateRecyclerView extends FrameLayout {
    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public final RecyclerView mRecyclerView;
    public final SwipeRefreshLayout mSwipeRefreshLayout;
    private UltimateViewAdapter adapter;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled, loadingMore;
    private int loadMoreRes;
    // Any change of the rows ends a running refresh or load-more.
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override public void onChanged() { done(); }
        @Override public void onItemRangeInserted(int start, int count) { done(); }
        @Override public void onItemRangeRemoved(int start, int count) { done(); }
    };

    public UltimateRecyclerView(Context context) { this(context, null); }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                // Load-more is checked here only under a LinearLayoutManager; the library's view
                // also works out the last visible row for grid and staggered layouts.
                if (onLoadMoreListener == null || !loadMoreEnabled || loadingMore || adapter == null
                        || !(lm instanceof LinearLayoutManager)) return;
                int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                if (last >= 0 && last >= lm.getItemCount() - 1) {
                    loadingMore = true;
                    onLoadMoreListener.loadMore(adapter.getAdapterItemCount(), last);
                }
            }
        });
    }

    private void done() {
        loadingMore = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setLoadMore(boolean on) {
        loadMoreEnabled = on;
        loadingMore = false;
        if (adapter != null && adapter.loadMore != on) {
            adapter.loadMore = on;
            adapter.notifyDataSetChanged();
        }
    }

    public void setHasFixedSize(boolean hasFixedSize) { mRecyclerView.setHasFixedSize(hasFixedSize); }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) { mRecyclerView.setLayoutManager(layoutManager); }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) { mRecyclerView.addItemDecoration(decoration); }

    public void setAdapter(UltimateViewAdapter newAdapter) {
        if (adapter != null) adapter.unregisterAdapterDataObserver(observer);
        adapter = newAdapter;
        adapter.loadMoreRes = loadMoreRes;
        adapter.loadMore |= loadMoreEnabled;
        adapter.registerAdapterDataObserver(observer);
        mRecyclerView.setAdapter(adapter);
        done();
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        setLoadMore(true);
    }

    public void reenableLoadmore() { setLoadMore(true); }

    public void disableLoadmore() { setLoadMore(false); }

    /** The layout shown as the last row while more rows can be loaded. */
    public void setLoadMoreView(int layoutRes) {
        loadMoreRes = layoutRes;
        if (adapter != null) adapter.loadMoreRes = layoutRes;
    }
}
