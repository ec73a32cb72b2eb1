/*
 * Covers the settings screen's change-password form and logout for student ST101. open signs in,
 * builds the activity, fills the three password fields and clicks change, so every test starts
 * from that click. The logout tests pass empty fields, which the third test shows are refused
 * before any request. Results are read back from the server's students and logouts tables, the
 * app's SchoolParent table and the Users shared preferences.
 */
package com.pridevio.velocity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.pridevio.velocity.Parent_Settings;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.SplashActivity;
import com.pridevio.velocity.server.SchoolServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The grid's SETTINGS screen: change password and logout. */
public class SettingsTest extends ServerTest {
    /**
     * Assigned by open. Every helper reads views from it, so open must run first.
     */
    private Parent_Settings settings;

    private void type(int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((EditText) settings.findViewById(id)).getError();
    }

    private String password() {
        // Reads the password the server holds for ST101, so the tests see what the server kept
        // rather than what the form shows.
        return SchoolServer.text(server.first("students", "student_id", "ST101"), "password");
    }

    private int storedRows() {
        // Counts every row of the SchoolParent table, then closes the cursor and the database
        // before returning.
        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery("select * from SchoolParent", null);
        int rows = cursor.getCount();
        cursor.close();
        database.close();
        return rows;
    }

    private void open(String oldPassword, String newPassword, String confirm) throws Exception {
        signIn("ST101");
        settings = Robolectric.buildActivity(Parent_Settings.class).setup().get();
        type(R.id.old_password, oldPassword);
        type(R.id.new_password, newPassword);
        type(R.id.confirm_password, confirm);
        // A change request, when one is sent, finishes asynchronously, which is why the tests wait
        // for a toast.
        settings.findViewById(R.id.change_password).performClick();
    }

    @Test
    public void changePasswordChangesItOnTheServer() throws Exception {
        open("aarav@101", "aarav@2025", "aarav@2025");
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("aarav@2025", password());
        // On success the old password field is expected to be cleared.
        assertEquals("", ((EditText) settings.findViewById(R.id.old_password)).getText().toString());
    }

    @Test
    public void wrongOldPasswordLeavesItAsItWas() throws Exception {
        open("guess", "aarav@2025", "aarav@2025");
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());
        // The password is still aarav@101, the one the first test treats as correct.
        assertEquals("aarav@101", password());
    }

    @Test
    public void emptyOrUnequalFieldsAreNotSent() throws Exception {
        open("", "aarav@2025", "aarav@2025");
        // Read without waiting: the error is expected to be set during the click itself, before
        // anything is sent.
        assertEquals("Cannot Be Empty", error(R.id.old_password).toString());
        // Each click fixes the field that was flagged last and trips the next check. First the new
        // password is empty, then the confirmation differs, aarav@2025 against aarav@2024.
        type(R.id.old_password, "aarav@101");
        type(R.id.new_password, "");
        settings.findViewById(R.id.change_password).performClick();
        assertEquals("Cannot Be Empty", error(R.id.new_password).toString());
        type(R.id.new_password, "aarav@2025");
        type(R.id.confirm_password, "aarav@2024");
        settings.findViewById(R.id.change_password).performClick();
        assertEquals("Passwords do not match", error(R.id.confirm_password).toString());
        // None of the three clicks reached the server, and the stored password is unchanged.
        assertTrue(server.requests.isEmpty());
        assertEquals("aarav@101", password());
    }

    @Test
    public void logoutClearsTheStoreAndReturnsToTheSplash() throws Exception {
        open("", "", "");
        settings.findViewById(R.id.logout).performClick();
        assertTrue(idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags are expected, so the splash starts in a fresh task that replaces
        // the old one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(settings.isFinishing());
        // Logout is expected to empty the local table and the Users preferences, and the server
        // logs one logout row for ST101.
        assertEquals(0, storedRows());
        assertTrue(app.getSharedPreferences("Users", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("ST101", SchoolServer.text(server.table("logouts").get(0).getAsJsonObject(), "student_id"));
    }

    @Test
    public void logoutWithTheServerDownKeepsTheStore() throws Exception {
        open("", "", "");
        // Stopped after open, so sign-in and the screen's setup ran while the server was up.
        server.stop();
        settings.findViewById(R.id.logout).performClick();
        // the post's wait dialog goes when the (empty) answer is in; its handling follows at once
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> !wait.isShowing()));
        // The wait only shows that the dialog closed. The 100 ms sleep and one more idle with a
        // condition that is already true let the queued handling run, so the null check below does
        // not pass too early.
        Thread.sleep(100);
        idleUntil(() -> true);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // One stored row and the saved mobile number show that the failed logout left local data
        // in place.
        assertEquals(1, storedRows());
        assertEquals("9876543210", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mobile", ""));
        // Restarts the shared server for the tests that follow.
        server.start(0);
    }
}
