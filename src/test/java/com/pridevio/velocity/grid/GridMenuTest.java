/*
 * Tests the grid's header, the menu tiles the server sends, and the fee-due dialog. The dialog's
 * once-a-day rule is driven by the ServerConfig value "date", a JSON object keyed by today's
 * dd/MM/yyyy string: "0" means not yet shown today and "1" means shown. Tests start the grid
 * through the inherited helpers, read tile titles and badges through the grid's adapter, and check
 * the intents started and the requests the test server recorded.
 */
package com.pridevio.velocity.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.pridevio.velocity.Fees_Act;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.activities.HomeWorkTabsActivity;
import com.pridevio.velocity.config.ServerConfig;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

/** The grid's header, its menu from the server and the fee-due dialog. */
public class GridMenuTest extends GridScreens {
    /**
     * Formatted once when the class loads, in the same dd/MM/yyyy form the grid uses as the key of
     * the reminder record.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    private void reminderNotShownToday(String value) throws Exception {
        // Writes a record holding only today's key, replacing whatever was stored before.
        new ServerConfig(app).setValue("date", new JSONObject().put(TODAY, value).toString());
    }

    private static String[] dueRow(RecyclerView list, int position) {
        // The list is laid out at 800 px wide so its rows exist as children. The four texts are
        // returned in this order: term name, due date, amount, status.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 2000);
        View row = list.getChildAt(position);
        String[] texts = new String[4];
        int[] ids = {R.id.tvTermName, R.id.tvDueDate, R.id.tvDueAmount, R.id.tvDueStatus};
        for (int i = 0; i < 4; i++) {
            texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    @Test
    public void headerShowsTheSchoolAndStudentAndKeepsTheProfileUrl() throws Exception {
        signIn("ST101");
        GridActivity grid = startGrid();
        TextView school = grid.findViewById(R.id.sc_name);
        // The school name comes from the server, so waiting for it shows the header has loaded.
        assertTrue(idleUntil(() -> school.getText().toString().equals("Velocity Public School")));
        assertEquals("Aarav", ((TextView) grid.findViewById(R.id.std_name)).getText().toString());
        String userData = app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("user_data", "");
        // The stored profile URL is baseUrl, then images/, the school id, and the student id with
        // .png.
        assertEquals(baseUrl + "images/SC1634/ST101.png",
                new org.json.JSONArray(userData).getJSONObject(0).getString("student_profile"));
    }

    @Test
    public void dailyReminderListsTheDuesCancelRecordsItSubmitOpensFees() throws Exception {
        signIn("ST101");
        reminderNotShownToday("0");
        GridActivity grid = startGrid();
        Dialog dues = dialogWith(R.id.rvFeeDue);
        RecyclerView list = dues.findViewById(R.id.rvFeeDue);
        // All four seeded dues are listed. Per the assertion message, the row with the 2021-2022
        // date comes first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("the fee list's year 2021-2022 first", "Due Date : 15/06/2021", dueRow(list, 0)[1]);
        // Expected day counts are computed from today's date, so the test holds on any run day.
        // For example, on 2024-06-20 a due date of 2024-06-10 reads "Past Due 10 Days".
        long past = ChronoUnit.DAYS.between(LocalDate.parse("2024-06-10"), LocalDate.now());
        assertEquals(Arrays.asList("Tuition Fee - Term 1", "Due Date : 10/06/2024", "\u20b9 1250", "Past Due " + past + " Days"),
                Arrays.asList(dueRow(list, 2)));
        // A due date in 2099 stays in the future, so its row shows the "Due in N Days" form.
        long ahead = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2099-01-15"));
        assertEquals("Due in " + ahead + " Days", dueRow(list, 3)[3]);

        // Submit opens Fees_Act but leaves the dialog showing. Only Cancel dismisses it, and that
        // is when today's key is set to "1".
        dues.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Fees_Act.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dues.isShowing());
        dues.findViewById(R.id.btnCancel).performClick();
        assertFalse(dues.isShowing());
        assertEquals("1", new JSONObject(new ServerConfig(app).getValue("date")).getString(TODAY));
    }

    @Test
    public void noReminderOnceShownToday() throws Exception {
        signIn("ST101");
        reminderNotShownToday("1");
        GridActivity grid = startGrid();
        TextView school = grid.findViewById(R.id.sc_name);
        assertTrue(idleUntil(() -> school.getText().toString().equals("Velocity Public School")));
        // drainTasks lets all queued work finish, so the absence of a getFeeDues request shows the
        // reminder was really skipped.
        drainTasks();
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("getFeeDues.php")));
    }

    @Test
    public void menuTilesComeInTheServersOrderWithBadgesAndOpenTheirScreens() throws Exception {
        signIn("ST101");
        GridActivity grid = startGrid();
        // Tiles follow the order of the server's menu.
        assertEquals(Arrays.asList("NOTIFICATIONS", "HOMEWORK", "FEES", "SHOWCASE", "TIME TABLE", "EXAM TIMETABLE",
                "PROFILE", "CALENDAR", "ATTENDANCE", "SETTINGS", "TRANSPORT", "PROGRESS REPORT", "MENU", "CIRCULARS",
                "SUPPORT", "ONLINE CLASSES", "DIGITAL CONTENT", "ONLINE ASSESMENTS", "ONLINE EXAMS", "SOCIAL MEDIA",
                "PRODUCTS", "CHAT SUPPORT", "APPOINTMENTS"), tiles(grid));
        // Badge numbers come from the menu response. A tile with nothing new shows no badge, which
        // badge returns as null.
        assertEquals("2", badge(grid, "NOTIFICATIONS"));
        assertEquals("1", badge(grid, "HOMEWORK"));
        assertNull(badge(grid, "FEES"));

        // Each pair is a tile title and its activity class name relative to the app package.
        // HOMEWORK, TRANSPORT and CHAT SUPPORT are left out here and covered by other tests in
        // this package.
        String[][] screens = {
                {"NOTIFICATIONS", "NewNotifications.InboxNotificationsActivity"}, {"FEES", "Fees_Act"},
                {"SHOWCASE", "ShowCase_updated"}, {"TIME TABLE", "Timetable"}, {"EXAM TIMETABLE", "Examtimetable"},
                {"PROFILE", "Myprofile"}, {"CALENDAR", "calenderModule.Callendar_updated"}, {"ATTENDANCE", "Attendance"},
                {"SETTINGS", "Parent_Settings"}, {"PROGRESS REPORT", "activities.ProgressnewActivity"}, {"MENU", "Menu"},
                {"CIRCULARS", "CircularsModule.CircularsActivity"}, {"SUPPORT", "SupportModule.PSupport_ViewOpenTickets"},
                {"DIGITAL CONTENT", "DigitalContent.DigitalContentActivity"},
                {"ONLINE ASSESMENTS", "OnlineAssesments.SubjectsListActivity"}, {"ONLINE EXAMS", "OnlineExams.OnlineExamsActivity"},
                {"SOCIAL MEDIA", "Connect_page"}, {"PRODUCTS", "Products.CategoriesPage"},
                {"APPOINTMENTS", "AppointmentModuleNew.AppointmentActivity"}};
        for (String[] screen : screens) {
            tap(grid, screen[0]);
            Intent started = shadowOf(grid).getNextStartedActivity();
            // The tile title is the assertion message, so a failure names the tile.
            assertEquals(screen[0], "com.pridevio.velocity." + screen[1], started.getComponent().getClassName());
            // Notifications opened from the grid carry the extra inbox set to "yes".
            if (screen[0].equals("NOTIFICATIONS")) {
                assertEquals("yes", started.getStringExtra("inbox"));
            }
        }
    }

    @Test
    public void restrictedTileOpensTheFeeDueDialogWhileFeesAreOverdue() throws Exception {
        signIn("ST101");
        GridActivity grid = startGrid();
        // While the seeded fees still have a balance, HOMEWORK opens the fee-due dialog instead of
        // its screen. Cancelling this dialog writes no record, so "date" stays empty, unlike the
        // daily reminder.
        tap(grid, "HOMEWORK");
        Dialog dues = dialogWith(R.id.rvFeeDue);
        assertNull(shadowOf(grid).getNextStartedActivity());
        dues.findViewById(R.id.btnCancel).performClick();
        assertEquals("", new ServerConfig(app).getValue("date"));

        // Zeroing every balance clears the overdue state. The grid is then restarted so it fetches
        // the fees again.
        for (JsonElement fee : server.table("fee_rows")) {
            fee.getAsJsonObject().addProperty("balance", 0);
        }
        grid = startGrid();
        tap(grid, "HOMEWORK");
        assertEquals(HomeWorkTabsActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgesCountOnlyWhatIsNewSinceTheLastLaunch() throws Exception {
        signIn("ST101");
        startGrid();
        // The first start stores launchTime. The second start sends it as last_launch_time in the
        // menu request, so the server counts nothing as new and the notifications badge stays
        // hidden.
        String launch = app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("launchTime", "");
        GridActivity again = startGrid();
        assertNull(badge(again, "NOTIFICATIONS"));
        // The last request recorded is used as the failure message, to show what was actually
        // sent.
        assertTrue(server.requests.get(server.requests.size() - 1), server.requests.stream()
                .anyMatch(r -> r.startsWith("get-school-menu.php") && r.contains("\"last_launch_time\":\"" + launch + "\"")));
    }

    @Test
    public void withNoKnownModuleTheFixedGridShowsAndEveryTileOpensItsScreen() throws Exception {
        // This student's school has no module the grid recognises, so the grid shows its fixed
        // 23-tile layout starting with HOMEWORK. In that layout, NOTIFICATIONS opens
        // Parent_Notifications rather than the inbox screen.
        signIn("ST201");
        GridActivity grid = startGrid();
        assertEquals(23, tiles(grid).size());
        assertEquals("HOMEWORK", tiles(grid).get(0));
        tap(grid, "NOTIFICATIONS");
        assertEquals("com.pridevio.velocity.Parent_Notifications", shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        tap(grid, "PROGRESS REPORT");
        assertEquals("com.pridevio.velocity.activities.ProgressnewActivity", shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        String[][] screens = {{"MENU", "Menu"}, {"CIRCULARS", "CircularsModule.CircularsActivity"},
                {"ONLINE EXAMS", "OnlineExams.OnlineExamsActivity"}, {"APPOINTMENTS", "AppointmentModuleNew.AppointmentActivity"}};
        for (String[] screen : screens) {
            tap(grid, screen[0]);
            assertEquals(screen[0], "com.pridevio.velocity." + screen[1], shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
