/*
 * Tests Fees_Act, the fee list, along with paying a fee and the receipt screen. It also holds the
 * helpers pay, row and text that the other fee test classes import. A pay control starts
 * PayActivity for a result. pay takes that intent, builds the gateway activity with the chosen
 * answer, and feeds its result code and intent back to the screen through receiveResult. The
 * "mer_txns" preference in "Users" holds a bracketed list of mer_txn values. The tests check that
 * a value is added when a payment starts and cleared after a paid answer, and that an unpaid
 * answer leaves the list untouched, including older entries. The receipt tests open
 * FeeReceiptActivity with an "invoice_id" extra.
 */
package com.pridevio.velocity.fees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.google.gson.JsonObject;
import com.pridevio.velocity.Fees_Act;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.activities.FeeReceiptActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The fee list (Fees_Act), paying a fee through the gateway stand-in, and the receipt. */
public class FeesTest extends ServerTest {

    /** Hands the started gateway request to the gateway stand-in and its answer back, as the system does. */
    public static void pay(Activity activity, boolean paid) throws Exception {
        // In the usual case the screen that started the payment is also the one that receives the
        // answer.
        pay(activity, activity, paid);
    }

    /** The same, the answer going to the screen that the system made anew for it (after its process ended). */
    public static void pay(Activity activity, Activity answered, boolean paid) throws Exception {
        // The gateway is started asynchronously after the tap, so this waits for the request to be
        // queued.
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Taking the intent from the plain started-activity queue as well keeps it from appearing
        // in later getNextStartedActivity checks, such as the receipt or reload assertions.
        assertEquals(started.intent, shadowOf(activity).getNextStartedActivity());
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        // Sets the answer the gateway gives. The finally block puts the flag back to false, so a
        // later payment never inherits a paid answer.
        PayActivity.answerPaidForTest(paid);
        try {
            // Only create() is run, which is enough for the gateway to set the result code and
            // intent read on the next line.
            PayActivity gateway = Robolectric.buildActivity(PayActivity.class, started.intent).create().get();
            // The result goes to answered, which may be a different, recreated screen from the one
            // that started the request.
            shadowOf(answered).receiveResult(started.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        } finally {
            PayActivity.answerPaidForTest(false);
        }
    }

    /**
     * Asks the adapter for a new view with no recycled view, so any position can be read or
     * clicked without laying out the list. The clicks reach the listeners the adapter attaches.
     */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if parent
     * has no such id.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Fees_Act openFees(String student) throws Exception {
        signIn(student);
        return Robolectric.buildActivity(Fees_Act.class).setup().get();
    }

    /**
     * Matches on raw text: a request counts if it begins with the endpoint and contains the exact
     * JSON pair "academic_year":"<year>".
     */
    private long requestsFor(String endpoint, String year) {
        return server.requests.stream().filter(r -> r.startsWith(endpoint) && r.contains("\"academic_year\":\"" + year + "\"")).count();
    }

    /**
     * Returns the server's own row object, so a test can edit it before the app loads, as
     * aPaidDiscountedFeeHasNoDuesToPay does.
     */
    private JsonObject feeRow(String id) {
        return server.first("fee_rows", "fee_dts_id", id);
    }

    @Test
    public void feeListShowsTheNextYearOnceTheFirstIsPaid() throws Exception {
        Fees_Act fees = openFees("ST101");
        ListView list = fees.findViewById(R.id.fees_list);
        // Waits for all three rows and the first row's total, so the assertions below never read a
        // half-filled list. The spinner's selection and a single year-"8" request are then checked
        // against what the screen chose to show.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && text(row(list, 0), R.id.term).equals("Tuition Fee/ Term 1")
                && text(row(list, 0), R.id.total_amount).equals("\u20B9 6000")));
        assertEquals("2021-2022", ((Spinner) fees.findViewById(R.id.academic_year)).getSelectedItem());
        assertEquals(1, requestsFor("get-fee-details.php", "8"));

        // An unpaid fee with no discount shows its pay button, a red due date and its whole 6000
        // as pending, with the discount offer hidden.
        View due = row(list, 0);
        assertEquals("UNPAID", text(due, R.id.status));
        assertEquals("\u20B9 6000", text(due, R.id.pendingFee));
        assertEquals("Due Date : 15-06-2021", text(due, R.id.due_date));
        assertEquals(Color.RED, ((TextView) due.findViewById(R.id.due_date)).getCurrentTextColor());
        assertEquals(View.VISIBLE, due.findViewById(R.id.paynow).getVisibility());
        assertEquals(View.GONE, due.findViewById(R.id.tvPay_Discount).getVisibility());

