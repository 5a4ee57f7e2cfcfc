// Stand-in for WilliamChart (com.db.chart) renderer: where an axis draws its labels (LineChartView
// draws the Y labels OUTSIDE, left of the chart, unless told NONE).
package com.db.chart.renderer;

public final class AxisRenderer {
    private AxisRenderer() {
    }

    public enum LabelPosition {
        NONE, OUTSIDE
    }
}
