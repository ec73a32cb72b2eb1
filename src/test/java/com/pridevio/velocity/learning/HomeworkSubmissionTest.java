/*
 * Covers the homework reply screen's two tabs, photos and PDF, from choosing a subject through the
 * upload that lands in the server's homework_submissions table, and the remarks screen that lists
 * submissions back. Each submission test signs in, waits for the subject spinner to hold its three
 * entries, chooses a subject, picks files through the activity, and then uses okayOnSuccess to
 * confirm the success dialog and see the activity finish. The newest table row is then read back
 * to check the student, subject id, category and stored file names. Refusals are checked through
 * toasts and by the table not growing.
 */
package com.pridevio.velocity.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridevio.velocity.R;
import com.pridevio.velocity.Showcase_image_gallery;
import com.pridevio.velocity.HomeWorkReply.HomeWorkUploadFragment;
import com.pridevio.velocity.HomeWorkReply.HwReplyTabAct;
import com.pridevio.velocity.HomeWorkReply.UploadHwPdfFragment;
import com.pridevio.velocity.ViewHwRemarks.HwRemarksActivity;


import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Submitting homework as photos or a PDF, and the submissions listed back with the teachers' remarks. */
public class HomeworkSubmissionTest extends LearningTest {

    /**
     * Builds a fresh row view for one position of the selected-photo strip and returns the bitmap
     * it shows; the cast assumes the image view holds a BitmapDrawable.
     */
    static Bitmap thumbnail(ListAdapter strip, int position) {
        ImageView image = strip.getView(position, null, null).findViewById(R.id.image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Returns false while no adapter is set, so it can be polled before the spinner is filled.
     */
    static boolean spinnerFilled(Spinner spinner, int count) {
        return spinner.getAdapter() != null && spinner.getAdapter().getCount() == count;
    }

    /**
     * Joins the subject, creation time and teacher comment of one bound row with " | "; a
     * submission that has no remark yet ends in " | ".
     */
    static String rowText(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        View row = holder.itemView;
        return ((TextView) row.findViewById(R.id.tvSubjectName)).getText() + " | "
                + ((TextView) row.findViewById(R.id.date_created)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tvComments)).getText();
    }

    /**
     * Same binding as rowText, but returns the view so its controls can be clicked.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Takes the last element of the table, which the tests read as the submission just made.
     */
    private JsonObject lastSubmission() {
        return server.table("homework_submissions").get(server.table("homework_submissions").size() - 1).getAsJsonObject();
    }

    private void okayOnSuccess(HwReplyTabAct activity) throws Exception {
        // ProgressDialog is itself an AlertDialog, so the upload's progress dialog is excluded
        // here; without that the wait could end on it before the server has answered.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your HomeWork/Assignment is Submitted Successfully", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button closes the screen, and the test waits until the activity
        // reports it is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(activity::isFinishing));
    }

    @Test
    public void photosPickedForASubjectAreSubmittedAndListedBack() throws Exception {
        signIn("ST101");
        HwReplyTabAct activity = Robolectric.buildActivity(HwReplyTabAct.class).setup().get();
        HomeWorkUploadFragment page = fragment(activity, HomeWorkUploadFragment.class);
        Spinner subjects = page.getView().findViewById(R.id.spSubjects);
        // Three entries, with Maths at index 1.
        assertTrue(idleUntil(() -> spinnerFilled(subjects, 3)));
        assertEquals("Maths", subjects.getAdapter().getItem(1));
        select(subjects, 1);

        // The camera button and the gallery button both add to the same strip, so two picks of two
        // photos each leave four.
        page.getView().findViewById(R.id.imgcamera).performClick();
        pickPhotos(activity, photo(app, "page1.png", Color.RED), photo(app, "page2.png", Color.BLUE));
        page.getView().findViewById(R.id.imageupload).performClick();
        pickPhotos(activity, photo(app, "page3.png", Color.GREEN), photo(app, "page4.png", Color.YELLOW));

        // the strip of selected photos: a reused row, and a row drawn before the strip shrank, remove their own photos
        ListAdapter strip = (ListAdapter) ((android.widget.AdapterView<?>) page.getView().findViewById(R.id.users_list)).getAdapter();
        assertEquals(4, strip.getCount());
        Bitmap first = thumbnail(strip, 0), second = thumbnail(strip, 1);
        // last is drawn for position 3 while the strip holds four photos, and reused is the view
        // made for position 0 and then rebound to position 2. Removing through reused drops the
        // third photo; removing through last then drops the fourth, even though the strip has
        // shrunk to three and position 3 no longer exists. Traced: photos 1,2,3,4 become 1,2,4 and
        // then 1,2.
        View last = strip.getView(3, null, null);
        View reused = strip.getView(2, strip.getView(0, null, null), null);
        reused.findViewById(R.id.imageView2).performClick();
        last.findViewById(R.id.imageView2).performClick();
        assertEquals(2, strip.getCount());
        // The same bitmap objects remain at positions 0 and 1, so the removals left the first two
        // photos untouched.
        assertSame(first, thumbnail(strip, 0));
        assertSame(second, thumbnail(strip, 1));

        page.getView().findViewById(R.id.upload).performClick();
        okayOnSuccess(activity);
        JsonObject kept = lastSubmission();
        assertEquals("ST101", kept.get("student_id").getAsString());
        assertEquals("12", kept.get("subject_id").getAsString());
        // Photo submissions store category 1, while the PDF tab stores 2.
        assertEquals("1", kept.get("category").getAsString());
        // Two names for the two photos left, numbered 1 and 2 in order.
        assertEquals("hw_ST101_3_1.jpg,hw_ST101_3_2.jpg", kept.get("files").getAsString());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HwRemarksActivity.class.getName(), next.getComponent().getClassName());
        HwRemarksActivity remarks = Robolectric.buildActivity(HwRemarksActivity.class, next).setup().get();
        RecyclerView list = remarks.findViewById(R.id.rvHwRemarks);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // Three rows: the student's two earlier submissions and the new one.
        assertEquals(3, list.getAdapter().getItemCount());
        // The new submission is listed first with its subject and an empty comment, since no
        // remark has been added to it.
        assertTrue(rowText(list, 0).startsWith("Maths | "));
        assertTrue(rowText(list, 0).endsWith(" | "));
    }