        // A discounted fee swaps the pay button for the offer. It shows the 300 discount and 5700
        // pending.
        View discounted = row(list, 1);
        assertEquals("PAY NOW and Get 5% DISCOUNT", text(discounted, R.id.tvPay_Discount));
        assertEquals(View.VISIBLE, discounted.findViewById(R.id.tvPay_Discount).getVisibility());
        assertEquals(View.GONE, discounted.findViewById(R.id.paynow).getVisibility());
        assertEquals("\u20B9 300", text(discounted, R.id.disAmount));
        assertEquals("\u20B9 5700", text(discounted, R.id.pendingFee));

        View paid = row(list, 2);
        assertEquals("PAID", text(paid, R.id.status));
        assertEquals("\u20B9 2000", text(paid, R.id.amount));
        assertEquals(View.GONE, paid.findViewById(R.id.paynow).getVisibility());

        // The terms link opens a dialog whose text is checked, and accept closes it.
        due.findViewById(R.id.tandc).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(text(terms.findViewById(android.R.id.content), R.id.descc).startsWith("1.Velocity Public School"));
        terms.findViewById(R.id.accept).performClick();
        assertFalse(terms.isShowing());
    }

    @Test
    public void emptyFirstYearMovesOnAndNoFeesSaysNoData() throws Exception {
        // ST102 ends with one row that owes 1500 of 2500, after one request for year "8".
        Fees_Act fees = openFees("ST102");
        ListView list = fees.findViewById(R.id.fees_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("\u20B9 2500", text(row(list, 0), R.id.amount));
        assertEquals("\u20B9 1500", text(row(list, 0), R.id.pendingFee));
        assertEquals(1, requestsFor("get-fee-details.php", "8"));

        // The request log builds up within a test. The ST102 load made one year-"8" request and
        // ST103 makes the second, so the count reaches 2 before "No Data Found!".
        app.deleteDatabase("SchoolParent");
        openFees("ST103");
        assertTrue(idleUntil(() -> requestsFor("get-fee-details.php", "8") == 2 && "No Data Found!".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void unpaidAnswerLeavesTheFeeDueAndKeepsOtherPendingIds() throws Exception {
        // Seeding "[OLD1]" shows that a failed payment removes nothing from the pending list.
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("mer_txns", "[OLD1]").commit();
        Fees_Act fees = openFees("ST101");
        ListView list = fees.findViewById(R.id.fees_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        row(list, 0).findViewById(R.id.paynow).performClick();
        pay(fees, false);

        // Request TXN5 carries fee 801 and its amount 6000, matching the due row that was tapped.
        JsonObject request = server.first("fee_payment_requests", "transaction_id", "TXN5");
        assertEquals("801", request.get("fee_dts_id").getAsString());
        assertEquals("6000", request.get("amounts").getAsString());
        assertTrue(idleUntil(() -> "Transaction failed / Cancelled by You".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("failed", request.get("payment_status").getAsString());
        assertEquals(6000, feeRow("801").get("balance").getAsInt());
        // No invoice is added after the unpaid answer. Fee 801 keeps its 6000 balance, and the
        // screen restarts itself and finishes.
        assertEquals(5, server.table("fee_invoices").size());
        assertEquals("[OLD1]", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", ""));
        assertEquals(Fees_Act.class.getName(), shadowOf(fees).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fees.isFinishing());
    }

    @Test
    public void paidAnswerSettlesTheDiscountedFeeAndOpensTheReceipt() throws Exception {
        Fees_Act fees = openFees("ST101");
        ListView list = fees.findViewById(R.id.fees_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // Paying through the discount offer on row 1 records the request's mer_txn in "mer_txns"
        // before any answer comes back.
        row(list, 1).findViewById(R.id.tvPay_Discount).performClick();
        assertTrue(idleUntil(() -> shadowOf(fees).peekNextStartedActivityForResult() != null));
        String merTxn = server.first("fee_payment_requests", "transaction_id", "TXN5").get("mer_txn").getAsString();
        assertEquals("[" + merTxn + "]", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", ""));
        pay(fees, true);

        assertTrue(idleUntil(() -> shadowOf(fees).peekNextStartedActivity() != null));
        Intent receipt = shadowOf(fees).getNextStartedActivity();
        assertEquals(FeeReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt opens for invoice 1006, whose total of 5700 is the discounted pending amount
        // the row showed, not the undiscounted fee.
        assertEquals("1006", receipt.getStringExtra("invoice_id"));
        assertEquals(0, feeRow("802").get("balance").getAsInt());
        JsonObject invoice = server.first("fee_invoices", "invoice_id", "1006");
        assertEquals(5700, invoice.get("total_amount").getAsInt());
        // With the default "x", this assertion fails if the key has been removed rather than set
        // to an empty string.
        assertEquals("", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", "x"));
    }

    @Test
    public void aPaidDiscountedFeeHasNoDuesToPay() throws Exception {
        // Zeroing fee 802 on the server before the screen loads makes row 1 show PAID, so tapping
        // its offer gives the no-dues toast.
        feeRow("802").addProperty("balance", 0);
        Fees_Act fees = openFees("ST101");
        ListView list = fees.findViewById(R.id.fees_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        View paid = row(list, 1);
        assertEquals("PAID", text(paid, R.id.status));
        paid.findViewById(R.id.tvPay_Discount).performClick();
        assertEquals("You don't have any  dues", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidAnswerToAScreenMadeAnewAfterItsProcessEndedSettlesTheFee() throws Exception {
        signIn("ST101");
        ActivityController<Fees_Act> before = Robolectric.buildActivity(Fees_Act.class).setup();
        ListView list = before.get().findViewById(R.id.fees_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        row(list, 0).findViewById(R.id.paynow).performClick();
        assertTrue(idleUntil(() -> shadowOf(before.get()).peekNextStartedActivityForResult() != null));
        Bundle state = new Bundle();
        // The same background-and-recreate sequence as in FeeActivityNewTest: the recreated screen
        // still settles fee 801, opens the receipt and clears "mer_txns".
        before.pause().saveInstanceState(state).stop();
        Fees_Act fees = Robolectric.buildActivity(Fees_Act.class).setup(state).get();
        pay(before.get(), fees, true);

        assertTrue(idleUntil(() -> shadowOf(fees).peekNextStartedActivity() != null));
        assertEquals(FeeReceiptActivity.class.getName(), shadowOf(fees).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, feeRow("801").get("balance").getAsInt());
        assertEquals("", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", "x"));
    }

    private FeeReceiptActivity openReceipt(String invoiceId) {
        return Robolectric.buildActivity(FeeReceiptActivity.class,
                new Intent(app, FeeReceiptActivity.class).putExtra("invoice_id", invoiceId)).setup().get();
    }

    @Test
    public void receiptShowsTheInvoiceAndOpensItsDownloadedPdf() throws Exception {
        signIn("ST101");
        FeeReceiptActivity receipt = openReceipt("1001");
        View screen = receipt.getWindow().getDecorView();
        // The amount is the last field to wait on, and the date, time, mode and transaction id are
        // read after it.
        assertTrue(idleUntil(() -> text(screen, R.id.TvAmount).equals("\u20b95000")));
        assertEquals("10/06/2020", text(screen, R.id.date));
        assertEquals("02:05 PM", text(screen, R.id.time));
        assertEquals("ONLINE", text(screen, R.id.tvMode));
        assertEquals("ATOM70001", text(screen, R.id.tvTransId));

        receipt.findViewById(R.id.btnDownload).performClick();
        assertTrue(idleUntil(() -> shadowOf(receipt).peekNextStartedActivity() != null));
        Intent view = shadowOf(receipt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.pridevio.velocity.GenericFileProvider", view.getData().getAuthority());
        File pdf = new File(app.getExternalCacheDir(), "Velocity Parent/Invoices/1001.pdf");
        // ISO_8859_1 maps each byte to one char, so the "%PDF" header check works on binary file
        // content.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertTrue(server.requests.contains("GET /files/receipt_1001.pdf"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void receiptOfACashPaymentAnUnknownInvoiceAndAFailedDownload() throws Exception {
        signIn("ST101");
        // A cash receipt shows mode CASH and an empty transaction id.
        FeeReceiptActivity cash = openReceipt("1002");
        assertTrue(idleUntil(() -> text(cash.getWindow().getDecorView(), R.id.tvMode).equals("CASH")));
        assertEquals("", text(cash.getWindow().getDecorView(), R.id.tvTransId));

        // An unknown invoice shows "Receipt not found" and hides the download button.
        FeeReceiptActivity unknown = openReceipt("9999");
        assertTrue(idleUntil(() -> "Receipt not found".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, unknown.findViewById(R.id.btnDownload).getVisibility());

        // The server is stopped after the cash receipt has loaded, so the download fails. Its
        // dialog then closes with a toast and no viewer is started.
        server.stop();
        cash.findViewById(R.id.btnDownload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(idleUntil(() -> !progress.isShowing()));
        assertEquals("Unable to download the file", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(cash).getNextStartedActivity());
        server.start(0);
    }
}
