// Stand-in for MPAndroidChart's YAxis: the value axis, giving the lowest value and the space above the highest bar.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        // The stand-in chart draws no value-axis labels.
    }

    /** In percent of the value range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
