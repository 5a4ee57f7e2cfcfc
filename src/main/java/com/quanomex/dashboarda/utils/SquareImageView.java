/*
 * Keeps the width the parent gives and forces the height to match it, so the image area is always
 * square.
 */
package com.quanomex.dashboarda.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView as tall as it is wide.
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super so that width is already known; for example, a 300 px wide view becomes
        // 300 x 300 whatever height was asked for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
