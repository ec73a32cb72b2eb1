/*
 * Checks the circulars list for a signed-in student. The request carries school, class and student
 * ids, and each row shows a title and a timestamp. A tap on a row's image opens either a document
 * viewer or the image gallery, depending on the circular, and the search box filters the rows. The
 * second test types a search before the response arrives and checks that an empty result shows the
 * no-data panel and hides the search box.
 */
package com.pridevio.velocity.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.CircularsModule.CircularsActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.Showcase_image_gallery;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Circulars: the school's and the class's, searched; documents opened, images shown in the gallery. */
public class CircularsTest extends Screens {

    @Test
    public void theClassesCircularsAreListedOpenedAndSearched() throws Exception {
        signIn("ST101");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CircularsActivity activity = Robolectric.buildActivity(CircularsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.circularlist);
        // The test takes a non-null adapter as the sign that the circulars response has been
        // applied to the list.
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        assertEquals("{\"school_id\":\"SC1634\",\"class_id\":\"C5A\",\"student_id\":\"ST101\"}", sent("getCirculars.php").get(0));
        assertEquals(Arrays.asList("Revised exam timetable | 18/02/2026 04:45 PM", "Annual Day celebrations | 10/02/2026 10:30 AM"),
                rows(list));

        // The first circular has a PDF, so its image opens an ACTION_VIEW intent on the file's URL
        // under the server's files path.
        list.getChildAt(0).findViewById(R.id.ivImage).performClick();
        Intent document = next(activity);
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals(baseUrl + "files/exam_timetable.pdf", document.getDataString());

        // The second circular has two images; the gallery gets their names joined by a comma, the
        // files URL with no trailing slash, the title and the fixed CIRCULARS heading.
        list.getChildAt(1).findViewById(R.id.ivImage).performClick();
        Intent gallery = next(activity);
        assertEquals(Showcase_image_gallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("annual_day_1.jpg,annual_day_2.jpg", gallery.getStringExtra("images"));
        assertEquals(baseUrl + "files", gallery.getStringExtra("Image_url"));
        assertEquals("Annual Day celebrations", gallery.getStringExtra("title"));
        assertEquals("CIRCULARS", gallery.getStringExtra("title_head"));

        EditText search = activity.findViewById(R.id.search_box);
        // The filter ignores case: lower-case "annual" matches the capitalised title, and clearing
        // the text brings both rows back.
        search.setText("annual");
        List<String> rows = rows(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("Annual Day celebrations"));
        search.setText("");
        assertEquals(2, rows(list).size());
    }

    @Test
    public void noCircularsShowTheNoDataPanelAndAnEarlySearchIsHarmless() throws Exception {
        signIn("ST201");
        CircularsActivity activity = Robolectric.buildActivity(CircularsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_box)).setText("annual");
        assertTrue(idleUntil(() -> activity.findViewById(R.id.laynoData).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.search_box).getVisibility());
    }
}
