// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.BarChart (the library is not served by the registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;

/**
 * A plain view that keeps the chart's data; it draws nothing and does not animate.
 */
public class BarChart extends View {

    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void setDescription(String description) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
