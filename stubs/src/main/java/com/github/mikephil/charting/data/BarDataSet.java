// Stand-in for MPAndroidChart's BarDataSet: the bars of one series and how their values are labelled.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {

    private List<BarEntry> values;
    private IValueFormatter valueFormatter;

    public BarDataSet(List<BarEntry> values, String label) {
        // The stand-in draws no legend, so the label is not shown anywhere.
        this.values = values;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawIcons(boolean enabled) {
        // Entries of the stand-in carry no icons.
    }

    public void setHighLightAlpha(int alpha) {
        // The stand-in chart draws no highlight over a tapped bar.
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
