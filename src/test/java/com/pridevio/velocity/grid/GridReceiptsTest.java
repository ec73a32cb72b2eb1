/*
 * Tests how the grid handles transaction ids left in Users.mer_txns when it starts. The ids are
 * stored as one bracketed, comma-separated string. The grid asks the server about each id, shows a
 * receipt dialog for a paid one, and rewrites the string to keep only the ids still pending. The
 * receipt's download button fetches the invoice PDF into the external cache and opens it with a
 * view intent through the app's file provider. Tests check the dialog texts, the rewritten string
 * and the requests the test server recorded.
 */
package com.pridevio.velocity.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.pridevio.velocity.Fees_Act;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.fees.FeesTest;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pending payments (Users.mer_txns) checked at the grid's start: receipts, their PDF, dropped and kept ids. */
public class GridReceiptsTest extends GridScreens {

    /**
     * The ids are stored before the grid is built, because the check runs while the grid starts.
     */
    private GridActivity gridWithPending(String ids) throws Exception {
        signIn("ST101");
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("mer_txns", ids).commit();
        return startGrid();
    }

    /**
     * Null when the key was never written, and an empty string once every id has been dropped.
     */
    private String pending() {
        return app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", null);
    }

    @Test
    public void paidPaymentShowsItsReceiptAndDownloadOpensThePdf() throws Exception {
        GridActivity grid = gridWithPending("[MT1001, MT1002, MT1003]");
        Dialog receipt = dialogWith(R.id.btnDownload);
        // The amount is filled in only after the invoice details arrive, so non-empty text shows
        // the receipt is complete.
        assertTrue(idleUntil(() -> text(receipt, R.id.TvAmount).length() > 0));
        assertEquals("\u20b91500.00", text(receipt, R.id.TvAmount));
        assertEquals("04/05/2024", text(receipt, R.id.date));
        assertEquals("02:05 PM", text(receipt, R.id.time));
        assertEquals("ATOM778899", text(receipt, R.id.tvTransId));
        assertEquals("paid and removed ids dropped, the pending one kept", "[MT1003]", pending());

        // Download saves the PDF under Velocity Parent/Invoices, named by the transaction id. It
        // then starts a view intent whose URI comes from the file provider, not a plain file path.
        receipt.findViewById(R.id.btnDownload).performClick();
        Intent view = next(grid);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.pridevio.velocity.GenericFileProvider", view.getData().getAuthority());
        File pdf = new File(app.getExternalCacheDir(), "Velocity Parent/Invoices/ATOM778899.pdf");
        // The saved file's bytes contain what the server served for that receipt name, and the
        // server logged the GET for it.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).contains("receipt_INV501.pdf"));
        assertTrue(server.requests.contains("GET /files/receipt_INV501.pdf"));
        // No progress dialog is left showing once the download succeeds.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        receipt.findViewById(R.id.tvClose).performClick();
        assertFalse(receipt.isShowing());
    }

    @Test
    public void paymentMadeInTheFeeListShowsTheReceiptOfItsInvoiceOnTheGrid() throws Exception {
        signIn("ST101");
        Fees_Act fees = Robolectric.buildActivity(Fees_Act.class).setup().get();
        ListView list = fees.findViewById(R.id.fees_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // Paying the first row stores a pending id while the gateway is open. That value is
        // captured before pay completes, and the invoice id Fees_Act hands on is read from its
        // next started intent.
        FeesTest.row(list, 0).findViewById(R.id.paynow).performClick();
        assertTrue(idleUntil(() -> shadowOf(fees).peekNextStartedActivityForResult() != null));
        String ids = pending();
        FeesTest.pay(fees, true);
        assertTrue(idleUntil(() -> shadowOf(fees).peekNextStartedActivity() != null));
        String invoiceId = shadowOf(fees).getNextStartedActivity().getStringExtra("invoice_id");

        // the id Fees_Act kept while the gateway was open, as an app closed before the server's answer leaves it
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("mer_txns", ids).commit();
        startGrid();
        Dialog receipt = dialogWith(R.id.btnDownload);
        assertTrue(idleUntil(() -> text(receipt, R.id.TvAmount).length() > 0));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("getInvoiceDetails.php") && r.contains("\"invoice_id\":\"" + invoiceId + "\"")));
        // The date shown is today's, because the payment was just made, and the transaction id is
        // the one stored on the server's invoice row.
        assertEquals("\u20b96000", text(receipt, R.id.TvAmount));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(receipt, R.id.date));
        assertEquals(server.first("fee_invoices", "invoice_id", invoiceId).get("transaction_id").getAsString(), text(receipt, R.id.tvTransId));
        // With its only id paid, the string is emptied.
        assertEquals("", pending());
    }

    @Test
    public void failedDownloadTakesItsProgressDialogDown() throws Exception {
        gridWithPending("[MT1001]");
        Dialog receipt = dialogWith(R.id.btnDownload);
        assertTrue(idleUntil(() -> text(receipt, R.id.TvAmount).length() > 0));
        assertEquals("", pending());
        // Stopping the server makes the download fail. The progress dialog must still be dismissed
        // and a toast shown. The server is started again at the end for later tests.
        server.stop();
        receipt.findViewById(R.id.btnDownload).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(idleUntil(() -> !progress.isShowing()));
        assertEquals("Unable to download the file", ShadowToast.getTextOfLatestToast());
        server.start(0);
    }

    @Test
    public void paidPaymentWithoutInvoiceShowsTheReceiptWithoutAskingForOne() throws Exception {
        gridWithPending("[MT1004]");
        Dialog receipt = dialogWith(R.id.btnDownload);
        // The receipt for a paid id with no invoice shows an empty amount. drainTasks runs any
        // queued work before checking that no getInvoiceDetails request was made.
        assertEquals("", text(receipt, R.id.TvAmount));
        assertEquals("", pending());
        drainTasks();
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("getInvoiceDetails.php")));
    }
}
