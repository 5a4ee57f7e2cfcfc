// Stand-in for WilliamChart (com.db.chart) LineChartView: draws its line sets on a Canvas (fill under
// each line, the line, dots at the values), the X labels under the chart and, unless NONE, the Y axis
// bounds on the left. show/dismiss animate the lines in and out; a tap near a point shows the tooltip.
package com.db.chart.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.db.chart.animation.Animation;
import com.db.chart.model.LineSet;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.tooltip.Tooltip;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChartView extends FrameLayout {
    private final List<LineSet> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean bordersSet;
    private int axisMin, axisMax;
    private AxisRenderer.LabelPosition yLabels = AxisRenderer.LabelPosition.OUTSIDE;
    private Tooltip tooltip;
    private Animation animation;
    private ValueAnimator running;
    // How far the lines have grown from the X axis (0-1) and their alpha; nothing shows before show().
    private float progress;
    private int alpha = 255;
    // Plot area and value range of the last drawing, for hit tests.
    private float left, right, top, bottom, min, max = 1;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public LineChartView setAxisBorderValues(int minValue, int maxValue) {
        axisMin = minValue;
        axisMax = maxValue;
        bordersSet = true;
        invalidate();
        return this;
    }

    public LineChartView setYLabels(AxisRenderer.LabelPosition position) {
        yLabels = position;
        invalidate();
        return this;
    }

    public LineChartView setTooltips(Tooltip tip) {
        tooltip = tip;
        return this;
    }

    public void addData(LineSet set) {
        data.add(set);
        invalidate();
    }

    public void show(Animation anim) {
        animation = anim;
        run(true);
    }

    public void notifyDataUpdate() {
        run(true);
    }

    public void dismiss(Animation anim) {
        animation = anim;
        run(false);
    }

    public Animation getChartAnimation() {
        return animation;
    }

    public void dismissAllTooltips() {
        removeAllViews();
    }

    private void run(final boolean entering) {
        if (running != null) {
            running.removeAllListeners();
            running.removeAllUpdateListeners();
            running.cancel();
            running = null;
        }
        if (animation == null) {
            progress = entering ? 1 : 0;
            invalidate();
            return;
        }
        running = animation.start(entering ? 0 : progress, entering ? 1 : 0, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (Float) a.getAnimatedValue();
                alpha = animation.alphaAt(entering ? a.getAnimatedFraction() : 1 - a.getAnimatedFraction());
                invalidate();
            }
        });
    }

    private float x(int i, int n) {
        return n == 1 ? (left + right) / 2 : left + i * (right - left) / (n - 1);
    }

    private float y(float value) {
        return bottom - (value - min) / (max - min) * (bottom - top) * progress;
    }

    private void color(int c) {
        paint.setColor(c);
        paint.setAlpha(Color.alpha(c) * alpha / 255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        boolean showY = yLabels != AxisRenderer.LabelPosition.NONE;
        paint.setTextSize(10 * d);
        // The first and last X labels are centred on their points, so the plot is inset to fit them.
        float inset = 8 * d;
        if (!data.isEmpty() && data.get(0).size() > 0) {
            LineSet first = data.get(0);
            if (first.getLabel(0) != null) inset = Math.max(inset, paint.measureText(first.getLabel(0)) / 2);
            if (first.getLabel(first.size() - 1) != null) inset = Math.max(inset, paint.measureText(first.getLabel(first.size() - 1)) / 2);
        }
        left = getPaddingLeft() + Math.max(inset, showY ? 32 * d : 0);
        right = getWidth() - getPaddingRight() - inset;
        top = getPaddingTop() + 8 * d;
        bottom = getHeight() - getPaddingBottom() - 20 * d;
        if (bordersSet) {
            min = axisMin;
            max = axisMax;
        } else {
            min = 0;
            max = 0;
            for (LineSet s : data)
                for (int i = 0; i < s.size(); i++) {
                    min = Math.min(min, s.getValue(i));
                    max = Math.max(max, s.getValue(i));
                }
        }
        if (max <= min) max = min + 1;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        if (showY) {
            DecimalFormat f = new DecimalFormat("#.##");
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(f.format(min), left - 4 * d, bottom, paint);
            canvas.drawText(f.format(max), left - 4 * d, top + 10 * d, paint);
        }
        if (!data.isEmpty()) {
            LineSet first = data.get(0);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < first.size(); i++) {
                if (first.getLabel(i) != null) canvas.drawText(first.getLabel(i), x(i, first.size()), bottom + 14 * d, paint);
            }
        }

        for (LineSet s : data) {
            int n = s.size();
            if (n == 0) continue;
            path.reset();
            for (int i = 0; i < n; i++) {
                if (i == 0) path.moveTo(x(i, n), y(s.getValue(i)));
                else path.lineTo(x(i, n), y(s.getValue(i)));
            }
            if (s.getFillColor() != 0) {
                Path fill = new Path(path);
                fill.lineTo(x(n - 1, n), bottom);
                fill.lineTo(x(0, n), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                color(s.getFillColor());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s.getThickness());
            color(s.getColor());
            canvas.drawPath(path, paint);
            if (s.getDotsColor() != 0) {
                paint.setStyle(Paint.Style.FILL);
                color(s.getDotsColor());
                for (int i = 0; i < n; i++) canvas.drawCircle(x(i, n), y(s.getValue(i)), s.getThickness() + 2 * d, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tooltip == null || data.isEmpty()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float best = Float.MAX_VALUE, bx = 0, by = 0, bv = 0;
            for (LineSet s : data)
                for (int i = 0; i < s.size(); i++) {
                    float px = x(i, s.size()), py = y(s.getValue(i));
                    float dist = (float) Math.hypot(px - event.getX(), py - event.getY());
                    if (dist < best) {
                        best = dist;
                        bx = px;
                        by = py;
                        bv = s.getValue(i);
                    }
                }
            dismissAllTooltips();
            if (best <= 32 * getResources().getDisplayMetrics().density) {
                if (tooltip.getParent() != null) ((ViewGroup) tooltip.getParent()).removeView(tooltip);
                tooltip.prepare(bx, by, bv);
                addView(tooltip);
            }
            performClick();
        }
        return true;
    }
}
