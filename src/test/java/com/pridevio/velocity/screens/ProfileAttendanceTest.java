/*
 * Checks the profile and attendance screens for signed-in students against the test server. Each
 * test builds the activity, uses idleUntil to wait until a known text view is filled, then
 * compares the shown strings. One profile test stops the server to check the error toast and the
 * empty name, then calls start(0) so the server is up again for later tests.
 */
package com.pridevio.velocity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.velocity.Attendance;
import com.pridevio.velocity.Myprofile;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The grid's PROFILE and ATTENDANCE screens. */
public class ProfileAttendanceTest extends ServerTest {
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheStudentsDetails() throws Exception {
        signIn("ST101");
        Myprofile profile = Robolectric.buildActivity(Myprofile.class).setup().get();
        assertTrue(idleUntil(() -> text(profile, R.id.profile_name).length() > 0));
        assertEquals("Aarav Sharma", text(profile, R.id.profile_name));
        assertEquals("Class : Class 5 A", text(profile, R.id.profile_class));
        assertEquals("Parent : Rohit Sharma", text(profile, R.id.profile_parent));
        assertEquals("Blood Group : B+", text(profile, R.id.profile_blood_group));
        // Exactly one request is expected first: student info, sent with both the school id SC1634
        // and the student id ST101.
        assertEquals("get-student-info.php {\"school_id\":\"SC1634\",\"student_id\":\"ST101\"}", server.requests.get(0));
    }

    @Test
    public void profileWithTheServerDownShowsTheToast() throws Exception {
        signIn("ST101");
        // Stopped before the activity is built, so the screen's first fetch already finds no
        // server.
        server.stop();
        Myprofile profile = Robolectric.buildActivity(Myprofile.class).setup().get();
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Unable to contact server.Please Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(profile, R.id.profile_name));
        // Brings the shared server back for the tests that run after this one.
        server.start(0);
    }

    @Test
    public void attendanceShowsTheAbsentDaysAndTheReport() throws Exception {
        signIn("ST101");
        Attendance attendance = Robolectric.buildActivity(Attendance.class).setup().get();
        assertTrue(idleUntil(() -> text(attendance, R.id.attendance_total).length() > 0));
        assertEquals(Arrays.asList("2025-06-10 | Fever", "2025-06-11 | Fever", "2025-07-03 | Family function"),
                ListRows.of((ListView) attendance.findViewById(R.id.absent_list)));
        assertEquals(Arrays.asList("June 2025 | Working days 20, Present 18, Absent 2",
                        "July 2025 | Working days 25, Present 24, Absent 1"),
                ListRows.of((ListView) attendance.findViewById(R.id.report_list)));
        // The totals add the monthly reports: 20 + 25 = 45 working days and 2 + 1 = 3 absences,
        // matching the three absent rows. 42 present of 45 is 93.33%, shown to one decimal as
        // 93.3%.
        assertEquals("Absent 3 of 45 working days, attendance 93.3%", text(attendance, R.id.attendance_total));
        assertEquals(View.GONE, attendance.findViewById(R.id.no_absents).getVisibility());
    }

    @Test
    public void attendanceWithoutAbsentDays() throws Exception {
        signIn("ST102");
        Attendance attendance = Robolectric.buildActivity(Attendance.class).setup().get();
        assertTrue(idleUntil(() -> text(attendance, R.id.attendance_total).length() > 0));
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.no_absents).getVisibility());
        // An empty adapter gives no child views, so ListRows returns an empty list.
        assertEquals(0, ListRows.of((ListView) attendance.findViewById(R.id.absent_list)).size());
        // With 0 absences the figure is 45 of 45, printed as 100.0% with its one decimal kept.
        assertEquals("Absent 0 of 45 working days, attendance 100.0%", text(attendance, R.id.attendance_total));
    }
}
