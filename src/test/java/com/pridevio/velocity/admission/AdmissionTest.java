/*
 * Walks the admission enquiry flow against the test server. A branch and a mobile number get an
 * OTP, and the OTP is read from the server's enquiry_otps record and submitted. A mobile with no
 * earlier enquiries then reaches a blank AdmissionFormActivity, and one with earlier enquiries
 * reaches StudentsActivity, whose rows open either their form or Payment_Activity. The helpers
 * chain in order: otpSentTo, then submitOtp, with nextStarted for starts that happen later. Form
 * tests build AdmissionFormActivity directly from school, mobile and enquiry_id extras, and an
 * empty enquiry_id marks a new enquiry.
 */
package com.pridevio.velocity.admission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.activities.AdmissionFormActivity;
import com.pridevio.velocity.activities.New_AdmissionActivity;
import com.pridevio.velocity.activities.Payment_Activity;
import com.pridevio.velocity.activities.StudentsActivity;
import com.pridevio.velocity.server.SchoolServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The enquiry by mobile, the earlier enquiries and the admission form against the stand-in. */
public class AdmissionTest extends ServerTest {

    /**
     * Sets the text directly without key events, so the screen only sees the final value.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the field's error as a String, or null when none is set, so assertions can compare
     * it with literal messages.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The enquiry screen at the branch "Attapur" (SC1634) with the OTP sent to the mobile. */
    private New_AdmissionActivity otpSentTo(String mobile) throws Exception {
        New_AdmissionActivity screen = Robolectric.buildActivity(New_AdmissionActivity.class).setup().get();
        // Branch position 1 is SC1634 and position 2 is SC1639; with no branch picked, the screen
        // toasts Select Branch.
        select(screen.findViewById(R.id.spinner_branch), 1);
        type(screen, R.id.mobilenumber, mobile);
        TextView button = screen.findViewById(R.id.submit_otp);
        button.performClick();
        // The button text turns to Submit once the OTP request succeeds, and the same button then
        // submits the OTP.
        assertTrue(idleUntil(() -> button.getText().toString().equals("Submit")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.enter_otp).getVisibility());
        return screen;
    }

    private Intent submitOtp(New_AdmissionActivity screen, String mobile) {
        // Reads the OTP the server stored for this mobile, so the test never has to know the code
        // in advance.
        JsonObject sent = server.first("enquiry_otps", "mobile", mobile);
        type(screen, R.id.enter_otp, SchoolServer.text(sent, "otp"));
        screen.findViewById(R.id.submit_otp).performClick();
        // The started activity is read at once without waiting, so the OTP check and the start it
        // triggers must both happen within the click.
        return shadowOf(screen).getNextStartedActivity();
    }

