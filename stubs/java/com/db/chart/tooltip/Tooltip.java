// Stand-in for WilliamChart (com.db.chart) tooltip: the caller's layout, inflated, showing the value of
// a tapped point of the chart, placed at that point.
package com.db.chart.tooltip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Tooltip extends FrameLayout {
    public enum Alignment {
        BOTTOM_TOP
    }

    private final TextView value;
    private Alignment verticalAlignment;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public Tooltip(Context context, int layoutId, int valueId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        value = (TextView) findViewById(valueId);
    }

    public void setVerticalAlignment(Alignment alignment) {
        verticalAlignment = alignment;
    }

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Used by the chart: shows the value and places the tooltip at the point (x, y). */
    public void prepare(float x, float y, float entryValue) {
        if (value != null) value.setText(new DecimalFormat("#.##").format(entryValue));
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
                height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED);
        float w = getMeasuredWidth(), h = getMeasuredHeight();
        setTranslationX(x - w / 2);
        // BOTTOM_TOP: the tooltip's bottom sits on the point; otherwise it is centred on it.
        setTranslationY(verticalAlignment == Alignment.BOTTOM_TOP ? y - h : y - h / 2);
    }
}
