// Stand-in for library Android-PullToRefresh (com.handmark.pulltorefresh.library): PullToRefreshBase,
// a vertical layout around a scrolling view; dragging down at its top or up at its end past a
// threshold calls OnRefreshListener2 (as the Mode allows) and shows a "Loading..." row until
// onRefreshComplete(). Built in code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private final TextView header, footer;
    private final int slop, threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private int pull; // 1 pulling down at the top, -1 pulling up at the end, 0 none

    /**
     * XML attributes such as ptrMode are not read here, unlike the library, so the mode comes only
     * from setMode.
     */
    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = refreshableView;
        header = label(context);
        footer = label(context);
        addView(header);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (48 * getResources().getDisplayMetrics().density);
    }

    private static TextView label(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 24, 0, 24);
        t.setVisibility(GONE);
        return t;
    }

    public void setMode(Mode mode) { this.mode = mode; }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) { this.listener = listener; }

    public boolean isRefreshing() { return refreshing; }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void detect(MotionEvent e) {
        float dy = e.getY() - downY;
        if (refreshing || pull != 0) return;
        if (dy > slop && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && !mRefreshableView.canScrollVertically(-1))
            pull = 1;
        else if (dy < -slop && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && !mRefreshableView.canScrollVertically(1))
            pull = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pull = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) detect(e);
        return pull != 0;
    }

    /**
     * While pulling, only a label row appears; unlike the library, the list itself does not slide
     * with the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) return mode != Mode.DISABLED;
        detect(e);
        if (pull == 0) return true;
        TextView t = pull > 0 ? header : footer;
        boolean far = Math.abs(e.getY() - downY) > threshold;
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            t.setVisibility(VISIBLE);
            // These labels are fixed English here, whereas the library takes them from its string
            // resources.
            t.setText(far ? "Release to refresh" : pull > 0 ? "Pull to refresh" : "Pull to load more");
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && far && listener != null) {
            refreshing = true;
            t.setText("Loading...");
            if (pull > 0) listener.onPullDownToRefresh(this);
            else listener.onPullUpToRefresh(this);
            pull = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            t.setVisibility(GONE);
            pull = 0;
        }
        return true;
    }
}
