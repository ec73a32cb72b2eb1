/*
 * Checks the two-tab homework screen: a diary of homework and classwork grouped by date, and
 * assignments grouped the same way, each with a file to download. Each group is an expandable list
 * entry whose single child holds an inner ListView of subject rows, and the helpers build the
 * group and child views straight from the adapters and read them as text. Assignment files are
 * fetched from the server into the external cache and then offered to a viewer through the app's
 * file provider, with the intent type following the file extension.
 */
package com.pridevio.velocity.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridevio.velocity.R;
import com.pridevio.velocity.activities.HomeWorkTabsActivity;
import com.pridevio.velocity.fragments.HomeWorkFragment;
import com.pridevio.velocity.fragments.HomeworkFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The HOMEWORK tile: the homework diary and the assignments tabs. */
public class HomeworkTest extends LearningTest {

    /**
     * Both tabs' fragments use the same list id, so the fragment decides which list is meant.
     */
    static ExpandableListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list);
    }

    /** The rows of a dated group, as shown: "owner | location | reference" of each visible line. */
    static List<String> rows(ExpandableListView list, int group) {
        // Child 0 of a group is one view that wraps a ListView of all that group's rows; each row
        // is built afresh from that inner adapter.
        View child = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        ListView rows = child.findViewById(R.id.listt);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            texts.add(line(rows.getAdapter().getView(i, null, rows)));
        }
        return texts;
    }

    /**
     * Starts with the subject and adds the second and third texts only when they are visible, so a
     * diary entry with homework but no classwork reads as two parts, e.g. "English | HomeWork -
     * Write a paragraph on rivers".
     */
    static String line(View row) {
        StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.textViewTitle)).getText());
        for (int id : new int[]{R.id.textViewTitle2, R.id.textViewTitle3}) {
            TextView view = row.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                text.append(" | ").append(view.getText());
            }
        }
        return text.toString();
    }

    static String heading(ExpandableListView list, int group) {
        // Builds the collapsed group view and reads the date heading shown on it.
        View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) view.findViewById(R.id.textViewName1)).getText().toString();
    }

    @Test
    public void tabsShowTheDiaryNewestFirstAndTheAssignmentsWhoseFileOpens() throws Exception {
        signIn("ST101");
        HomeWorkTabsActivity activity = Robolectric.buildActivity(HomeWorkTabsActivity.class).setup().get();
        // One tab for the diary and one for assignments.
        assertEquals(2, activity.getSupportActionBar().getTabCount());
        ExpandableListView diary = list(fragment(activity, HomeWorkFragment.class));
        ExpandableListView assignments = list(fragment(activity, HomeworkFragment.class));
        // The two tabs load separately, so the test waits until each has an adapter.
        assertTrue(idleUntil(() -> diary.getExpandableListAdapter() != null && assignments.getExpandableListAdapter() != null));

        ExpandableListAdapter days = diary.getExpandableListAdapter();
        assertEquals(2, days.getGroupCount());
        // Groups are ordered newest date first.
        assertEquals("10/03/2025", heading(diary, 0));
        assertEquals("03/03/2025", heading(diary, 1));
        assertEquals(List.of("Science | HomeWork - Draw a plant cell | ClassWork - Parts of a cell"), rows(diary, 0));
        assertEquals(List.of("English | HomeWork - Write a paragraph on rivers", "Maths | ClassWork - Fractions practised"), rows(diary, 1));

        assertEquals(2, assignments.getExpandableListAdapter().getGroupCount());
        assertEquals("12/03/2025", heading(assignments, 0));
        // Assignment rows show a subject and a title, two parts each.
        assertEquals(List.of("Maths | Fractions worksheet", "English | Reading comprehension"), rows(assignments, 0));
        assertEquals(List.of("Science | Plant project"), rows(assignments, 1));

        // the assignment's file: downloaded from the school, then handed to a viewer through the file provider
        View child = assignments.getExpandableListAdapter().getChildView(0, 0, true, null, assignments);
        ListView rows = child.findViewById(R.id.listt);
        View row = rows.getAdapter().getView(0, null, rows);
        // Tapping the arrow starts the download, and the viewer intent only appears once the file
        // is saved, so the test peeks without consuming it and then takes it.
        row.findViewById(R.id.imageSecondArrow).performClick();
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The URI points through the file provider into the external cache directory rather than
        // at the server URL, so the viewer reads the local copy.
        assertEquals("content://com.pridevio.velocity.GenericFileProvider/external_cache/Pridevio/AssignmentFiles/fractions_sheet.pdf",
                view.getData().toString());
        File file = new File(activity.getExternalCacheDir(), "Pridevio/AssignmentFiles/fractions_sheet.pdf");
        // The saved copy holds the PDF bytes that were served, and the server log shows the
        // matching GET.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
        assertTrue(server.requests.contains("GET /files/fractions_sheet.pdf"));
    }

    @Test
    public void anArchiveOpensAsAnArchiveAndAFailedDownloadClosesItsProgress() throws Exception {
        signIn("ST101");
        // Renaming the file at table index 1 to .zip changes the first shown assignment, as the
        // resulting intent type proves.
        server.table("assignments").get(1).getAsJsonObject().addProperty("assignment", "fractions_sheet.zip");
        HomeWorkTabsActivity activity = Robolectric.buildActivity(HomeWorkTabsActivity.class).setup().get();
        ExpandableListView assignments = list(fragment(activity, HomeworkFragment.class));
        assertTrue(idleUntil(() -> assignments.getExpandableListAdapter() != null));
        ListView rows = assignments.getExpandableListAdapter().getChildView(0, 0, true, null, assignments).findViewById(R.id.listt);
        View download = rows.getAdapter().getView(0, null, rows).findViewById(R.id.imageSecondArrow);
        download.performClick();
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("application/zip", shadowOf(activity).getNextStartedActivity().getType());

        // With the server stopped the second download fails: its progress dialog shows at once,
        // closes after the failure, and a retry toast is raised.
        server.stop();
        download.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(idleUntil(() -> !progress.isShowing()));
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // Restarts the server so it is running again after this test.
        server.start(0);
    }

    @Test
    public void noHomeworkAndNoAssignmentsShowTheNoDataPanels() throws Exception {
        signIn("ST201");
        HomeWorkTabsActivity activity = Robolectric.buildActivity(HomeWorkTabsActivity.class).setup().get();
        View diary = fragment(activity, HomeWorkFragment.class).getView();
        View assignments = fragment(activity, HomeworkFragment.class).getView();
        // ST201 has neither homework nor assignments, so each tab shows its own no-data panel,
        // hides its list container and names what is missing.
        assertTrue(idleUntil(() -> diary.findViewById(R.id.rllay).getVisibility() == View.VISIBLE
                && assignments.findViewById(R.id.rllay).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, diary.findViewById(R.id.linerLay2).getVisibility());
        assertEquals(View.GONE, assignments.findViewById(R.id.linerLay2).getVisibility());
        assertEquals("Assignments Not Available", ((TextView) assignments.findViewById(R.id.tvnoData)).getText().toString());
        assertEquals("Homework Not Available", ((TextView) diary.findViewById(R.id.tvnoData)).getText().toString());
        assertEquals("We will notify you once there is any update on Homework", ((TextView) diary.findViewById(R.id.tv_notifiy)).getText().toString());
    }
}
