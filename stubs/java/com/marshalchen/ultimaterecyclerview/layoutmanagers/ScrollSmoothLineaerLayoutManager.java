// Stand-in for library UltimateRecyclerView (com.marshalchen.ultimaterecyclerview):
// layoutmanagers.ScrollSmoothLineaerLayoutManager (library spelling), a LinearLayoutManager whose
// smooth scrolls move one screen height per `duration` milliseconds.
package com.marshalchen.ultimaterecyclerview.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class ScrollSmoothLineaerLayoutManager extends LinearLayoutManager {
    private final int duration;

    public ScrollSmoothLineaerLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics dm) { return duration / (float) dm.heightPixels; }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
