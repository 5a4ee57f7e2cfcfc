// Stand-in for WilliamChart (com.db.chart) model: one line of labelled values and how it is drawn.
package com.db.chart.model;

import android.graphics.Color;

public class LineSet {
    private final String[] labels;
    private final float[] values;
    private int color = Color.BLACK;
    private int fillColor;
    private int dotsColor;
    private float thickness = 4;

    public LineSet(String[] labels, float[] values) {
        this.labels = labels;
        this.values = values;
    }

    public LineSet setColor(int color) {
        this.color = color;
        return this;
    }

    public LineSet setFill(int color) {
        fillColor = color;
        return this;
    }

    public LineSet setDotsColor(int color) {
        dotsColor = color;
        return this;
    }

    /** Line thickness in pixels. */
    public LineSet setThickness(float thickness) {
        this.thickness = thickness;
        return this;
    }

    public int size() {
        return values.length;
    }

    public String getLabel(int i) {
        return labels[i];
    }

    public float getValue(int i) {
        return values[i];
    }

    public int getColor() {
        return color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getDotsColor() {
        return dotsColor;
    }

    public float getThickness() {
        return thickness;
    }
}
