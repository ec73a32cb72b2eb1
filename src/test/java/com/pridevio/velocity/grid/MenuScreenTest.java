/*
 * Launches the menu screen for a signed-in student and checks what it loads from the server's
 * upload table. The first test waits for the title and expects the newer of the two uploads, along
 * with the exact upload request and the action bar title. The second removes both uploads before
 * launch and expects a blank title once all queued work has run.
 */
package com.pridevio.velocity.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pridevio.velocity.Menu;
import com.pridevio.velocity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The MENU screen: the class's latest upload. */
public class MenuScreenTest extends GridScreens {

    @Test
    public void showsTheTitleOfTheClasssLatestUpload() throws Exception {
        signIn("ST101");
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        TextView title = menu.findViewById(R.id.title);
        // The title is filled only after the server answers, so the test polls until it has text
        // instead of reading it straight after setup.
        assertTrue(idleUntil(() -> title.getText().length() > 0));
        assertEquals("Lunch menu, June", title.getText().toString());
        assertTrue(server.requests.contains("get-uploads.php {\"school_id\":\"SC1634\",\"class_id\":\"C5A\"}"));
        assertEquals("MENU", menu.getSupportActionBar().getTitle());
    }

    @Test
    public void withoutUploadsTheScreenStaysEmpty() throws Exception {
        signIn("ST101");
        // Both uploads leave the server table before the activity starts, so the upload request
        // comes back with nothing to show.
        server.table("grid_uploads").remove(row("grid_uploads", "title", "Lunch menu, June"));
        server.table("grid_uploads").remove(row("grid_uploads", "title", "Lunch menu, May"));
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        // With no uploads nothing visible changes, so there is no condition to poll for; pending
        // tasks are run to completion instead.
        drainTasks();
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("get-uploads.php")));
        assertEquals("", ((TextView) menu.findViewById(R.id.title)).getText().toString());
    }
}
