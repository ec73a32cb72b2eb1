/*
 * Runs the OTP login for a mobile number shared by two children through to ChooseStudentActivity,
 * then checks choosing children, the token update request and what is stored for the chosen users.
 * chooseScreen drives MobileLogin_SingleSchool with MobileLoginTest's static helpers and the OTP
 * read from the server's otps table, builds the chooser from the intent the login started, and
 * lays out its list so its rows exist as child views. Tests tap rows to toggle a tick, press
 * btnChoose, and then check the request log, the Users shared preferences and the SchoolParent
 * database.
 */
package com.pridevio.velocity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.MobileLogin.ChooseStudentActivity;
import com.pridevio.velocity.MobileLogin.MobileLogin_SingleSchool;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The OTP login of a parent of several children: ChooseStudentActivity. */
public class ChooseStudentTest extends ServerTest {

    /** The OTP login of the mobile up to the screen it opens; that screen, built and laid out. */
    ChooseStudentActivity chooseScreen(String mobile) throws Exception {
        MobileLogin_SingleSchool login = Robolectric.buildActivity(MobileLogin_SingleSchool.class).setup().get();
        // Both schools must be in the spinner before the number is typed, since sending uses the
        // chosen school.
        assertTrue(idleUntil(() -> ((Spinner) login.findViewById(R.id.SpSchools)).getAdapter().getCount() == 2));
        MobileLoginTest.sendOtp(login, mobile);
        // The first OTP row is taken; within one test only this login has sent an OTP.
        MobileLoginTest.submitOtp(login, server.table("otps").get(0).getAsJsonObject().get("otp").getAsString());
        assertTrue(idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChooseStudentActivity.class.getName(), next.getComponent().getClassName());
        ChooseStudentActivity choose = Robolectric.buildActivity(ChooseStudentActivity.class, next).setup().get();
        RecyclerView list = choose.findViewById(R.id.rvChildslist);
        // The list gets a fixed 480 by 800 size and a layout pass so that rows exist as children;
        // row() reads them with getChildAt, which finds nothing before layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return choose;
    }

    /**
     * The child index matches the adapter position only while the first row is on screen; two
     * children fit within 800 pixels without scrolling.
     */
    static View row(ChooseStudentActivity choose, int position) {
        return ((RecyclerView) choose.findViewById(R.id.rvChildslist)).getChildAt(position);
    }

    @Test
    public void parentChoosesChildrenAndLogsThemIn() throws Exception {
        ChooseStudentActivity choose = chooseScreen("9876500002");
        assertEquals(2, ((RecyclerView) choose.findViewById(R.id.rvChildslist)).getChildCount());
        assertEquals("Diya", ((TextView) row(choose, 0).findViewById(R.id.tvChildName)).getText().toString());
        assertEquals("Class 8 B", ((TextView) row(choose, 1).findViewById(R.id.tvChildClass)).getText().toString());
        // The choose button stays hidden until at least one child is ticked.
        assertEquals(View.GONE, choose.findViewById(R.id.btnChoose).getVisibility());

        row(choose, 0).performClick();
        row(choose, 1).performClick();
        assertEquals(View.VISIBLE, row(choose, 1).findViewById(R.id.ivTick).getVisibility());
        choose.findViewById(R.id.btnChoose).performClick();
        assertTrue(idleUntil(() -> shadowOf(choose).peekNextStartedActivity() != null));
        assertEquals(GridActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        // Both chosen student ids go out in one token update, joined by a comma.
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith(
                "parentLoginUpdateToken.php {\"school_id\":\"SC1634\",\"student_id\":\"ST102,ST103\"")));

        JSONArray users = new JSONArray(app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("user_data", ""));
        assertEquals(2, users.length());
        assertEquals("Kabir", users.getJSONObject(1).getString("student_name"));
        // the pictures, listed and stored, come from the image_url the school server gave the login
        assertEquals(baseUrl + "files/SC1634/ST103.png", users.getJSONObject(1).getString("student_profile"));
        // ST102's picture is fetched from the server with a GET after the login.
        assertTrue(idleUntil(() -> server.requests.contains("GET /files/SC1634/ST102.png")));
        assertEquals("9876500002", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mobile", ""));
        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        Cursor rows = database.rawQuery("select student_id,class_type,gcm_id,ulogin from SchoolParent", null);
        rows.moveToFirst();
        // student_id, class_type and ulogin are compared; gcm_id is selected but not checked. The
        // first row is ST102.
        assertEquals("ST102|1|1", rows.getString(0) + "|" + rows.getString(1) + "|" + rows.getString(3));
        rows.close();
        database.close();
    }

    @Test
    public void overAnEarlierLoginTheFirstChosenChildIsCurrent() throws Exception {
        // ST101 is already signed in, yet after the parent chooses ST102 and ST103 the row with
        // the lowest id must be ST102.
        signIn("ST101");
        ChooseStudentActivity choose = chooseScreen("9876500002");
        row(choose, 0).performClick();
        row(choose, 1).performClick();
        choose.findViewById(R.id.btnChoose).performClick();
        assertTrue(idleUntil(() -> shadowOf(choose).peekNextStartedActivity() != null));
        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        Cursor rows = database.rawQuery("select student_id from SchoolParent order by id", null);
        rows.moveToFirst();
        assertEquals("ST102", rows.getString(0));
        rows.close();
        database.close();
    }

    @Test
    public void aRefusedTokenUpdateOpensNoDashboard() throws Exception {
        ChooseStudentActivity choose = chooseScreen("9876500002");
        // ST103's school is changed only after the chooser is built, so the list still shows it,
        // but the token update for it is refused.
        server.first("students", "student_id", "ST103").addProperty("school_id", "SC1639");
        row(choose, 1).performClick();
        choose.findViewById(R.id.btnChoose).performClick();
        // Pending tasks are drained so the refused answer has arrived before the test checks that
        // nothing started and the screen is still open.
        drainTasks();
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("parentLoginUpdateToken.php")));
        assertEquals(null, shadowOf(choose).getNextStartedActivity());
        assertEquals(false, choose.isFinishing());
    }

    @Test
    public void loginWithNoChildChosenIsRefused() throws Exception {
        ChooseStudentActivity choose = chooseScreen("9876500002");
        row(choose, 0).performClick();
        // A second tap on the same row removes its tick again, leaving no child chosen.
        row(choose, 0).performClick();
        assertEquals(View.GONE, row(choose, 0).findViewById(R.id.ivTick).getVisibility());
        choose.findViewById(R.id.btnChoose).performClick();
        assertEquals("Please Choose a Child to Login", ShadowToast.getTextOfLatestToast());
        // Only the school list and the OTP send are non-GET requests; the refused choice adds no
        // token update, and GET picture fetches are filtered out.
        assertEquals(2, server.requests.stream().filter(request -> !request.startsWith("GET ")).count());
    }
}
