/*
 * Exercises the registration-id-and-password login. It covers reaching that login from the mobile
 * login screen, rejecting empty fields and a wrong password, and adding a student when the screen
 * is opened from home. open() builds the screen and waits until the school spinner holds three
 * entries, since the school list arrives from a get-schools request. logIn() fills both fields,
 * clicks login and waits for either a started activity or a toast. After a successful login the
 * tests read the SchoolParent table and the Users shared preferences back to check what was
 * stored.
 */
package com.pridevio.velocity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.ParentLogin;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.MobileLogin.MobileLogin_SingleSchool;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The normal login with registration id and password. */
public class ParentLoginTest extends ServerTest {

    /** The normal login screen opened with the intent, its schools arrived. */
    ParentLogin open(Intent intent) throws Exception {
        ParentLogin login = Robolectric.buildActivity(ParentLogin.class, intent).setup().get();
        Spinner spinner = login.findViewById(R.id.SpSchools);
        // The count of three is what the schools response fills the spinner with; waiting on it
        // makes the selection check and the login click happen after the list has arrived.
        assertTrue(idleUntil(() -> spinner.getAdapter().getCount() == 3));
        return login;
    }

    static void logIn(ParentLogin login, String regId, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etRegId)).setText(regId);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The wait's result is not asserted, so a login that neither navigates nor shows a toast
        // falls through to the caller's own assertions.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
    }

    String users(String key) {
        // A missing key reads as an empty string, which lets a test assert that nothing was
        // written under that key.
        return app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void normalLoginFromTheLoginScreenOpensTheGrid() throws Exception {
        MobileLogin_SingleSchool mobileLogin = Robolectric.buildActivity(MobileLogin_SingleSchool.class).setup().get();
        // The normal-login link starts ParentLogin; the queued intent is handed to open() so the
        // screen gets the same extras it would get in the app.
        mobileLogin.findViewById(R.id.tvNormalLogin).performClick();
        Intent next = shadowOf(mobileLogin).getNextStartedActivity();
        assertEquals(ParentLogin.class.getName(), next.getComponent().getClassName());

        ParentLogin login = open(next);
        assertEquals("Velocity Public School", ((Spinner) login.findViewById(R.id.SpSchools)).getSelectedItem());
        logIn(login, "VPS101", "aarav@101");
        assertEquals(GridActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // get-schools.php is sent with an empty JSON object as its body.
        assertTrue(server.requests.contains("get-schools.php {}"));

        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        Cursor row = database.rawQuery("select school_id,student_id,uemail,upwd,utype,class_type,ulogin from SchoolParent", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // The stored row joins school id, student id, registration id, password, user type, class
        // type and login flag; the user type is "student", and the class type and login flag are
        // both 1.
        assertEquals("SC1634|ST101|VPS101|aarav@101|student|1|1", row.getString(0) + "|" + row.getString(1) + "|"
                + row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4) + "|" + row.getString(5) + "|" + row.getString(6));
        row.close();
        database.close();
        assertEquals("Aarav", new JSONArray(users("user_data")).getJSONObject(0).getString("student_name"));
        // After this path the mobile preference is still empty, while user_data holds the
        // logged-in student.
        assertEquals("", users("mobile"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordKeepTheParentOnTheScreen() throws Exception {
        ParentLogin login = open(new Intent());
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Cannot Be Empty", ((EditText) login.findViewById(R.id.etRegId)).getError().toString());
        ((EditText) login.findViewById(R.id.etRegId)).setText("VPS101");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Cannot Be Empty", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
        // Only the get-schools request has been sent, so both empty-field checks stop before any
        // login request goes out.
        assertEquals(1, server.requests.size());

        logIn(login, "VPS101", "2015-04-12");
        // A wrong password shows a toast, starts nothing and leaves user_data unwritten.
        assertEquals("Invalid Registration Id or Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", users("user_data"));
    }

    @Test
    public void fromTheHomeScreenTheStudentIsAdded() throws Exception {
        signIn("ST102");
        // With the home extra set to "true", a successful login appends to the existing user_data:
        // the student already signed in stays at index 0 and the new one is added at index 1.
        ParentLogin login = open(new Intent().putExtra("home", "true"));
        logIn(login, "VPS101", "aarav@101");
        JSONArray users = new JSONArray(users("user_data"));
        assertEquals(2, users.length());
        assertEquals("ST102", users.getJSONObject(0).getString("student_id"));
        assertEquals("ST101", users.getJSONObject(1).getString("student_id"));
    }
}
