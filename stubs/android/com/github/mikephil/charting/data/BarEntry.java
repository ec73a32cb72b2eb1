// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarEntry (the library is not served by the registry).
package com.github.mikephil.charting.data;

/**
 * One bar. Only its value is kept: the caller adds entries in x-index order.
 */
public class BarEntry {

    private final float val;

    public BarEntry(float val, int xIndex) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
