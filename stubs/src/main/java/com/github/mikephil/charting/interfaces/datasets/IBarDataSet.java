// Stand-in for MPAndroidChart's IBarDataSet: a set of bars as the chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    IValueFormatter getValueFormatter();
}
