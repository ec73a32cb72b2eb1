package com.pridevio.velocity.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fxn.pix.Pix;
import com.google.gson.JsonObject;
import com.pridevio.velocity.R;
import com.pridevio.velocity.Showcase_image_gallery;
import com.pridevio.velocity.SupportModule.PSupport_ViewClosedTickets;
import com.pridevio.velocity.SupportModule.PSupport_ViewOpenTickets;
import com.pridevio.velocity.SupportModule.ParentSupportActivity;
import com.pridevio.velocity.SupportModule.ViewPSupport_Ticket;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.lucasr.twowayview.TwoWayView;

/** Support tickets: open and closed lists, one ticket with its comments, and raising a new one. */
public class SupportTicketsTest extends Screens {

    /**
     * Idles until the list has an adapter, so rows() reads bound data instead of an empty list;
     * assertTrue fails the test if idleUntil gives up.
     */
    private RecyclerView tickets(Activity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_tickets);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        return list;
    }

    /**
     * Starts the ticket screen with the "id" and "view" extras that the list screens pass, and
     * waits for the student name, the first sign that the ticket's details have been bound.
     */
    private ViewPSupport_Ticket ticket(String id, String view) throws Exception {
        ViewPSupport_Ticket ticket = Robolectric.buildActivity(ViewPSupport_Ticket.class,
                new Intent(app, ViewPSupport_Ticket.class).putExtra("id", id).putExtra("view", view)).setup().get();
        TextView name = ticket.findViewById(R.id.tv_studentName);
        assertTrue(idleUntil(() -> name.getText().length() > 0));
        return ticket;
    }

    /** Opens the ticket's comment (or closing) dialog, types the comment and taps its Submit. */
    private void comment(ViewPSupport_Ticket ticket, int open, int submit, String text) {
        // open is the screen button that shows the dialog (btn_add or btn_close) and submit is
        // that dialog's own button (button or button1); the latest dialog is read straight after
        // the click, so the click must show it synchronously.
        ticket.findViewById(open).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comments)).setText(text);
        dialog.findViewById(submit).performClick();
    }

    /**
     * The issue-type spinner gets its adapter only once the types have loaded, so every form test
     * waits for it before it selects anything.
     */
    private ParentSupportActivity form() throws Exception {
        ParentSupportActivity form = Robolectric.buildActivity(ParentSupportActivity.class).setup().get();
        Spinner types = form.findViewById(R.id.spinner);
        assertTrue(idleUntil(() -> types.getAdapter() != null));
        return form;
    }

    /** Taps the photo button and hands back small PNGs of the given widths, as the picker would. */
    private void pick(ParentSupportActivity form, int... widths) throws Exception {
        // Each width gives one real 30-pixel-high PNG in the cache directory, so the form can read
        // the file; distinct widths let a test tell pictures apart later, as the 60-wide one is
        // told apart after a removal.
        ArrayList<String> paths = new ArrayList<>();
        for (int width : widths) {
            File photo = new File(app.getCacheDir(), "photo" + width + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(photo.getPath());
        }
        hand(form, paths);
    }

    /** Taps the photo button and hands back the given paths, as the picker would. */
    private void hand(ParentSupportActivity form, ArrayList<String> paths) {
        // The click must start Pix for a result; the test answers it with RESULT_OK and the paths
        // under Pix.IMAGE_RESULTS, then clears the started activities so a later next() sees only
        // what the form starts afterwards.
        form.findViewById(R.id.imageupload).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Pix.class.getName(), picker.getComponent().getClassName());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, paths));
        shadowOf(form).clearNextStartedActivities();
    }

    @Test
    public void openTicketsAreListedSearchedAndOpened() throws Exception {
        signIn("ST101");
        PSupport_ViewOpenTickets activity = Robolectric.buildActivity(PSupport_ViewOpenTickets.class).setup().get();
        RecyclerView list = tickets(activity);
        // The list request carries the signed-in school and student and status "2"; only the one
        // seeded open ticket comes back as a row.
        assertEquals("{\"school_id\":\"SC1634\",\"student_id\":\"ST101\",\"status\":\"2\"}", sent("getParentSupportTickets.php").get(0));
        assertEquals(Arrays.asList("Aarav | Class 5 A | 01 Mar 2026 | Transport | The school bus reached our stop 20 minutes late all week."),
                rows(list));

        // The row's download button opens the gallery with the ticket's image name and the files
        // URL with no trailing slash, unlike the ticket screen's URL checked further down.
        list.getChildAt(0).findViewById(R.id.download).performClick();
        Intent gallery = next(activity);
        assertEquals(Showcase_image_gallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("bus_stop.jpg", gallery.getStringExtra("images"));
        assertEquals(baseUrl + "files", gallery.getStringExtra("Image_url"));

        list.getChildAt(0).performClick();
        Intent open = next(activity);
        assertEquals(ViewPSupport_Ticket.class.getName(), open.getComponent().getClassName());
        assertEquals("1 OPENED", open.getStringExtra("id") + " " + open.getStringExtra("view"));

        // "fees" hides the single Transport row, while lower-case "transport" still matches the
        // "Transport" row, so the search ignores case; rows() lays the list out again each time
        // and reflects the filtered adapter.
        EditText search = activity.findViewById(R.id.search_box);
        search.setText("fees");
        assertEquals(0, rows(list).size());
        search.setText("transport");
        assertEquals(1, rows(list).size());
    }

    @Test
    public void closedTicketsPassTheirImagesPathAndOpenAsClosed() throws Exception {
        signIn("ST101");
        PSupport_ViewClosedTickets activity = Robolectric.buildActivity(PSupport_ViewClosedTickets.class).setup().get();
        RecyclerView list = tickets(activity);
        // Same row layout as the open list; the closed ticket's image and the "CLOSED" view extra
        // are what set it apart.
        assertEquals(Arrays.asList("Aarav | Class 5 A | 20 Jan 2026 | Fees | The fee receipt for January was not emailed."), rows(list));

        list.getChildAt(0).findViewById(R.id.download).performClick();
        Intent gallery = next(activity);
        assertEquals("receipt_photo.jpg", gallery.getStringExtra("images"));
        assertEquals(baseUrl + "files", gallery.getStringExtra("Image_url"));
        list.getChildAt(0).performClick();
        assertEquals("CLOSED", next(activity).getStringExtra("view"));
    }

    @Test
    public void noTicketsShowTheNoDataPanelAndAnEarlySearchIsHarmless() throws Exception {
        signIn("ST103");
        PSupport_ViewOpenTickets activity = Robolectric.buildActivity(PSupport_ViewOpenTickets.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_box)).setText("bus");
        // ST103 has no tickets; the search is typed before any answer arrives and must not break
        // the load, which ends with the no-data panel shown and the list GONE.
        assertTrue(idleUntil(() -> activity.findViewById(R.id.nodataLay).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.rv_tickets).getVisibility());
    }

    @Test
    public void aTicketShowsDetailsStaffCommentsAndImageAndTakesAComment() throws Exception {
        signIn("ST101");
        ViewPSupport_Ticket ticket = ticket("1", "OPENED");
        assertEquals("Aarav Sharma | Class 5 A | 01 Mar 2026 | ASSIGNED | Transport | The school bus reached our stop 20 minutes late all week.",
                String.join(" | ", Arrays.asList(text(ticket, R.id.tv_studentName), text(ticket, R.id.tv_classname), text(ticket, R.id.tv_date),
                        text(ticket, R.id.t_status), text(ticket, R.id.tv_issue), text(ticket, R.id.tv_desc))));
        // Each assigned person appears as a name, two spaces and the role in brackets, exactly as
        // the screen formats it.
        assertEquals(Arrays.asList("Ravi  (Support Desk)", "Priya  (Class Teacher)"), rows(ticket.findViewById(R.id.assignDetails)));
        assertEquals(Arrays.asList("Ravi (02 Mar 2026) | We have spoken to the driver; timings fixed from Monday."),
                rows(ticket.findViewById(R.id.rv_comments)));

        ticket.findViewById(R.id.fab).performClick();
        Intent gallery = next(ticket);
        assertEquals(Showcase_image_gallery.class.getName(), gallery.getComponent().getClassName());
        // On this screen the image URL ends in "files/", whereas the list screens pass "files"
        // without the slash.
        assertEquals("bus_stop.jpg " + baseUrl + "files/", gallery.getStringExtra("images") + " " + gallery.getStringExtra("Image_url"));

        // An empty comment sets an error on the field and keeps the dialog open, so the latest
        // dialog still holds that field for the check below.
        comment(ticket, R.id.btn_add, R.id.button, "");
        assertEquals("Please add Comments", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comments)).getError().toString());
        comment(ticket, R.id.btn_add, R.id.button, "Thank you, it is better this week.");
        // A sent comment restarts the ticket screen with the same id and view; exactly one post
        // goes to the comments endpoint and the stored row's user_id is the signed-in student.
        Intent reload = next(ticket);
        assertEquals("1 OPENED", reload.getStringExtra("id") + " " + reload.getStringExtra("view"));
        assertEquals(1, sent("addSupportTicketComments.php").size());
        assertEquals("ST101", server.first("ticket_comments", "comments", "Thank you, it is better this week.").get("user_id").getAsString());

        // Back from a ticket starts the open list with exactly CLEAR_TASK and CLEAR_TOP as flags,
        // and no others.
        ticket.onBackPressed();
        Intent back = next(ticket);
        assertEquals(PSupport_ViewOpenTickets.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void closingATicketWithACommentMovesItToTheClosedOnes() throws Exception {
        signIn("ST101");
        ViewPSupport_Ticket ticket = ticket("1", "OPENED");
        comment(ticket, R.id.btn_close, R.id.button1, "Resolved, thanks.");
        assertEquals(PSupport_ViewClosedTickets.class.getName(), next(ticket).getComponent().getClassName());
        assertEquals("Ticket Closed Successfully!", ShadowToast.getTextOfLatestToast());
        // Closing sets the stored ticket's status to "3"; opened again as CLOSED, the status reads
        // CLOSED and the close button is INVISIBLE rather than GONE.
        assertEquals("3", server.first("tickets", "id", "1").get("status").getAsString());

        ViewPSupport_Ticket closed = ticket("1", "CLOSED");
        assertEquals("CLOSED", text(closed, R.id.t_status));
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void aRaisedTicketWithAPhotoShowsAmongTheOpenOnes() throws Exception {
        signIn("ST101");
        ParentSupportActivity form = form();
        Spinner types = form.findViewById(R.id.spinner);
        // Index 0 is the prompt, so select(types, 1) picks Transport, which the server stores as
        // support_category_id "1".
        assertEquals(Arrays.asList("Select Type of Issue", "Transport", "Fees", "Academics"), items(types.getAdapter()));
        // a picked file that cannot be read is left out; the photo after it still goes
        hand(form, new ArrayList<>(Arrays.asList(new File(app.getCacheDir(), "gone.jpg").getPath())));
        pick(form, 40);
        // Only the readable 40-wide photo reaches the strip; the missing file adds nothing.
        assertEquals(1, ((TwoWayView) form.findViewById(R.id.images_list)).getAdapter().getCount());

        select(types, 1);
        ((EditText) form.findViewById(R.id.et_desc)).setText("The bus driver skips our stop.");
        form.findViewById(R.id.submit).performClick();
        assertEquals(PSupport_ViewOpenTickets.class.getName(), next(form).getComponent().getClassName());
        assertEquals("Issue Raised Successfully", ShadowToast.getTextOfLatestToast());
        JsonObject raised = server.first("tickets", "description", "The bus driver skips our stop.");
        // The raised ticket is stored with its category id and the file name recorded for the
        // uploaded photo.
        assertEquals("1 ticket_4_1.jpg", raised.get("support_category_id").getAsString() + " " + raised.get("upload_file").getAsString());

        PSupport_ViewOpenTickets open = Robolectric.buildActivity(PSupport_ViewOpenTickets.class).setup().get();
        List<String> rows = rows(tickets(open));
        // The open list now holds the seeded ticket and the new one, with the new one first.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).endsWith("Transport | The bus driver skips our stop."));
    }

    @Test
    public void aTicketIsRaisedForTheChildChosenInTheGrid() throws Exception {
        signIn("ST102", "ST103");
        // the grid's switcher makes the second child the SchoolParent row's student
        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        // The update has no WHERE clause, so every row in the SchoolParent table now names ST103.
        database.execSQL("update SchoolParent set student_id = ?", new Object[]{"ST103"});
        database.close();
        ParentSupportActivity form = form();
        select(form.findViewById(R.id.spinner), 1);
        ((EditText) form.findViewById(R.id.et_desc)).setText("Kabir's bus pass is lost.");
        form.findViewById(R.id.submit).performClick();
        // next() waits until the form starts its next screen, which comes after the post, so the
        // ticket row can then be looked up.
        next(form);
        assertEquals("ST103", server.first("tickets", "description", "Kabir's bus pass is lost.").get("student_id").getAsString());
    }

    @Test
    public void picturesAreRemovedByTheirCurrentPosition() throws Exception {
        signIn("ST101");
        ParentSupportActivity form = form();
        pick(form, 40, 60);
        TwoWayView strip = form.findViewById(R.id.images_list);
        ListAdapter images = strip.getAdapter();
        assertEquals(2, images.getCount());
        // The row for position 1 is kept before the first picture is removed, then rebound as
        // position 0: it shows the 60-wide picture, and its remove button removes that one, so
        // removal goes by the current position and not by the one the view was first bound to.
        View second = images.getView(1, null, strip);
        images.getView(0, null, strip).findViewById(R.id.imageView2).performClick();
        assertEquals(1, images.getCount());
        View rebound = images.getView(0, second, strip);
        assertEquals(60, ((BitmapDrawable) ((ImageView) rebound.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        rebound.findViewById(R.id.imageView2).performClick();
        assertEquals(0, images.getCount());
    }

    @Test
    public void theFormWantsADescriptionAndAnIssueTypeBeforeSending() throws Exception {
        signIn("ST101");
        ParentSupportActivity form = form();
        EditText description = form.findViewById(R.id.et_desc);
        Spinner types = form.findViewById(R.id.spinner);
        select(types, 1);
        // With a type chosen but no description, the field gets the error; with a description but
        // the prompt chosen, a toast asks for a type. settle then idles half a second to confirm
        // neither attempt posted a ticket.
        form.findViewById(R.id.submit).performClick();
        assertEquals("Description Cannot be Empty", description.getError().toString());
        select(types, 0);
        description.setText("The bus driver skips our stop.");
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please Select type of issue", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("raise-support-ticket.php").isEmpty());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns each item into its text, and a null item into "null".
     */
    private static List<String> items(android.widget.SpinnerAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }
}
