// Stand-in for library FitChart (com.txusballesteros.widgets): a ring chart on a 0..100 scale; a grey
// ring with the values drawn on it one after another, clockwise from the top, each in its colour.
package com.txusballesteros.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FitChart extends View {
    private static final float MAX_VALUE = 100f;
    private final List<FitChartValue> values = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public FitChart(Context context) { this(context, null); }

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setValues(Collection<FitChartValue> values) {
        this.values.clear();
        this.values.addAll(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke width is always a tenth of the smaller side and the back ring is always this
        // grey; the layout's attributes are ignored, while FitChart reads its stroke size and
        // colours from attributes.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(0xffe0e0e0);
        canvas.drawArc(oval, 0, 360, false, paint);
        float start = -90;
        for (FitChartValue v : values) {
            float sweep = v.value / MAX_VALUE * 360;
            paint.setColor(v.color);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
