/*
 * Lets a GridView either measure normally or report the full height of all its rows.
 */
package com.pridevio.velocity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures the full height of all its rows, so it can sit inside a
 * ScrollView.
 */
public class ExpandableHeightGridView1 extends GridView {
    boolean expanded = false;

    public ExpandableHeightGridView1(Context context) {
        super(context);
    }

    public ExpandableHeightGridView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit.
            // AT_MOST lets the grid report the height of every row.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Pinning the measured height in the layout params needs non-null params, which means
            // the view must be attached to a parent.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
