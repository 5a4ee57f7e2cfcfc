// Stand-in for library flexbox-layout (com.google.android.flexbox): FlexboxLayout, laying its children
// out left to right and wrapping them onto new rows when a row is full (children's margins kept).
// It declares no XML attributes of its own.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlexboxLayout extends ViewGroup {
    private int widest;

    public FlexboxLayout(Context context) { super(context); }

    public FlexboxLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Walks the rows; places the children when place is true; returns the bottom of the last row. */
    private int flow(int right, boolean place) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0;
        widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin, h = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowH;
                rowH = 0;
            }
            if (place) c.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + c.getMeasuredWidth(), y + lp.topMargin + c.getMeasuredHeight());
            x += w;
            rowH = Math.max(rowH, h);
            widest = Math.max(widest, x);
        }
        return y + rowH;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        for (int i = 0; i < getChildCount(); i++) measureChildWithMargins(getChildAt(i), widthSpec, 0, heightSpec, 0);
        int max = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthSpec);
        int h = flow(max - getPaddingRight(), false);
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthSpec), resolveSize(h + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { flow(r - l - getPaddingRight(), true); }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) { return new MarginLayoutParams(getContext(), attrs); }

    @Override
    protected LayoutParams generateDefaultLayoutParams() { return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) { return new MarginLayoutParams(p); }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) { return p instanceof MarginLayoutParams; }
}
