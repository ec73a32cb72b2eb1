/*
 * Opens the social media screen for students of two schools. For the school with links, each link
 * view that has an address is visible. A tap on one starts a browser VIEW intent carrying that
 * address. For the school without links, only the no-links note shows, and the first request sent
 * is the school-details lookup for SC2001.
 */
package com.pridevio.velocity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pridevio.velocity.Connect_page;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The grid's SOCIAL MEDIA screen. */
public class ConnectPageTest extends ServerTest {

    @Test
    public void theSchoolsLinksAreShownAndOpenInABrowser() throws Exception {
        signIn("ST101");
        Connect_page page = Robolectric.buildActivity(Connect_page.class).setup().get();
        assertTrue(idleUntil(() -> page.findViewById(R.id.facebook).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, page.findViewById(R.id.instagram).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.youtube).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.no_links).getVisibility());
        // Twitter is tapped without its visibility being checked. The intent's data is expected to
        // be the school's twitter address exactly.
        page.findViewById(R.id.twitter).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://twitter.com/velocityps", browser.getDataString());
    }

    @Test
    public void aSchoolWithoutLinksSaysSo() throws Exception {
        signIn("ST201");
        Connect_page page = Robolectric.buildActivity(Connect_page.class).setup().get();
        assertTrue(idleUntil(() -> page.findViewById(R.id.no_links).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, page.findViewById(R.id.facebook).getVisibility());
        assertEquals("get-school-details.php {\"school_id\":\"SC2001\"}", server.requests.get(0));
    }
}
