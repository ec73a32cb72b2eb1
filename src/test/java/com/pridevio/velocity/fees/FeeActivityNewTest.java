/*
 * Runs FeeActivity_new under Robolectric against the test server that ServerTest provides, calling
 * signIn before each screen is built and using idleUntil to wait out asynchronous loads. The
 * helper open builds the screen and returns only once the fee plan has loaded. The helper balance
 * reads a fee's remaining amount from the server's "fee_rows" table, so payment checks rest on
 * what the app sent rather than on what it shows. Payments go through FeesTest.pay, which answers
 * the gateway request that a pay button starts. The tests cover the tabs, paid and failed
 * payments, a result resent after the server was down, and a result delivered to a recreated
 * screen.
 */
package com.pridevio.velocity.fees;

import static com.pridevio.velocity.fees.FeesTest.pay;
import static com.pridevio.velocity.fees.FeesTest.row;
import static com.pridevio.velocity.fees.FeesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pridevio.velocity.FeeModuleNew.FeeActivity_new;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FeeActivity_new, started on its own: the custom fee plan's tabs and its pay buttons through the gateway stand-in. */
public class FeeActivityNewTest extends ServerTest {

    private FeeActivity_new open(Intent intent) throws Exception {
        FeeActivity_new fees = Robolectric.buildActivity(FeeActivity_new.class, intent).setup().get();
        // Both "PAY NOW" and "PAID" begin with "PA", so this wait passes once the mobile fee has
        // been drawn, whichever state it is in.
        assertTrue(idleUntil(() -> text(fees.getWindow().getDecorView(), R.id.MobilePay).startsWith("PA")));
        return fees;
    }

    /**
     * Takes the first "fee_rows" entry whose fee_dts_id matches and reads its "balance" as an int.
     */
    private int balance(String feeId) {
        return server.first("fee_rows", "fee_dts_id", feeId).get("balance").getAsInt();
    }

