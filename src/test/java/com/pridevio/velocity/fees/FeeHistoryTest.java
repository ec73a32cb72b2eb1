/*
 * Tests Collections_new, the fee history, both when reached from the "History" action on Fees_Act
 * and when opened directly. A history row opens a breakdown dialog, and its download button
 * fetches the invoice PDF into the external cache and opens it through the app's FileProvider
 * authority. The second test covers a student with no receipts and a download that fails because
 * the server is down.
 */
package com.pridevio.velocity.fees;

import static com.pridevio.velocity.fees.FeesTest.row;
import static com.pridevio.velocity.fees.FeesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.velocity.FeeModuleNew.Collections_new;
import com.pridevio.velocity.Fees_Act;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The fee history (Collections_new): invoices, their breakdown and their PDFs. */
public class FeeHistoryTest extends ServerTest {

    /**
     * Calls signIn first so that the history loads for that student.
     */
    private Collections_new openHistory(String student) throws Exception {
        signIn(student);
        return Robolectric.buildActivity(Collections_new.class).setup().get();
    }

    /** The action bar's "History" item: the menu's action view. */
    private static View historyAction(View view) {
        // Returns the label's parent, because that parent is the view the test clicks to open the
        // history.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals("History")) {
            return (View) view.getParent();
        }
        // Searches depth-first in child order, and the instanceof check in the loop condition
        // skips leaves. The first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = historyAction(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Returns null until the menu has been inflated, which lets idleUntil poll this search
        // until the action appears.
        return null;
    }

    @Test
    public void historyFromTheFeeMenuListsInvoicesTheirBreakdownAndPdf() throws Exception {
        signIn("ST101");
        Fees_Act fees = Robolectric.buildActivity(Fees_Act.class).setup().get();
        assertTrue(idleUntil(() -> historyAction(fees.getWindow().getDecorView()) != null));
        historyAction(fees.getWindow().getDecorView()).performClick();
        Intent next = shadowOf(fees).getNextStartedActivity();
        assertEquals(Collections_new.class.getName(), next.getComponent().getClassName());

        Collections_new history = Robolectric.buildActivity(Collections_new.class, next).setup().get();
        ListView list = history.findViewById(R.id.feeHistory);
        // Waits until all four invoices for ST101 have loaded before reading the first row.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        View row = row(list, 0);
        assertEquals("#1001", text(row, R.id.txtRecieptNo));
        assertEquals("Aarav", text(row, R.id.txtDescription));
        assertEquals("\u20B9 5000", text(row, R.id.txtAmount));

        row.performClick();
        // The wait also requires feeDetails, so that a progress dialog shown while the breakdown
        // loads is not mistaken for the breakdown.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.feeDetails) != null));
        Dialog breakdown = ShadowDialog.getLatestDialog();
        assertEquals("\u20B9 5000", text(breakdown.findViewById(android.R.id.content), R.id.txtAmount));
        View line = row(breakdown.findViewById(R.id.feeDetails), 0);
        assertEquals("Tuition Fee Term 1", text(line, R.id.txtRecieptNo));
        breakdown.findViewById(R.id.close).performClick();

        // The download saves 1001.pdf under "Velocity Parent/Invoices" with a non-zero size,
        // starts a viewer, and closes its progress dialog.
        row.findViewById(R.id.download).performClick();
        assertTrue(idleUntil(() -> shadowOf(history).peekNextStartedActivity() != null));
        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals("com.pridevio.velocity.GenericFileProvider", view.getData().getAuthority());
        assertTrue(new File(app.getExternalCacheDir(), "Velocity Parent/Invoices/1001.pdf").length() > 0);
        assertTrue(server.requests.contains("GET /files/receipt_1001"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noReceiptsSaysSoAndAFailedDownloadClosesItsDialog() throws Exception {
        Collections_new empty = openHistory("ST103");
        // ProgressDialog is a subclass of AlertDialog, so the wait skips it to reach the "No
        // Receipts Found" alert.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Receipts Found", shadowOf(none).getMessage().toString());
        // Confirming the alert finishes the screen.
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(empty::isFinishing));

        // Deletes the local database so the second student's history is built from an empty store.
        app.deleteDatabase("SchoolParent");
        Collections_new history = openHistory("ST102");
        ListView list = history.findViewById(R.id.feeHistory);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The server is stopped only after the single row has loaded, so only the PDF fetch fails.
        // The dialog then closes, a toast appears, and no viewer starts.
        server.stop();
        row(list, 0).findViewById(R.id.download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(idleUntil(() -> !progress.isShowing()));
        assertEquals("Unable to download the file", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(history).getNextStartedActivity());
        server.start(0);
    }
}
