/*
 * Checks the online classes screen against the test server that ServerTest provides: after signIn
 * the screen loads the student's classes into recycler_subjects, and tests edit the server's
 * tables before or after opening to shape what it shows. Joining a class stores an attendance row
 * and opens the link taken from the class description with a view intent; a class without a link
 * shows a dialog, and one that is not available shows a toast and sends nothing. Refresh reloads
 * the list, and both an empty answer and an unreachable server end with the shimmer placeholder
 * hidden.
 */
package com.pridevio.velocity.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.OnlineClasses.OnlineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Online classes: the list, joining a class (attendance, then its link), and refreshing. */
public class OnlineClassesTest extends ServerTest {

    /**
     * The same off-screen binding as in the assessments tests: a new holder with view type 0,
     * bound to the position.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The list fills only after more main-looper work, so open waits until the adapter exists and
     * holds exactly the given number of rows; the result of idleUntil is asserted, so a count that
     * never matches fails the test.
     */
    private OnlineActivity open(int rows) throws Exception {
        OnlineActivity activity = Robolectric.buildActivity(OnlineActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_subjects);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows));
        return activity;
    }

    @Test
    public void joiningALiveClassMarksAttendanceAndOpensItsLink() throws Exception {
        signIn("ST101");
        // The description holds a line with the link followed by a second line of text; the opened
        // address must be the link alone, so the second line must not be carried into it.
        server.table("online_classes").get(0).getAsJsonObject()
                .addProperty("description", "Class link: https://meet.example.org/maths-5a\nKeep your workbook ready");
        OnlineActivity activity = open(3);
        RecyclerView list = activity.findViewById(R.id.recycler_subjects);
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerFrame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRefresh).getVisibility());
        View maths = row(list, 0);
        assertEquals("Maths", text(maths, R.id.subject_name));
        assertEquals("2025-03-14", text(maths, R.id.incoming_date));
        assertEquals("10:00 - 10:45", text(maths, R.id.timings));
        assertEquals("Teacher : Meera", text(maths, R.id.teacher_name));

        maths.findViewById(R.id.join_btn).performClick();
        // Joining takes more looper work before anything is started, so the test waits for the
        // view intent instead of reading it at once.
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://meet.example.org/maths-5a", browser.getDataString());
        // The whole attendance row is compared as JSON, so a missing, extra or differently typed
        // field fails the test.
        JsonObject attendance = server.table("online_class_attendance").get(0).getAsJsonObject();
        assertEquals(JsonParser.parseString("{\"details_id\":\"501\",\"online_id\":\"OC501\",\"student_id\":\"ST101\","
                + "\"school_id\":\"SC1634\",\"class_id\":\"C5A\",\"attd_date\":\"2025-03-14\"}"), attendance);
    }

    @Test
    public void aClassWithoutALinkWarnsAndAFinishedOneIsNotAvailable() throws Exception {
        signIn("ST101");
        OnlineActivity activity = open(3);
        RecyclerView list = activity.findViewById(R.id.recycler_subjects);

        // The second class has no link: the warning dialog must be attached to this activity and
        // nothing may be started.
        row(list, 1).findViewById(R.id.join_btn).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Url, Please contact School Admin", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(1, server.table("online_class_attendance").size());

        // The request count is taken first, so the tap on the finished third class can be shown to
        // send no request at all.
        int requests = server.requests.size();
        row(list, 2).findViewById(R.id.join_btn).performClick();
        assertEquals("Class Not Available / Completed", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void refreshShowsTheClassesAsTheyAreNow() throws Exception {
        signIn("ST101");
        OnlineActivity activity = open(3);
        // deepCopy is needed: adding the same JsonObject to the table would share one instance,
        // and setting the id and start_time would change the first class too.
        JsonObject added = server.table("online_classes").get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", 504);
        added.addProperty("start_time", "12:00");
        server.table("online_classes").add(added);

        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shimmerFrame).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_subjects);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 4));
        // The new row shows its own start time together with the end time copied from the first
        // class, which gives 12:00 - 10:45.
        assertEquals("12:00 - 10:45", text(row(list, 3), R.id.timings));
        // The refresh request must send the student id alone as its body.
        assertTrue(server.requests.get(server.requests.size() - 1).endsWith("{\"student_id\":\"ST101\"}"));
    }

    @Test
    public void noClassesOrNoAnswerHideThePlaceholder() throws Exception {
        // ST103 has no classes: the placeholder hides, the no-data text shows and refresh stays
        // hidden.
        signIn("ST103");
        OnlineActivity activity = open(0);
        assertTrue(idleUntil(() -> activity.findViewById(R.id.shimmerFrame).getVisibility() == View.GONE));
        assertEquals(View.GONE, activity.findViewById(R.id.btnRefresh).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvnoData).getVisibility());

        // The app is pointed at port 1 on the local machine, where the test expects no answer; the
        // screen must still hide the shimmer and must not finish.
        pointAppAt(app, "http://127.0.0.1:1/");
        OnlineActivity unanswered = open(0);
        assertTrue(idleUntil(() -> unanswered.findViewById(R.id.shimmerFrame).getVisibility() == View.GONE));
        assertFalse(unanswered.isFinishing());
    }
}
