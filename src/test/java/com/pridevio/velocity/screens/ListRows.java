/*
 * Turns a ListView's rows into "text1 | text2" strings that tests compare.
 */
package com.pridevio.velocity.screens;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The rows a list shows (two-line rows as "text1 | text2"), laid out on a 1080 x 2000 screen. */
final class ListRows {
    private ListRows() {
    }

    /**
     * Only rows that have child views after this layout are read, so rows below 2000 pixels are
     * left out. A row without text1 or text2 makes getText throw.
     */
    static List<String> of(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }
}
