/*
 * Tests the showcase screens: the album list with its full-screen viewer, a school with no albums,
 * and the image gallery opened from a hand-built intent. An image counts as loaded once the
 * server's request list holds a GET for its file. laidOut measures and lays out the window so the
 * pager builds its pages. It always returns true, so it can lead a condition given to idleUntil
 * and lay out again on every check.
 */
package com.pridevio.velocity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pridevio.velocity.FullScreenViewActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.ShowCase_updated;
import com.pridevio.velocity.Showcase_image_gallery;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The grid's SHOWCASE: the albums, an album's images full screen, and the image gallery. */
public class ShowcaseTest extends ServerTest {
    /** Lays the screen out, so the pager's pages load their images (from the stand-in). */
    private static boolean laidOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2000);
        return true;
    }

    @Test
    public void albumsListAndATapShowsTheAlbumsImagesFullScreen() throws Exception {
        signIn("ST101");
        ShowCase_updated showcase = Robolectric.buildActivity(ShowCase_updated.class).setup().get();
        ListView albums = showcase.findViewById(R.id.showcase_list);
        assertTrue(idleUntil(() -> albums.getAdapter() != null));
        // Each row pairs the title with the date, two spaces and the photo count. The count has no
        // singular form, so one image reads "(1 photos)".
        assertEquals(Arrays.asList("Sports Day 2025 | 2025-08-30  (3 photos)", "Art Exhibition | 2025-09-12  (1 photos)"),
                ListRows.of(albums));
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent next = shadowOf(showcase).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), next.getComponent().getClassName());
        // Using -1 as the default makes a missing position extra fail the check instead of passing
        // as 0.
        assertEquals(0, next.getIntExtra("position", -1));

        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, next).setup().get();
        ViewPager pager = full.findViewById(R.id.pager);
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // Three pages, one per photo of Sports Day 2025, the count its row showed.
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1, because one request was already made before the viewer opened. The viewer asks
        // for post P1's images.
        assertEquals("get-post-images.php {\"school_id\":\"SC1634\",\"post_id\":\"P1\"}", server.requests.get(1));
        // Lays out again on each check until the first image's file, sports_1.jpg, has been
        // requested.
        assertTrue(idleUntil(() -> laidOut(full) && server.requests.contains("GET /files/sports_1.jpg")));
    }

    @Test
    public void aSchoolWithoutAlbumsShowsTheEmptyNote() throws Exception {
        signIn("ST201");
        ShowCase_updated showcase = Robolectric.buildActivity(ShowCase_updated.class).setup().get();
        ListView albums = showcase.findViewById(R.id.showcase_list);
        assertTrue(idleUntil(() -> albums.getAdapter() != null));
        // A school with no albums still gets an adapter, with zero items, and the showcase_empty
        // view is shown.
        assertEquals(0, albums.getAdapter().getCount());
        assertEquals(View.VISIBLE, showcase.findViewById(R.id.showcase_empty).getVisibility());
    }

    @Test
    public void galleryPagesTheImagesOfTheCommaList() throws Exception {
        // Total 4 and position 2 are set, but the page count checked below follows the names in
        // images, not these numbers.
        Intent circular = new Intent(app, Showcase_image_gallery.class)
                .putExtra("images", "c1.jpg,c2.jpg")
                .putExtra("title_head", "CIRCULARS")
                .putExtra("Image_url", baseUrl + "files")
                .putExtra("title", "Annual day notice")
                .putExtra("Total", 4)
                .putExtra("position", 2);
        Showcase_image_gallery gallery = Robolectric.buildActivity(Showcase_image_gallery.class, circular).setup().get();
        assertEquals("CIRCULARS", gallery.getSupportActionBar().getTitle());
        assertEquals("Annual day notice", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
        // Splitting "c1.jpg,c2.jpg" at the comma gives two pages.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.gallery_pager)).getAdapter().getCount());
        ((ViewPager) gallery.findViewById(R.id.gallery_pager)).setCurrentItem(1);
        // After moving to page 1, c2.jpg is expected to be fetched from Image_url's path, seen as
        // GET /files/c2.jpg.
        assertTrue(idleUntil(() -> laidOut(gallery) && server.requests.contains("GET /files/c2.jpg")));
    }
}
