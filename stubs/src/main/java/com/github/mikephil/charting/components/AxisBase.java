// Stand-in for MPAndroidChart's AxisBase: an axis's label formatter and lowest value; grid and label-count settings are accepted and not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;
    private Float axisMinimum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** Lets the lowest value follow the data again. */
    public void resetAxisMinimum() {
        axisMinimum = null;
    }

    /** The set lowest value, or null when it follows the data. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setLabelCount(int count) {
    }

    public void setLabelCount(int count, boolean force) {
    }
}
