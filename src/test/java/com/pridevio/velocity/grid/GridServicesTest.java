/*
 * Tests grid features that depend on school data from the test server: the transport tile, chat
 * support, the app update dialog, the banner pager, and the check that the app is allowed. Each
 * test edits rows of the server's tables through row and school before the grid starts or before a
 * tap, because the grid reads them at those moments. ParentBuildGrid reports a different package
 * name, which is how the test reaches the allowed-app check.
 */
package com.pridevio.velocity.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.Transport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The grid's server-backed services: transport, chat support, update check, banners, app allowed. */
public class GridServicesTest extends GridScreens {

    /** The grid as the com.pridevio.parent build runs it, the one build that asks whether the app is allowed. */
    public static class ParentBuildGrid extends GridActivity {
        /**
         * Only the package name changes; everything else runs as in GridActivity.
         */
        @Override
        public String getPackageName() {
            return "com.pridevio.parent";
        }
    }

    /**
     * Returns the server's live row, so addProperty on it changes what the server answers next.
     */
    private JsonObject school() {
        return row("grid_school_details", "school_id", "SC1634");
    }

    /**
     * Idles until the latest toast equals the text. Returns false if it never appears before
     * idleUntil gives up.
     */
    private static boolean toasted(String text) throws Exception {
        return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void transportTileOpensTheVehicleOfTheRunningTrip() throws Exception {
        signIn("ST101");
        GridActivity grid = startGrid();
        tap(grid, "TRANSPORT");
        Intent started = next(grid);
        assertEquals(Transport.class.getName(), started.getComponent().getClassName());
        // The vehicle type passed to Transport comes from the running trip's data.
        assertEquals("2", started.getStringExtra("vehicle_type"));

        // Built with the grid's intent, so Transport shows the vehicle and account that the intent
        // carries.
        Transport transport = Robolectric.buildActivity(Transport.class, started).setup().get();
        assertEquals("TS09 AB 1234", ((TextView) transport.findViewById(R.id.tvVehicleNumber)).getText().toString());
        assertEquals("TA77", ((TextView) transport.findViewById(R.id.tvTransportAccount)).getText().toString());
        assertEquals("TRANSPORT", transport.getSupportActionBar().getTitle());
    }

    @Test
    public void tripNotStartedSaysWaitAndNoTripSaysTryAgain() throws Exception {
        signIn("ST101");
        // With trip_status "not_started", the tap shows a wait dialog with no ignore button, and
        // its OK button closes it.
        row("grid_trips", "student_id", "ST101").addProperty("trip_status", "not_started");
        GridActivity grid = startGrid();
        tap(grid, "TRANSPORT");
        Dialog wait = dialogWith(R.id.ocp_tv2);
        assertTrue(text(wait, R.id.ocp_tv2).startsWith("Bus has not started yet."));
        assertEquals(View.GONE, wait.findViewById(R.id.ignore).getVisibility());
        wait.findViewById(R.id.ocp_button).performClick();
        assertFalse(wait.isShowing());

        // With the trip row removed, the tap shows "Please Try Again" and starts no screen.
        server.table("grid_trips").remove(row("grid_trips", "student_id", "ST101"));
        tap(grid, "TRANSPORT");
        assertTrue(toasted("Please Try Again"));
        assertEquals(null, shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void chatSupportOpensTheSchoolsChatOrSaysNoAgent() throws Exception {
        signIn("ST101");
        GridActivity grid = startGrid();
        tap(grid, "CHAT SUPPORT");
        Intent chat = next(grid);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat URL comes from the school row. Once it is emptied, the same tap shows the
        // no-agent toast instead.
        assertEquals(baseUrl + "chat/SC1634", chat.getDataString());

        school().addProperty("chat_url", "");
        tap(grid, "CHAT SUPPORT");
        assertTrue(toasted("Agents Not Available"));
    }

    @Test
    public void forcedUpdateHasNoIgnoreAndDownloadOpensTheStore() throws Exception {
        // A version of 99 is above the installed one, so the update dialog shows. Because the
        // update is forced, there is no ignore button, and the dialog stays up after the store
        // link opens.
        school().addProperty("app_update_status", "Yes");
        school().addProperty("app_force_update_status", "Yes");
        school().addProperty("app_version", "99");
        signIn("ST101");
        GridActivity grid = startGrid();
        Dialog update = dialogWith(R.id.ocp_tv2);
        assertEquals("You have an app Update please download the latest version from Playstore", text(update, R.id.ocp_tv2));
        assertEquals(View.GONE, update.findViewById(R.id.ignore).getVisibility());
        update.findViewById(R.id.ocp_button).performClick();
        assertEquals("market://details?id=com.pridevio.velocity", shadowOf(grid).getNextStartedActivity().getDataString());
        assertTrue(update.isShowing());
    }

    @Test
    public void optionalUpdateCanBeIgnoredAndTheInstalledVersionAsksNothing() throws Exception {
        school().addProperty("app_update_status", "Yes");
        school().addProperty("app_version", "99");
        signIn("ST101");
        startGrid();
        Dialog update = dialogWith(R.id.ocp_tv2);
        update.findViewById(R.id.ignore).performClick();
        assertFalse(update.isShowing());

        // Setting app_version to the installed versionCode means no update is offered. drainTasks
        // lets the check finish before asserting that no dialog exists.
        school().addProperty("app_version", "" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        startGrid();
        drainTasks();
        assertEquals(null, findDialog(R.id.ocp_tv2));
    }

    @Test
    public void bannersFillThePagerAndWithoutAnyAPlaceholderPageStays() throws Exception {
        signIn("ST101");
        // The controller is kept so the test can later drive the grid through pause, stop and
        // destroy.
        ActivityController<GridActivity> shown = Robolectric.buildActivity(GridActivity.class).setup();
        ViewPager pager = shown.get().findViewById(R.id.cvp);
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // The fixture's banners give the pager two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // a closed grid's banners slide no more (the second slide comes 4.6 s after they load)
        shown.pause().stop().destroy();
        // Waits up to 5 seconds, longer than the 4.6-second slide delay, then checks the pager
        // never moved.
        long end = System.currentTimeMillis() + 5000;
        idleUntil(() -> System.currentTimeMillis() > end || pager.getCurrentItem() != 0);
        assertEquals(0, pager.getCurrentItem());

        // A null banner list and an empty gallery still give one placeholder page.
        school().add("banner_images", JsonNull.INSTANCE);
        school().add("gallery", new JsonArray());
        ViewPager empty = startGrid().findViewById(R.id.cvp);
        assertTrue(idleUntil(() -> empty.getAdapter() != null));
        assertEquals(1, empty.getAdapter().getCount());
    }

    @Test
    public void aSchoolThatDisallowsTheParentBuildPointsToItsOwnApp() throws Exception {
        // Setting Sk_android_app to "No" makes the school disallow this build.
        school().addProperty("Sk_android_app", "No");
        signIn("ST101");
        GridActivity grid = Robolectric.buildActivity(ParentBuildGrid.class).setup().get();
        assertTrue(idleUntil(() -> "You Are not Allowed to Use this App".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        AlertDialog notAllowed = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, so its button is the only way out.
        assertFalse(shadowOf(notAllowed).isCancelable());
        notAllowed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.pridevio.velocity",
                shadowOf(grid).getNextStartedActivity().getDataString());
    }
}
