/*
 * Tests the online exams screen with LearningTest's device helpers: the exam list and the rules
 * load from the server after signIn, tapping an exam opens a dialog of ways to submit, and the
 * picker's result is uploaded and appears in the answer_sheets table. submitFor makes the tap and
 * the choice; pickPhotos or pickDocument must follow it, since they consume the picker intent the
 * screen started. okayOnSuccess waits for the success dialog and confirms it, after which the list
 * shows the exam as submitted.
 */
package com.pridevio.velocity.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridevio.velocity.R;
import com.pridevio.velocity.OnlineExams.OnlineExamsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The ONLINE EXAMS tile: the exam rules and timetable, and answer sheets submitted as photos or a PDF. */
public class OnlineExamsTest extends LearningTest {

    private OnlineExamsActivity open(String student) throws Exception {
        signIn(student);
        return Robolectric.buildActivity(OnlineExamsActivity.class).setup().get();
    }

    /**
     * Each row of this adapter is a bare TextView; passing a null convertView makes the adapter
     * build a fresh one to read.
     */
    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Taps the exam and picks how to submit its answer sheet. */
    static void submitFor(ListView list, int position, int way) {
        // A null view is passed, and the listener receives the position as both position and id.
        list.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submit Answer Sheet", shadowOf(dialog).getTitle().toString());
        // Item 0 is used for photos and item 1 for a PDF in the tests below.
        shadowOf(dialog).clickOnItem(way);
    }

    /**
     * Returns the newest answer sheet; on an empty table get(-1) throws, so call it only after a
     * success.
     */
    private JsonObject lastSheet() {
        return server.table("answer_sheets").get(server.table("answer_sheets").size() - 1).getAsJsonObject();
    }

    private void okayOnSuccess() throws Exception {
        // The message is matched as well, because the submit chooser is also an AlertDialog and
        // would satisfy a plain non-null check.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your Answer Sheet is Submitted Successfully".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theTimetableWithItsRulesAndAnAnswerSheetOfPhotos() throws Exception {
        OnlineExamsActivity activity = open("ST101");
        ListView list = activity.findViewById(R.id.lvExams);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
        assertTrue(idleUntil(() -> ((TextView) activity.findViewById(R.id.tvRules)).length() > 0));
        assertEquals("Write your name and roll number on every page.", ((TextView) activity.findViewById(R.id.tvRules)).getText().toString());
        assertEquals("Maths Unit Test 1\n2025-03-20  10:00 - 11:00", row(list, 0));
        assertEquals("English Unit Test 1\n2025-03-21  10:00 - 11:00", row(list, 1));

        submitFor(list, 0, 0);
        // Two photos give two stored file names, numbered 1 and 2 in the order they were picked.
        pickPhotos(activity, photo(app, "sheet1.png", Color.WHITE), photo(app, "sheet2.png", Color.GRAY));
        okayOnSuccess();
        JsonObject sheet = lastSheet();
        assertEquals("OE1", sheet.get("exam_id").getAsString());
        assertEquals("ST101", sheet.get("student_id").getAsString());
        assertEquals("answer_ST101_1_1.jpg,answer_ST101_1_2.jpg", sheet.get("files").getAsString());
        // Only the exam that was answered gains the submitted line; the second row must stay as it
        // was.
        assertTrue(idleUntil(() -> row(list, 0).endsWith("\nAnswer Sheet Submitted")));
        assertEquals("English Unit Test 1\n2025-03-21  10:00 - 11:00", row(list, 1));
    }

    @Test
    public void anAnswerSheetAsAPdfAndAFileThatIsNotAPdfRefused() throws Exception {
        OnlineExamsActivity activity = open("ST101");
        ListView list = activity.findViewById(R.id.lvExams);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));

        submitFor(list, 1, 1);
        // The document named scan.jpg with plain text is refused with a toast, and no answer sheet
        // row is written.
        pickDocument(activity, document(app, "scan.jpg", "not a pdf"));
        assertEquals("Please Select .pdf file", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.table("answer_sheets").size());

        submitFor(list, 1, 1);
        // A file named .pdf whose text starts with a PDF header is accepted and goes to the PDF
        // upload endpoint.
        pickDocument(activity, document(app, "english_answers.pdf", "%PDF-1.4\n% answers\n%%EOF\n"));
        okayOnSuccess();
        JsonObject sheet = lastSheet();
        assertEquals("OE2", sheet.get("exam_id").getAsString());
        assertEquals("2", sheet.get("category").getAsString());
        assertEquals("answer_ST101_1.pdf", sheet.get("files").getAsString());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("addAnswersheetPdfSubmissionBase64.php ")));
    }

    @Test
    public void noExamsShowTheNoDataText() throws Exception {
        // ST103 has no exams: the list hides and the no-data text shows.
        OnlineExamsActivity activity = open("ST103");
        assertTrue(idleUntil(() -> activity.findViewById(R.id.tvnoData).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.lvExams).getVisibility());
    }
}
