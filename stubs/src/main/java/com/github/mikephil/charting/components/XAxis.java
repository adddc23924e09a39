// Stand-in for MPAndroidChart's XAxis: the axis under the bars, whose labels the chart draws.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        // Labels are always drawn under the bars.
    }
}