    private Intent nextStarted(Activity screen) throws Exception {
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aMobileWithoutEnquiriesOpensANewForm() throws Exception {
        New_AdmissionActivity screen = otpSentTo("9876500099");
        // Request 0 looks up earlier enquiries for this mobile at the chosen school.
        assertEquals("getEnquiriesbyMobile.php {\"mobile\":\"9876500099\",\"school_id\":\"SC1634\"}", server.requests.get(0));
        Intent form = submitOtp(screen, "9876500099");
        assertEquals(AdmissionFormActivity.class.getName(), form.getComponent().getClassName());
        // The extras are joined with spaces, so the trailing space shows enquiry_id is an empty
        // string; a null would have printed as "null".
        assertEquals("SC1634 9876500099 ", form.getStringExtra("school_id") + " " + form.getStringExtra("father_mobile")
                + " " + form.getStringExtra("enquiry_id"));
    }

    @Test
    public void theFormsChecksAndAWrongOtp() throws Exception {
        New_AdmissionActivity screen = Robolectric.buildActivity(New_AdmissionActivity.class).setup().get();
        View button = screen.findViewById(R.id.submit_otp);
        button.performClick();
        // Checks run in order and send nothing: first the branch, then an empty mobile, then fewer
        // than 10 digits.
        assertEquals("Select Branch", ShadowToast.getTextOfLatestToast());
        select(screen.findViewById(R.id.spinner_branch), 2);
        button.performClick();
        assertEquals("Cannot be Empty", error(screen, R.id.mobilenumber));
        type(screen, R.id.mobilenumber, "98765");
        button.performClick();
        assertEquals("Cannot be lessthan 10", error(screen, R.id.mobilenumber));
        assertTrue(server.requests.isEmpty());
        // a refused request leaves the number to send again
        server.first("schools", "school_id", "SC1639").addProperty("active", false);
        type(screen, R.id.mobilenumber, "9876500011");
        button.performClick();
        // A refusal changes nothing visible, so there is no condition to wait for; the pending
        // tasks are run instead.
        drainTasks();
        assertEquals("Send OTP", ((TextView) button).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.enter_otp).getVisibility());
        assertTrue(screen.findViewById(R.id.spinner_branch).isEnabled());

        // A new screen is built, so the second attempt at SC1634 starts from a clean state.
        screen = otpSentTo("9876500011");
        // Submitting 0000 gives the InValid OTP toast and starts no activity.
        type(screen, R.id.enter_otp, "0000");
        screen.findViewById(R.id.submit_otp).performClick();
        assertEquals("InValid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void earlierEnquiriesOpenTheirFormOrTheirPayment() throws Exception {
        Intent list = submitOtp(otpSentTo("9876500011"), "9876500011");
        assertEquals(StudentsActivity.class.getName(), list.getComponent().getClassName());
        StudentsActivity screen = Robolectric.buildActivity(StudentsActivity.class, list).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recycler_student);
        // Measure and layout give the RecyclerView a size so it binds its rows; without them it
        // would have no children to read.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getChildCount());
        View paid = rows.getChildAt(0);
        assertEquals("Anaya Kapoor", ((TextView) paid.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Class 1", ((TextView) paid.findViewById(android.R.id.text2)).getText().toString());

        paid.performClick();
        Intent form = nextStarted(screen);
        assertEquals(AdmissionFormActivity.class.getName(), form.getComponent().getClassName());
        // enquiry_id travels as a string, "1" for the first row.
        assertEquals("1", form.getStringExtra("enquiry_id"));

        rows.getChildAt(1).performClick();
        Intent payment = nextStarted(screen);
        assertEquals(Payment_Activity.class.getName(), payment.getComponent().getClassName());
        assertEquals("ENQ-SC1634-2", payment.getStringExtra("enquiry_number"));
        // gateway_details travels as a JSON string in the extras and is parsed back here.
        assertEquals("197", new JSONObject(payment.getStringExtra("gateway_details")).getString("login"));
    }

    @Test
    public void aNewEnquiryIsSavedThenGoesToThePayment() throws Exception {
        AdmissionFormActivity form = Robolectric.buildActivity(AdmissionFormActivity.class, new Intent()
                .putExtra("school_id", "SC1639").putExtra("father_mobile", "9876500099").putExtra("enquiry_id", "")).setup().get();
        type(form, R.id.ward_name, "Ishaan Mehta");
        form.findViewById(R.id.submit_enquiry).performClick();
        // With only the ward name filled, submitting stops at admission_opted_for and sends no
        // request.
        assertEquals("Cannot be Empty", error(form, R.id.admission_opted_for));
        assertTrue(server.requests.isEmpty());

        type(form, R.id.admission_opted_for, "Class 2");
        type(form, R.id.father_name, "Karan Mehta");
        form.findViewById(R.id.submit_enquiry).performClick();
        // Saving runs in the background, so the test waits for the payment screen to start. The
        // server gives id 3 and the number ENQ-SC1639-3, built from the school id and the new id.
        Intent payment = nextStarted(form);
        assertEquals(Payment_Activity.class.getName(), payment.getComponent().getClassName());
        assertEquals("3 ENQ-SC1639-3", payment.getStringExtra("enquiry_id") + " " + payment.getStringExtra("enquiry_number"));
        // The stored record keeps the mobile from the intent and starts with payment_status due.
        JsonObject saved = server.first("enquiries", "id", "3");
        assertEquals("Ishaan Mehta 9876500099 due", SchoolServer.text(saved, "ward_name") + " "
                + SchoolServer.text(saved, "mobile") + " " + SchoolServer.text(saved, "payment_status"));
    }

    @Test
    public void anEarlierEnquiryIsShownAndEdited() throws Exception {
        AdmissionFormActivity form = Robolectric.buildActivity(AdmissionFormActivity.class, new Intent()
                .putExtra("school_id", "SC1634").putExtra("father_mobile", "9876500011").putExtra("enquiry_id", "1")).setup().get();
        EditText ward = form.findViewById(R.id.ward_name);
        // enquiry_id 1 makes the form fetch that enquiry and fill its fields, so the test waits
        // for the ward name to appear.
        assertTrue(idleUntil(() -> ward.getText().length() > 0));
        assertEquals("Anaya Kapoor", ward.getText().toString());
        assertEquals("Vikram Kapoor", ((EditText) form.findViewById(R.id.father_name)).getText().toString());
        type(form, R.id.admission_opted_for, "Class 2");
        form.findViewById(R.id.submit_enquiry).performClick();
        // Updating an existing enquiry finishes the form instead of starting a payment.
        assertTrue(idleUntil(form::isFinishing));
        assertEquals("Enquiry Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Class 2", SchoolServer.text(server.first("enquiries", "id", "1"), "admission_opted_for"));
    }
}
