package com.evsabex.ismartandroid2.ui.widge;

import android.graphics.Color;

/**
 * Look of a FormView chart: the colour of the chart and whether its points are marked with
 * circles. One setting may be shared by several charts.
 */
public class FormDataSetting {

    private int fillColor = Color.GRAY;
    private boolean drawCircle = false;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public boolean isDrawCircle() {
        return drawCircle;
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
    }
}
