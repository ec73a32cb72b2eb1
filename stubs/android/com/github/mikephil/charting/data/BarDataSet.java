// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarDataSet (the library is not served by the registry).
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A series of bars. The legend label is not kept: nothing is drawn.
 */
public class BarDataSet {

    private final List<BarEntry> yVals;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    /** Colours are not drawn by this stand-in. */
    public void setColor(int color) {
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }
}
