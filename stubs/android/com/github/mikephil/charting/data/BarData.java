// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarData (the library is not served by the registry).
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x-axis labels and the bar series of one chart.
 */
public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
