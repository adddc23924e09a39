// Stand-in for MPAndroidChart's ViewPortHandler: handed to value formatters (the stand-in chart neither zooms nor pans).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