    @Test
    public void tabsShowThePlanAndTheMobileFeeIsPaidThroughTheGateway() throws Exception {
        signIn("ST101");
        FeeActivity_new fees = open(new Intent(app, FeeActivity_new.class));
        View screen = fees.getWindow().getDecorView();
        assertEquals("Mobile App Usage - (30/06/2020) ", text(screen, R.id.tvMobileAppUsage));
        assertEquals("500", text(screen, R.id.tvBalanceValue));
        assertEquals("PAY NOW", text(screen, R.id.MobilePay));
        assertEquals("Bus Fee Full Payment", text(screen, R.id.tvMonthlyFeeHead));
        assertEquals("3000", text(screen, R.id.tvMonthlyBalanceValue));

        // Each tab makes its own list visible: tvMonthly shows fees_list and tvTermwise shows
        // fees_term_list.
        fees.findViewById(R.id.tvMonthly).performClick();
        ListView monthly = fees.findViewById(R.id.fees_list);
        assertEquals(View.VISIBLE, monthly.getVisibility());
        assertEquals("Bus Fee", text(row(monthly, 0), R.id.term));
        assertEquals("\u20B9 3000", text(row(monthly, 0), R.id.balance));
        assertEquals("UNPAID", text(row(monthly, 0), R.id.status));
        fees.findViewById(R.id.tvTermwise).performClick();
        ListView termwise = fees.findViewById(R.id.fees_term_list);
        assertEquals(View.VISIBLE, termwise.getVisibility());
        assertEquals("Exam Fee", text(row(termwise, 0), R.id.term));
        assertEquals("\u20B9 800", text(row(termwise, 0), R.id.balance));

        // A paid answer for the mobile fee brings fee 901 to 0 and records invoice 1006 with the
        // full 500 that the one-time tab showed.
        fees.findViewById(R.id.MobilePay).performClick();
        pay(fees, true);
        assertTrue(idleUntil(() -> "Payment made successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, balance("901"));
        assertEquals(500, server.first("fee_invoices", "invoice_id", "1006").get("total_amount").getAsInt());
        // After paying, the screen starts a fresh FeeActivity_new, and that new screen shows the
        // fee as PAID.
        Intent again = shadowOf(fees).getNextStartedActivity();
        assertEquals(FeeActivity_new.class.getName(), again.getComponent().getClassName());
        assertEquals("PAID", text(open(again).getWindow().getDecorView(), R.id.MobilePay));
    }

    @Test
    public void unpaidTermFeeStaysDueAndAPaidMonthlyFeeShowsPaid() throws Exception {
        signIn("ST101");
        FeeActivity_new fees = open(new Intent(app, FeeActivity_new.class));
        fees.findViewById(R.id.tvTermwise).performClick();
        ListView termwise = fees.findViewById(R.id.fees_term_list);
        // One termwise row pays two fee ids together, so the stored request holds "921,922" as a
        // single comma-joined string.
        row(termwise, 0).findViewById(R.id.paynow).performClick();
        pay(fees, false);
        assertTrue(idleUntil(() -> "Transaction failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("921,922", server.first("fee_payment_requests", "transaction_id", "TXN5").get("fee_dts_id").getAsString());
        // After a failed answer, fee 921 still owes its full 800.
        assertEquals(800, balance("921"));

        fees.findViewById(R.id.MonthlyFeePay).performClick();
        pay(fees, true);
        assertTrue(idleUntil(() -> "Payment made successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, balance("911") + balance("912"));
        // the gateway's answer names the monthly fee alone, not the termwise fee whose payment failed
        String answer = server.requests.stream().filter(request -> request.startsWith("update-payment-response-service.php ")).reduce((first, last) -> last).get();
        assertTrue(answer.contains("\"fee_dts_id\":\"911,912\""));
        FeeActivity_new reloaded = open(shadowOf(fees).getNextStartedActivity());
        assertTrue(idleUntil(() -> text(reloaded.getWindow().getDecorView(), R.id.tvMonthlyBalanceValue).equals("0")));
        assertEquals("PAID", text(reloaded.getWindow().getDecorView(), R.id.MonthlyFeePay));
    }

    @Test
    public void theOneTimeTabTappedWhenNoFeesArrivedShowsNoMonthlyPlan() throws Exception {
        signIn("ST101");
        // The server is stopped before the screen is built, so the load fails with "Please Retry"
        // and the tab is tapped with no plan loaded.
        server.stop();
        FeeActivity_new fees = Robolectric.buildActivity(FeeActivity_new.class).setup().get();
        assertTrue(idleUntil(() -> "Please Retry".equals(ShadowToast.getTextOfLatestToast())));
        fees.findViewById(R.id.tvOnetime).performClick();
        assertEquals(View.GONE, fees.findViewById(R.id.layMonthlyFee).getVisibility());
        server.start(0);
    }

    @Test
    public void aPaymentResultTheServerDidNotTakeIsSentAgainAfterTheWait() throws Exception {
        signIn("ST101");
        FeeActivity_new fees = open(new Intent(app, FeeActivity_new.class));
        fees.findViewById(R.id.MobilePay).performClick();
        // The gateway request must already have started before the server goes down, so only the
        // result upload fails.
        assertTrue(idleUntil(() -> shadowOf(fees).peekNextStartedActivityForResult() != null));
        server.stop();
        pay(fees, true);
        assertTrue(idleUntil(() -> "Please Wait!".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()))));
        // The server restarts on the port in baseUrl so that the address the app already uses
        // reaches it again.
        server.start(URI.create(baseUrl).getPort());
        // Moves the main looper's clock forward three minutes, so a resend delayed by up to that
        // long runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(idleUntil(() -> "Payment made successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, balance("901"));
    }

    @Test
    public void paidAnswerToAScreenMadeAnewAfterItsProcessEndedSettlesTheFee() throws Exception {
        signIn("ST101");
        ActivityController<FeeActivity_new> before = Robolectric.buildActivity(FeeActivity_new.class).setup();
        assertTrue(idleUntil(() -> text(before.get().getWindow().getDecorView(), R.id.MobilePay).equals("PAY NOW")));
        before.get().findViewById(R.id.MobilePay).performClick();
        assertTrue(idleUntil(() -> shadowOf(before.get()).peekNextStartedActivityForResult() != null));
        Bundle state = new Bundle();
        // Pausing, saving state and stopping leave the first screen in the background with its
        // state held in the bundle. A new screen is then built from that bundle to receive the
        // answer.
        before.pause().saveInstanceState(state).stop();
        pay(before.get(), Robolectric.buildActivity(FeeActivity_new.class).setup(state).get(), true);
        assertTrue(idleUntil(() -> "Payment made successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, balance("901"));
    }
}
