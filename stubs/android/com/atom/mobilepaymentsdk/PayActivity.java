// Stand-in for com.atom.mobilepaymentsdk.PayActivity, the Atom payment gateway screen (vendor SDK, not served by any registry).
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * The payment gateway. Nothing is charged here: it answers at once with a failed transaction
 * ("status" plus the responseKeyArray / responseValueArray pairs, f_code "F"). Only a test may make
 * it answer paid, through answerPaidForTest.
 */
public class PayActivity extends Activity {

    private static volatile boolean answerPaid;

    /**
     * For tests only: from now on the gateway answers paid (true) or failed (false, the default).
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        boolean paid = answerPaid;
        String[] keys = {"mmp_txn", "mer_txn", "amt", "prod", "date", "bank_txn", "f_code", "clientcode", "discriminator"};
        String[] values = {
                String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L)),
                request.getStringExtra("txnid"),
                request.getStringExtra("amt"),
                request.getStringExtra("prodid"),
                request.getStringExtra("date"),
                paid ? String.valueOf(System.currentTimeMillis()) : "",
                paid ? "Ok" : "F",
                request.getStringExtra("clientcode"),
                request.getStringExtra("discriminator")};
        Intent result = new Intent();
        result.putExtra("status", paid ? "Transaction Successful!" : "Transaction Failed!");
        result.putExtra("responseKeyArray", keys);
        result.putExtra("responseValueArray", values);
        setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
