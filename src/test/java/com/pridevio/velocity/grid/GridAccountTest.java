/*
 * Tests the grid screen's account flows: a student whose school status is withdrawn is logged out;
 * the header image opens a student switcher that ends in an ADD entry; and the sibling screen
 * lists a parent's other children so one can be added. Each test signs in through the inherited
 * helpers, builds activities with Robolectric, and drives them by clicks. Results are checked in
 * three places: the intent the activity shadow queued next, the app's local SchoolParent database
 * and Users preferences (read by rows and users), and the rows and requests the test server
 * recorded.
 */
package com.pridevio.velocity.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.ParentLogin;
import com.pridevio.velocity.R;
import com.pridevio.velocity.SplashActivity;
import com.pridevio.velocity.MobileLogin.SiblingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Remote logout, the student switcher and adding a sibling. */
public class GridAccountTest extends GridScreens {

    /**
     * Reads one column of every SchoolParent row, ordered by id, so a test can see which student
     * is current. The column name is concatenated into the SQL, so it must be a real column. An
     * empty list means the table has no rows, as after a logout.
     */
    private List<String> rows(String column) {
        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        List<String> values = new ArrayList<>();
        // The query selects exactly one column, so getString(0) is that column. Try-with-resources
        // closes the cursor before the database is closed below.
        try (Cursor cursor = database.rawQuery("select " + column + " from SchoolParent order by id", null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        database.close();
        return values;
    }

    /**
     * Returns null when the key is absent, which is how the logout test shows user_data was
     * removed.
     */
    private String users(String key) {
        return app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Opens the switcher from the header image and returns the names it lists. */
    private static List<String> openSwitcher(GridActivity grid) {
        // The assertion fails early if the click did not reveal root_layout, before an empty or
        // stale list is read.
        grid.findViewById(R.id.circularImageView).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.root_layout).getVisibility());
        TwoWayView list = grid.findViewById(R.id.users_list);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Each row is inflated fresh through the adapter with no recycled view, so the names
        // reflect the adapter's data rather than what is laid out. The trailing ADD entry is
        // included.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks a row by position, with a null view and the position as the id. Position 1 selects
     * the second student when two are signed in, but the ADD entry when only one is.
     */
    private static void pick(GridActivity grid, int position) {
        TwoWayView list = grid.findViewById(R.id.users_list);
        list.performItemClick(null, position, position);
    }

    @Test
    public void aWithdrawnStudentIsLoggedOutAndSentToTheSplash() throws Exception {
        signIn("ST101");
        // Setting the server's status for the student to "0" before the grid starts makes the
        // grid's status check treat the student as withdrawn.
        row("students", "student_id", "ST101").addProperty("status", "0");
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        // The splash start follows a server round trip, so the test idles until an intent with a
        // component is queued.
        assertTrue(idleUntil(() -> shadowOf(grid).peekNextStartedActivity().getComponent() != null));
        Intent splash = shadowOf(grid).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Masking with both flags checks that CLEAR_TASK and NEW_TASK are both set, while allowing
        // other flags.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, splash.getFlags() & flags);
        assertTrue(grid.isFinishing());
        assertTrue(ShadowToast.showedToast("Your access has been withdrawn by the school"));
        // The logout clears user_data and empties SchoolParent, and the server's logouts table
        // gains a row for the withdrawn student.
        assertEquals(null, users("user_data"));
        assertEquals(0, rows("student_id").size());
        assertEquals("ST101", server.table("logouts").get(0).getAsJsonObject().get("student_id").getAsString());
    }

    @Test
    public void switcherListsTheStudentsAndATapMakesOneCurrent() throws Exception {
        signIn("ST102", "ST103");
        GridActivity grid = startGrid();
        // Both signed-in students are listed in sign-in order, followed by ADD.
        assertEquals(Arrays.asList("Diya", "Kabir", "ADD"), openSwitcher(grid));
        pick(grid, 1);
        // After the tap, the second student is the only SchoolParent row, carrying its own class
        // id. The grid then starts a fresh grid and finishes itself.
        assertEquals(Arrays.asList("ST103"), rows("student_id"));
        assertEquals(Arrays.asList("C8B"), rows("class_id"));
        assertEquals(GridActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void addListsTheParentsOtherChildrenAndAddsTheChosenOne() throws Exception {
        signIn("ST102");
        GridActivity grid = startGrid();
        assertEquals(Arrays.asList("Diya", "ADD"), openSwitcher(grid));
        pick(grid, 1);
        Intent add = shadowOf(grid).getNextStartedActivity();
        assertEquals(SiblingActivity.class.getName(), add.getComponent().getClassName());

        // Passing the grid's intent gives the sibling screen the same extras it would get in the
        // app.
        SiblingActivity sibling = Robolectric.buildActivity(SiblingActivity.class, add).setup().get();
        RecyclerView list = sibling.findViewById(R.id.rvChildslist);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // The body is compared as exact JSON text, so key order and quoting must match.
        assertTrue(server.requests.contains("getbulkStudentDetails.php {\"mobile\":\"9876500002\",\"school_id\":\"SC1634\"}"));
        // A RecyclerView creates no child views until it is measured and laid out. An 800 by 2000
        // box leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 2000);
        // Only the parent's child who is not yet signed in is listed.
        assertEquals(1, list.getChildCount());
        View kabir = list.getChildAt(0);
        assertEquals("Kabir", ((TextView) kabir.findViewById(R.id.tvChildName)).getText().toString());
        assertEquals("Class 8 B", ((TextView) kabir.findViewById(R.id.tvChildClass)).getText().toString());

        // Selecting the card and then pressing choose appends that child as entry 1 of user_data,
        // makes it the current SchoolParent row, and reopens the grid.
        kabir.findViewById(R.id.cardViewClick).performClick();
        sibling.findViewById(R.id.btnChoose).performClick();
        JSONArray users = new JSONArray(users("user_data"));
        assertEquals(2, users.length());
        assertEquals("ST103", users.getJSONObject(1).getString("student_id"));
        assertEquals("VPS103", users.getJSONObject(1).getString("uemail"));
        assertEquals(Arrays.asList("ST103"), rows("student_id"));
        assertEquals(GridActivity.class.getName(), shadowOf(sibling).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addWithNothingChosenAsksForAChild() throws Exception {
        signIn("ST102");
        // Started with no intent from the grid, to check that the screen still lists the children.
        SiblingActivity sibling = Robolectric.buildActivity(SiblingActivity.class).setup().get();
        RecyclerView list = sibling.findViewById(R.id.rvChildslist);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 2000);
        View card = list.getChildAt(0).findViewById(R.id.cardViewClick);
        // A second click on the same card deselects it. Choose then finds nothing selected, shows
        // the toast, leaves user_data at one entry and keeps the screen open.
        card.performClick();
        card.performClick();
        sibling.findViewById(R.id.btnChoose).performClick();
        assertEquals("Please Choose a Child to Add", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new JSONArray(users("user_data")).length());
        assertFalse(sibling.isFinishing());
    }

    @Test
    public void addAfterANormalLoginOpensTheLogin() throws Exception {
        signIn("ST101");
        // Removing the stored mobile number makes the session look like a normal login. ADD then
        // opens ParentLogin with the extra home set to "true", and the switcher is hidden, instead
        // of the sibling list opening.
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().remove("mobile").commit();
        GridActivity grid = startGrid();
        assertEquals(Arrays.asList("Aarav", "ADD"), openSwitcher(grid));
        pick(grid, 1);
        Intent login = shadowOf(grid).getNextStartedActivity();
        assertEquals(ParentLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("true", login.getStringExtra("home"));
        assertEquals(View.GONE, grid.findViewById(R.id.root_layout).getVisibility());
    }
}
