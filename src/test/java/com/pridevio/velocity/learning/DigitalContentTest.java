/*
 * Drives the digital content screen through the signed-in student's four items, the subject and
 * chapter spinners that narrow them, and the intent each kind of item starts when clicked. Before
 * each test the image loader is rebuilt so that thumbnail requests reach only the local server and
 * every other host fails at once. Rows are read by binding a fresh view holder for each position
 * through the adapter, so the checks do not depend on the list having been laid out. Most tests
 * start from open(), which signs in and waits for the list to fill; the empty and unreachable
 * cases build the activity themselves.
 */
package com.pridevio.velocity.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.Showcase_image_gallery;
import com.pridevio.velocity.DigitalContent.DigitalContentActivity;
import com.pridevio.velocity.DigitalContent.VimeoVideoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Digital content: items by category, filtered by subject and chapter, each opening in its viewer. */
public class DigitalContentTest extends ServerTest {

    /**
     * The thumbnails of YouTube and Vimeo videos come from those sites: no test calls them. Images are
     * loaded from the stand-in only; any other host fails as on a device without a route to it.
     */
    @Before
    public void imagesFromTheStandInOnly() {
        // replace drops every loader registered for GlideUrl to InputStream and puts this factory
        // in their place, so every URL load, thumbnails included, goes through StandInOnly.
        Glide.get(app).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                return new StandInOnly();
            }

            // The loaders it builds hold nothing that needs releasing.
            @Override
            public void teardown() {
            }
        });
    }

    static class StandInOnly extends HttpGlideUrlLoader {
        @Override
        public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
            // Loads aimed at the loopback server, on whatever port, keep the library's normal HTTP
            // path, so local images really load.
            if (url.toStringUrl().startsWith("http://127.0.0.1:")) {
                return super.buildLoadData(url, width, height, options);
            }
            // Any other host gets a fetcher that reports failure on the first request without
            // opening a connection, the way a load fails when there is no network route.
            return new LoadData<>(url, new DataFetcher<InputStream>() {
                @Override
                public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                    callback.onLoadFailed(new IOException("no route to " + url));
                }

                // No stream is ever opened, so there is nothing to close or cancel.
                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }

                // Must agree with the InputStream type the loader is registered for.
                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @Override
                public DataSource getDataSource() {
                    return DataSource.REMOTE;
                }
            });
        }
    }

    /**
     * Binds a newly created holder to one position and returns its view; view type 0 is passed, so
     * this suits adapters with a single row layout.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Each entry reads "title | uploader" for one adapter position, in adapter order, covering
     * every item and not only those on screen.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            titles.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + " | " + ((TextView) row.findViewById(R.id.tvUpdatedBy)).getText());
        }
        return titles;
    }

    private DigitalContentActivity open() throws Exception {
        signIn("ST101");
        DigitalContentActivity activity = Robolectric.buildActivity(DigitalContentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvDigitalContent);
        // Four is the full unfiltered count for this student, so reaching it means the server
        // reply has been bound to the list.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        return activity;
    }

    @Test
    public void contentFilteredBySubjectAndChapterAndAVideoPlays() throws Exception {
        DigitalContentActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvDigitalContent);
        // The loading shimmer is hidden once the items are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerFrame).getVisibility());
        assertEquals(List.of("Fractions notes | Meera Iyer", "Decimals explained | Meera Iyer",
                "Parts of a plant | Vikram Rao", "Nouns song | Vikram Rao"), titles(list));

        Spinner subjects = activity.findViewById(R.id.spSubjects);
        assertEquals("Maths", subjects.getAdapter().getItem(1));
        select(subjects, 1);
        Spinner chapters = activity.findViewById(R.id.spChapters);
        // Three chapter entries, a placeholder and two chapters of the chosen subject, fetched
        // with the subject's id as the logged request shows.
        assertTrue(idleUntil(() -> chapters.getAdapter().getCount() == 3));
        // Choosing the subject narrows the list straight away to its two items, before any chapter
        // is picked.
        assertEquals(List.of("Fractions notes | Meera Iyer", "Decimals explained | Meera Iyer"), titles(list));
        assertTrue(server.requests.contains("getSubjectChapters.php {\"school_id\":\"SC1634\",\"master_class_subject_id\":\"12\"}"));
        assertEquals("Decimals", chapters.getAdapter().getItem(2));
        select(chapters, 2);
        // The chapter at index 2 leaves a single item, a Vimeo video.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1));

        // The click starts the player with the video URL in the video_id extra; building the
        // player from that same intent shows its WebView loads that URL unchanged.
        row(list, 0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VimeoVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(baseUrl + "video/76979871", video.getStringExtra("video_id"));
        VimeoVideoActivity player = Robolectric.buildActivity(VimeoVideoActivity.class, video).setup().get();
        assertEquals(baseUrl + "video/76979871", shadowOf((WebView) player.findViewById(R.id.videoView)).getLastLoadedUrl());

        // the subject placeholder again: the chapter spinner holds its placeholder alone
        select(subjects, 0);
        // Both checks run without polling, because resetting the subject clears the chapters and
        // restores all four items at once.
        assertEquals(1, chapters.getCount());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aDocumentOpensInAViewerImagesInTheGalleryAndAYouTubeVideoInItsPlayer() throws Exception {
        DigitalContentActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvDigitalContent);

        // Unfiltered, row 0 is a document, so the click asks the system for any viewer of its file
        // URL under the files path.
        row(list, 0).performClick();
        Intent document = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals(baseUrl + "files/fractions_notes.pdf", document.getDataString());

        // An image item starts the gallery with its image names joined by commas, the files base
        // URL without a trailing slash, and the item title.
        row(list, 2).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Showcase_image_gallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("plant_1.jpg,plant_2.jpg", gallery.getStringExtra("images"));
        assertEquals(baseUrl + "files", gallery.getStringExtra("Image_url"));
        assertEquals("Parts of a plant", gallery.getStringExtra("title"));

        row(list, 3).performClick();
        // A YouTube item passes its embed URL in the same video_id extra that the Vimeo player
        // reads.
        assertEquals("https://www.youtube.com/embed/nouns01", shadowOf(activity).getNextStartedActivity().getStringExtra("video_id"));
    }

    @Test
    public void noContentShowsTheNoDataPanelAndNoAnswerHidesThePlaceholder() throws Exception {
        signIn("ST201");
        DigitalContentActivity empty = Robolectric.buildActivity(DigitalContentActivity.class).setup().get();
        // ST201 has no content, so the no-data panel shows while the list container and the
        // shimmer are hidden.
        assertTrue(idleUntil(() -> empty.findViewById(R.id.laynoData).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.findViewById(R.id.liner_lay).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.shimmerFrame).getVisibility());

        // Port 1 on the loopback address has nothing listening, so the request cannot connect; the
        // screen answers with a retry toast and still hides the shimmer.
        pointAppAt(app, "http://127.0.0.1:1/");
        DigitalContentActivity unanswered = Robolectric.buildActivity(DigitalContentActivity.class).setup().get();
        assertTrue(idleUntil(() -> "Please Retry".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, unanswered.findViewById(R.id.shimmerFrame).getVisibility());
    }
}
