// Stand-in for a PullToRefresh fork's PullToRefreshRecyclerView (com.handmark.pulltorefresh.library):
// pull-to-refresh around a RecyclerView, passing the list calls on to it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {
    public PullToRefreshRecyclerView(Context context) { this(context, null); }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) { super(context, attrs, new RecyclerView(context)); }

    public void setHasFixedSize(boolean hasFixedSize) { mRefreshableView.setHasFixedSize(hasFixedSize); }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) { mRefreshableView.setLayoutManager(layoutManager); }

    public void setAdapter(RecyclerView.Adapter adapter) { mRefreshableView.setAdapter(adapter); }
}
