/*
 * Custom view that draws a faint full ring, a white arc over it from the top clockwise, and the
 * value as "N%" in the centre. Paints and the oval are made once and reused on every draw.
 * setValue clamps the number and asks for a redraw.
 */
package com.quanomex.dashboarda.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc for a value out of 100, and the value in the middle.
 */
public class CircleProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value = 0;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 8 dp turned into pixels; at density 2 it is 16 px.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        // White with partial alpha, so the full ring shows dimmer than the arc drawn over it.
        ringPaint.setColor(0x55FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 20 sp, so it follows the user's font scale as well as the screen
        // density.
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0. invalidate then schedules onDraw.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke stays inside the view. With width 200
        // and a 16 px stroke, the oval spans 8 to 192.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(oval, ringPaint);
        // Starts at -90 degrees, which is the top, and sweeps clockwise. A value of 25 gives 360 *
        // 25 / 100 = 90 degrees.
        canvas.drawArc(oval, -90, 360f * value / 100, false, arcPaint);
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // just enough to centre the glyphs on the view's middle.
        canvas.drawText(value + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
