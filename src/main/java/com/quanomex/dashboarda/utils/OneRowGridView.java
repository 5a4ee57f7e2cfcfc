/*
 * Lets the GridView lay out all rows at full height, then cuts its measured height to the first
 * child's height plus vertical padding.
 */
package com.quanomex.dashboarda.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is only as tall as its first row; later rows are cut off.
 */
public class OneRowGridView extends GridView {

    public OneRowGridView(Context context) {
        super(context);
    }

    public OneRowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneRowGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the grid measure all its rows. The size is shifted
        // right by 2 so it fits the 30 bits MeasureSpec keeps for the size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        // With no children, the height from super is kept. Otherwise a first child of 120 px with
        // 8 px padding above and below gives 136.
        if (getChildCount() > 0)
            setMeasuredDimension(getMeasuredWidth(),
                    getChildAt(0).getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
    }
}
