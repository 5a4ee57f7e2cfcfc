// Stand-in for library FitChart (com.txusballesteros.widgets): FitChartValue, one coloured part of the ring.
package com.txusballesteros.widgets;

public class FitChartValue {
    final float value;
    final int color;

    public FitChartValue(float value, int color) {
        this.value = value;
        this.color = color;
    }
}
