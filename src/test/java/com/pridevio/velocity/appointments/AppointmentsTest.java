/*
 * Covers the appointment screen for student ST101: the rows it lists, booking a free slot, and
 * cancelling or completing a pending appointment through the row menu and its dialogs. open()
 * signs in, builds the screen and waits for the list adapter. It sets the screen and list fields
 * that row(), menuDialog() and the tests share, so each test must call it first. Each successful
 * change relaunches AppointmentActivity, which relaunched() checks, and appointment() reads the
 * server's records back to confirm what was stored.
 */
package com.pridevio.velocity.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.AppointmentModuleNew.AppointmentActivity;
import com.pridevio.velocity.AppointmentModuleNew.AppointmentAdapter;
import com.pridevio.velocity.server.SchoolServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The APPOINTMENTS screen: my appointments, booking one, cancelling and completing. */
public class AppointmentsTest extends ServerTest {
    /**
     * Set by open(); null until it runs.
     */
    private AppointmentActivity screen;
    private RecyclerView list;

    /** Signs ST101 in and opens the screen with its appointments loaded. */
    private void open() throws Exception {
        signIn("ST101");
        screen = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        list = screen.findViewById(R.id.appointment_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
    }

    /**
     * Measures the list at exactly 480 by 4000 and lays it out so that rows get bound, then
     * returns the item view at that adapter position. findViewHolderForAdapterPosition gives null
     * for a row that was not laid out, so a position beyond the 4000-pixel height would end in a
     * NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * First server appointment whose employee_appointment_id matches; A1 is the pending one and A2
     * the completed one.
     */
    private JsonObject appointment(String id) {
        return server.first("appointments", "employee_appointment_id", id);
    }

    /**
     * Waits until the most recent toast shows exactly this text.
     */
    private void toast(String text) throws Exception {
        assertTrue(idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The relaunch every successful call makes, with both its flags. */
    private void relaunched() throws Exception {
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
        // Flags are compared exactly, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    /** Picks the pending row's menu item and fills the dialog it opens. */
    private Dialog menuDialog(int item) {
        // Row 0 is the pending appointment, the only row whose more icon is shown.
        row(list, 0).findViewById(R.id.image_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with the item found by id, which opens the dialog
        // for that action.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void myAppointmentsInRows() throws Exception {
        open();
        // Three rows in server order: pending, completed, cancelled.
        assertEquals(3, list.getAdapter().getItemCount());
        View pending = row(list, 0);
        assertEquals("Kavita Iyer", text(pending, R.id.tv_empName));
        assertEquals("20 May 2030 - 10:00 AM", text(pending, R.id.tv_date));
        // Each status text starts with a space.
        assertEquals(" Pending", text(pending, R.id.tv_status));
        assertEquals("Maths progress", text(pending, R.id.tv_Agenda));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.image_more).getVisibility());
        assertEquals(" Completed", text(row(list, 1), R.id.tv_status));
        View cancelled = row(list, 2);
        assertEquals(" Cancelled", text(cancelled, R.id.tv_status));
        assertEquals("Out of town", text(cancelled, R.id.tv_comments));
        // A cancelled row shows its cancel comment and hides the menu icon.
        assertEquals(View.GONE, cancelled.findViewById(R.id.image_more).getVisibility());
    }

    @Test
    public void rowRecycledFromACompletedOneTakesNoFeedbackAndAnUnparsedDateShowsAsReceived() throws Exception {
        // slot_date is changed on the server before opening, so the screen gets a date it cannot
        // parse and shows it as received.
        server.first("employee_slots", "slot_id", "S1").addProperty("slot_date", "to be fixed");
        open();
        AppointmentAdapter adapter = (AppointmentAdapter) list.getAdapter();
        // One holder is bound first to completed row 1, which takes a feedback click listener,
        // then rebound to pending row 0, which must clear that listener.
        AppointmentAdapter.AppointmentViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);
        assertTrue(holder.itemView.hasOnClickListeners());
        adapter.onBindViewHolder(holder, 0);
        assertFalse(holder.itemView.hasOnClickListeners());
        // The text is the raw slot_date, a dash, then the slot time.
        assertEquals("to be fixed - 10:00 AM", holder.dateText.getText().toString());
    }

    @Test
    public void bookAFreeSlotOfAnEmployee() throws Exception {
        open();
        ((EditText) screen.findViewById(R.id.appointment_date)).setText("2030-05-20");
        screen.findViewById(R.id.find_employees).performClick();
        Spinner employees = screen.findViewById(R.id.employee_spinner);
        assertTrue(idleUntil(() -> employees.getAdapter() != null));
        assertEquals(1, employees.getAdapter().getCount());
        assertEquals("Kavita Iyer (Class Teacher)", employees.getAdapter().getItem(0));
        RecyclerView slots = screen.findViewById(R.id.slot_list);
        assertTrue(idleUntil(() -> slots.getAdapter() != null));
        assertEquals(2, slots.getAdapter().getItemCount());

        // Slot 0 is closed, so clicking it only toasts, and saving with no slot picked is refused.
        row(slots, 0).findViewById(R.id.tv_time).performClick();
        toast("Slot Closed");
        screen.findViewById(R.id.save_appointment).performClick();
        toast("Please select a Slot");

        TextView free = row(slots, 1).findViewById(R.id.tv_time);
        assertEquals("10:30 AM", free.getText().toString());
        // a row view recycled from the closed slot shows the free one white, and green once it is picked
        RecyclerView.ViewHolder recycled = slots.getAdapter().onCreateViewHolder(slots, 0);
        TextView time = recycled.itemView.findViewById(R.id.tv_time);
        // Binding the closed slot and then the free one on the same holder shows that the free
        // slot resets the background rather than keeping the closed slot's.
        slots.getAdapter().onBindViewHolder(recycled, 0);
        slots.getAdapter().onBindViewHolder(recycled, 1);
        assertEquals(app.getColor(R.color.white), ((ColorDrawable) time.getBackground()).getColor());
        free.performClick();
        // The main looper is idled so that work posted by the click runs before the holder is
        // rebound.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        slots.getAdapter().onBindViewHolder(recycled, 0);
        slots.getAdapter().onBindViewHolder(recycled, 1);
        assertEquals(app.getColor(R.color.green), ((ColorDrawable) time.getBackground()).getColor());
        EditText agenda = screen.findViewById(R.id.appointment_agenda);
        screen.findViewById(R.id.save_appointment).performClick();
        // The agenda is checked only once a slot is picked; the reason is also filled before the
        // final save.
        assertEquals("Please enter Agenda", agenda.getError().toString());
        agenda.setText("Homework load");
        ((EditText) screen.findViewById(R.id.appointment_reason)).setText("Too much on weekends");
        screen.findViewById(R.id.save_appointment).performClick();
        toast("Appointment Booked Successfully");
        // The booking is stored against slot S2 with student ST101 and employee E1.
        JsonObject booked = server.first("appointments", "slot_id", "S2");
        assertEquals("ST101", SchoolServer.text(booked, "student_id"));
        assertEquals("E1", SchoolServer.text(booked, "employee_id"));
        assertEquals("Homework load", SchoolServer.text(booked, "agenda"));
        // The relaunch is read without waiting, since the toast wait above has already let it
        // start.
        assertEquals(AppointmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDateWithoutFreeSlotsOffersNoEmployee() throws Exception {
        open();
        screen.findViewById(R.id.find_employees).performClick();
        // Without a date the search stops with an error on the date field.
        assertEquals("Please enter Date", ((EditText) screen.findViewById(R.id.appointment_date)).getError().toString());
        ((EditText) screen.findViewById(R.id.appointment_date)).setText("2030-04-02");
        screen.findViewById(R.id.find_employees).performClick();
        // For a date with no free slots the spinner gets an empty adapter rather than none.
        toast("No Slots Available on this Date");
        assertEquals(0, ((Spinner) screen.findViewById(R.id.employee_spinner)).getAdapter().getCount());
    }

    @Test
    public void cancelAPendingOneWithAReason() throws Exception {
        open();
        Dialog dialog = menuDialog(R.id.cancel);
        EditText reason = dialog.findViewById(R.id.feedback);
        dialog.findViewById(R.id.complete).performClick();
        // An empty reason is refused with an error on the feedback field.
        assertEquals("Please enter Reason", reason.getError().toString());
        reason.setText("Unwell");
        dialog.findViewById(R.id.complete).performClick();
        toast("Appointment Cancelled Successfully");
        relaunched();
        // Cancelling stores status 3, the reason and canceled_by parent; completing below stores
        // status 2.
        assertEquals(3, appointment("A1").get("status").getAsInt());
        assertEquals("Unwell", SchoolServer.text(appointment("A1"), "cancel_reason"));
        assertEquals("parent", SchoolServer.text(appointment("A1"), "canceled_by"));

        // The dialog is still usable, and a second cancel of the now cancelled appointment gets
        // the failure toast.
        dialog.findViewById(R.id.complete).performClick();
        toast("Failed to Cancel Appointment, Please Try Again");
    }

    @Test
    public void completeAPendingOneThenUpdateTheFeedbackOfACompletedOne() throws Exception {
        open();
        Dialog dialog = menuDialog(R.id.cmpltd);
        ((EditText) dialog.findViewById(R.id.feedback)).setText("Helpful meeting");
        dialog.findViewById(R.id.complete).performClick();
        toast("Appointment Completed Successfully");
        relaunched();
        assertEquals(2, appointment("A1").get("status").getAsInt());
        assertEquals("Helpful meeting", SchoolServer.text(appointment("A1"), "user_feed_back"));

        // Row 1 is the completed appointment A2; clicking it opens a dialog with the school's
        // feedback and a field for the parent's.
        row(list, 1).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals("Documents received", ((TextView) feedback.findViewById(R.id.school_feedback)).getText().toString());
        ((EditText) feedback.findViewById(R.id.user_feedback)).setText("Thank you");
        feedback.findViewById(R.id.submit).performClick();
        toast("Appointment Feedback updated Successfully");
        relaunched();
        assertEquals("Thank you", SchoolServer.text(appointment("A2"), "user_feed_back"));
    }
}
