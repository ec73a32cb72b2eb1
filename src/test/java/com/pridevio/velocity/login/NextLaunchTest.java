/*
 * Drives the splash screen with students already signed in and checks where it leads. With one
 * student it sends a school-status request and goes to the grid. With two students it goes to the
 * user switch. With a blocked school it shows a dialog whose button finishes the splash. launch()
 * builds the splash and idles until a next activity is queued or a dialog is showing, so each test
 * asserts only after the asynchronous status call has settled.
 */
package com.pridevio.velocity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.SplashActivity;
import com.pridevio.velocity.MobileLogin.UserSwitchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start with a logged-in store: school status, then the grid or the user switch. */
public class NextLaunchTest extends ServerTest {

    /** The splash, run until it starts the next screen or shows a dialog. */
    SplashActivity launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued so the test can still take it with
        // getNextStartedActivity; checking isShowing as well means a dialog that was created and
        // then dismissed does not end the wait.
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())));
        return splash;
    }

    @Test
    public void oneStudentGoesToTheGrid() throws Exception {
        signIn("ST101");
        SplashActivity splash = launch();
        assertEquals(GridActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The request log holds each entry as the endpoint name, a space, then the JSON body, so
        // this checks that the status call carried the signed-in student's school id.
        assertTrue(server.requests.contains("school-status.php {\"school_id\":\"SC1634\"}"));
    }

    @Test
    public void severalStudentsChooseOneInTheUserSwitch() throws Exception {
        signIn("ST102", "ST103");
        SplashActivity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserSwitchActivity.class.getName(), next.getComponent().getClassName());

        UserSwitchActivity userSwitch = Robolectric.buildActivity(UserSwitchActivity.class, next).setup().get();
        RecyclerView list = userSwitch.findViewById(R.id.rvUsers);
        // The list is measured and laid out by hand at 480 by 800 pixels so that the RecyclerView
        // creates its row views; without this pass getChildCount would be zero and there would be
        // no row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("Kabir", ((TextView) list.getChildAt(1).findViewById(R.id.tvChildName)).getText().toString());
        // Clicking the second row picks that student, and the grid is started from the user switch
        // rather than from the splash.
        list.getChildAt(1).performClick();
        assertEquals(GridActivity.class.getName(), shadowOf(userSwitch).getNextStartedActivity().getComponent().getClassName());

        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        Cursor row = database.rawQuery("select student_id,student_name,class_id,class_type,uemail,ulogin from SchoolParent", null);
        // One row remains although two students were signed in, so choosing a user leaves only the
        // chosen student's record in SchoolParent.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("ST103|Kabir|C8B|2|VPS103|1", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2)
                + "|" + row.getString(3) + "|" + row.getString(4) + "|" + row.getString(5));
        row.close();
        database.close();
    }

    @Test
    public void blockedSchoolIsToldAndOkEndsTheApp() throws Exception {
        signIn("ST201");
        SplashActivity splash = launch();
        // No next activity is queued, because the blocked status stops the launch at the dialog.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please Call School Administrator", ((TextView) dialog.findViewById(R.id.ocp_tv2)).getText().toString());
        dialog.findViewById(R.id.ocp_button).performClick();
        // isFinishing is true because the dialog's OK button finished the splash itself.
        assertTrue(splash.isFinishing());
    }
}