    @Test
    public void aPhotoThatCannotBeReadIsLeftOutAndTheRestIsSubmitted() throws Exception {
        signIn("ST101");
        HwReplyTabAct activity = Robolectric.buildActivity(HwReplyTabAct.class).setup().get();
        HomeWorkUploadFragment page = fragment(activity, HomeWorkUploadFragment.class);
        Spinner subjects = page.getView().findViewById(R.id.spSubjects);
        assertTrue(idleUntil(() -> spinnerFilled(subjects, 3)));
        select(subjects, 1);
        page.getView().findViewById(R.id.imgcamera).performClick();
        // The first path names a cache file that was never written, so it cannot be read, and only
        // the red photo is uploaded.
        pickPhotos(activity, new File(app.getCacheDir(), "gone.png").getPath(), photo(app, "page1.png", Color.RED));

        page.getView().findViewById(R.id.upload).performClick();
        okayOnSuccess(activity);
        // The numbering counts only photos that were actually sent, so the one readable photo is
        // number 1.
        assertEquals("hw_ST101_3_1.jpg", lastSubmission().get("files").getAsString());
    }

    @Test
    public void aPickedPdfIsSubmitted() throws Exception {
        signIn("ST101");
        HwReplyTabAct activity = Robolectric.buildActivity(HwReplyTabAct.class).setup().get();
        UploadHwPdfFragment page = fragment(activity, UploadHwPdfFragment.class);
        Spinner subjects = page.getView().findViewById(R.id.spSubjects);
        assertTrue(idleUntil(() -> spinnerFilled(subjects, 3)));
        // Index 2 selects the subject whose id, 13, is checked in the stored row.
        select(subjects, 2);

        page.getView().findViewById(R.id.choosePdf).performClick();
        pickDocument(activity, document(app, "plant_cell.pdf", "%PDF-1.4\n% plant cell\n%%EOF\n"));
        // The chosen file's display name is shown before upload.
        assertEquals("plant_cell.pdf", ((TextView) page.getView().findViewById(R.id.pdf_name)).getText().toString());
        page.getView().findViewById(R.id.btnupPdf).performClick();

        okayOnSuccess(activity);
        JsonObject kept = lastSubmission();
        assertEquals("13", kept.get("subject_id").getAsString());
        assertEquals("2", kept.get("category").getAsString());
        // A PDF submission stores a single name with a .pdf extension and no photo number.
        assertEquals("hw_ST101_3.pdf", kept.get("files").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HwRemarksActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFileThatIsNotAPdfOrNoFileIsRefused() throws Exception {
        signIn("ST101");
        HwReplyTabAct activity = Robolectric.buildActivity(HwReplyTabAct.class).setup().get();
        UploadHwPdfFragment page = fragment(activity, UploadHwPdfFragment.class);
        assertTrue(idleUntil(() -> spinnerFilled(page.getView().findViewById(R.id.spSubjects), 3)));

        // Pressing upload with nothing chosen gives the same refusal as a file of the wrong kind.
        page.getView().findViewById(R.id.btnupPdf).performClick();
        assertEquals("Please Select .pdf file", ShadowToast.getTextOfLatestToast());

        page.getView().findViewById(R.id.choosePdf).performClick();
        pickDocument(activity, document(app, "notes.txt", "my notes"));
        // Clears the earlier identical toast, so the assertion can only pass if this click raises
        // the toast again.
        ShadowToast.reset();
        page.getView().findViewById(R.id.btnupPdf).performClick();
        assertEquals("Please Select .pdf file", ShadowToast.getTextOfLatestToast());

        // a document whose provider answers no row for it
        page.getView().findViewById(R.id.choosePdf).performClick();
        // A content URI under an authority no provider serves, so no name or type can be read for
        // it.
        pickDocument(activity, Uri.parse("content://com.example.gone/document/7"));
        ShadowToast.reset();
        page.getView().findViewById(R.id.btnupPdf).performClick();
        assertEquals("Please Select .pdf file", ShadowToast.getTextOfLatestToast());
        // The table still holds two rows, so none of the three refused clicks stored a submission.
        assertEquals(2, server.table("homework_submissions").size());
    }

    @Test
    public void submissionsShowTheRemarksFilterBySubjectAndOpen() throws Exception {
        signIn("ST101");
        HwReplyTabAct submissions = Robolectric.buildActivity(HwReplyTabAct.class).setup().get();
        // A MenuBuilder lets the activity inflate its options menu without a window, so the view
        // button's action view can be clicked directly.
        Menu menu = new MenuBuilder(submissions);
        submissions.onCreateOptionsMenu(menu);
        menu.findItem(R.id.viewbtn).getActionView().performClick();
        Intent next = shadowOf(submissions).getNextStartedActivity();
        assertEquals(HwRemarksActivity.class.getName(), next.getComponent().getClassName());
        HwRemarksActivity activity = Robolectric.buildActivity(HwRemarksActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvHwRemarks);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // The list container shows when the student has submissions.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liner_lay).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows come newest first, each reading subject | creation time | teacher comment.
        assertEquals("Science | 11/03/2025 06:02 PM | Neat drawing", rowText(list, 0));
        assertEquals("English | 04/03/2025 05:20 PM | Well written, mind the spellings", rowText(list, 1));

        Spinner subjects = activity.findViewById(R.id.spSubjects);
        assertEquals("English", subjects.getAdapter().getItem(1));
        // Choosing a subject reloads the list with that subject's submissions only.
        select(subjects, 1);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("English | 04/03/2025 05:20 PM | Well written, mind the spellings", rowText(list, 0));

        // the PDF opens in a viewer
        row(list, 0).findViewById(R.id.ivImage).performClick();
        // The English submission is a PDF, so tapping its image opens the file URL in any viewer.
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(baseUrl + "files/essay_ST101.pdf", pdf.getDataString());

        // the photos open in the gallery
        select(subjects, 0);
        // Index 0 brings back both submissions; the first is a photo submission, so it opens the
        // gallery with its comma-joined image names and the files base URL.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.ivImage).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Showcase_image_gallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("cell_1.jpg,cell_2.jpg", gallery.getStringExtra("images"));
        assertEquals(baseUrl + "files", gallery.getStringExtra("Image_url"));
    }

    @Test
    public void noSubmissionsShowTheEmptyPanel() throws Exception {
        // ST102 has no submissions, so the empty panel shows, the list container is hidden and no
        // adapter is ever attached.
        signIn("ST102");
        HwRemarksActivity activity = Robolectric.buildActivity(HwRemarksActivity.class).setup().get();
        assertTrue(idleUntil(() -> activity.findViewById(R.id.rllay).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.liner_lay).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.rvHwRemarks)).getAdapter());
    }
}
