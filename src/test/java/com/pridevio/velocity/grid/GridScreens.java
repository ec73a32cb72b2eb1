package com.pridevio.velocity.grid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the grid's tests: start the grid, read and tap its tiles, find its dialogs. */
abstract class GridScreens extends ServerTest {

    /** The grid of the signed-in student, once the server's menu is on it. */
    GridActivity startGrid() throws Exception {
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        assertTrue(idleUntil(() -> tiles(grid).size() > 0));
        while (shadowOf(grid).getNextStartedActivity() != null) {
            // the storage permission request of onCreate
        }
        return grid;
    }

    static GridView gridView(GridActivity grid) {
        return grid.findViewById(R.id.gridview);
    }

    /** The tile titles in grid order. */
    static List<String> tiles(GridActivity grid) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = gridView(grid).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((TextView) tile(grid, i).findViewById(R.id.imgnames)).getText().toString());
        }
        return titles;
    }

    static View tile(GridActivity grid, int position) {
        return gridView(grid).getAdapter().getView(position, null, gridView(grid));
    }

    /** The badge of a tile: its text when shown, null when not. */
    static String badge(GridActivity grid, String title) {
        TextView count = tile(grid, tiles(grid).indexOf(title)).findViewById(R.id.tvNotifCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    static void tap(GridActivity grid, String title) {
        int position = tiles(grid).indexOf(title);
        assertTrue(title, position >= 0);
        gridView(grid).performItemClick(tile(grid, position), position, position);
    }

    /** The screen the grid starts next (waits for a server round trip first). */
    static Intent next(GridActivity grid) throws Exception {
        idleUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
        return shadowOf(grid).getNextStartedActivity();
    }

    /** The showing dialog whose content holds the view id, once it is up. */
    static Dialog dialogWith(int id) throws Exception {
        idleUntil(() -> findDialog(id) != null);
        return findDialog(id);
    }

    /** The showing dialog whose content holds the view id, or null. */
    static Dialog findDialog(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A row of the stand-in's state. */
    JsonObject row(String table, String field, String value) {
        return server.first(table, field, value);
    }
}
