// Stand-in for MPAndroidChart's Highlight: the selection handed to a chart's value-selected listener.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
