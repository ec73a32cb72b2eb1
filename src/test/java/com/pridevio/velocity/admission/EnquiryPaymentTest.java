/*
 * Pays the enquiry fee of enquiry 2 through Payment_Activity and the PayActivity gateway screen,
 * then checks what the app sends to the server and shows. pay() builds the payment screen and
 * captures the gateway intent it starts for a result. It then runs PayActivity on that intent and
 * feeds its result code and intent back into the payment screen, which posts the response as the
 * second server request. PayActivity.answerPaidForTest sets whether the gateway answers paid. It
 * is reset to unpaid after every test, since it is set on the class and would carry into the next
 * test.
 */
package com.pridevio.velocity.admission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.atom.mobilepaymentsdk.PayActivity;
import com.google.gson.JsonObject;
import com.pridevio.velocity.ParentLogin;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.activities.Payment_Activity;
import com.pridevio.velocity.server.SchoolServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The enquiry fee: the payment request, the gateway stand-in and the response to the stand-in. */
public class EnquiryPaymentTest extends ServerTest {

    @After
    public void gatewayAnswersUnpaid() {
        PayActivity.answerPaidForTest(false);
    }

    /** Pays the due fee of enquiry 2 through the gateway stand-in and hands its answer back. */
    private Payment_Activity pay() throws Exception {
        // Removing enquiry_fee from a deep copy leaves the server's record intact; the gateway
        // call below still carries amt 500.
        JsonObject gateway = server.first("admission_gateways", "school_id", "SC1634").deepCopy();
        gateway.remove("enquiry_fee");
        Payment_Activity screen = Robolectric.buildActivity(Payment_Activity.class, new Intent()
                .putExtra("gateway_details", gateway.toString()).putExtra("enquiry_id", "2")
                .putExtra("enquiry_number", "ENQ-SC1634-2")).setup().get();
        assertEquals("Enquiry Number : ENQ-SC1634-2", ((TextView) screen.findViewById(R.id.enquiry_id)).getText().toString());
        screen.findViewById(R.id.pay_start).performClick();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult gatewayCall = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), gatewayCall.intent.getComponent().getClassName());
        assertEquals("500", gatewayCall.intent.getStringExtra("amt"));
        // Clearing the queue stops the gateway call from being read later as the start of the
        // login screen.
        shadowOf(screen).clearNextStartedActivities();

        PayActivity gatewayScreen = Robolectric.buildActivity(PayActivity.class, gatewayCall.intent).setup().get();
        // Robolectric does not pass a result between activities it built separately, so the
        // gateway's result code and intent are handed to the payment screen by hand.
        shadowOf(screen).receiveResult(gatewayCall.intent, shadowOf(gatewayScreen).getResultCode(),
                shadowOf(gatewayScreen).getResultIntent());
        // The gateway's answer is posted as the second request, to
        // enquiry-payment-response-service.php.
        assertTrue(idleUntil(() -> server.requests.size() == 2));
        assertTrue(server.requests.get(1).startsWith("enquiry-payment-response-service.php"));
        return screen;
    }

    /**
     * Joins the payment record's status with the enquiry's payment_status, giving "failed due"
     * after an unpaid answer and "paid paid" after a paid one.
     */
    private String state() {
        return SchoolServer.text(server.first("enquiry_payments", "enquiry_id", "2"), "status") + " "
                + SchoolServer.text(server.first("enquiries", "id", "2"), "payment_status");
    }

    @Test
    public void anUnpaidAnswerLeavesTheFeeDue() throws Exception {
        pay();
        assertTrue(idleUntil(() -> "Payment Cancelled or Failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("failed due", state());
    }

    @Test
    public void aPaidAnswerSubmitsTheApplicationThenTheLogin() throws Exception {
        PayActivity.answerPaidForTest(true);
        Payment_Activity screen = pay();
        // A paid answer shows an AlertDialog, and its positive button then starts ParentLogin.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your Application Submitted", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("paid paid", state());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(ParentLogin.class.getName(), login.getComponent().getClassName());
    }
}
