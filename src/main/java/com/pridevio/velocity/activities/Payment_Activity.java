/*
 * Takes an applicant through a fixed-amount payment for one enquiry. onCreate parses the gateway
 * settings and enquiry id passed in the intent. The pay button posts a payment request to the
 * server, and a successful reply opens the payment SDK's screen with those settings. When that
 * screen returns, its key and value arrays are merged into one JSON object, tagged with the
 * enquiry, school and server transaction ids, and posted back. A status of 1 shows a confirmation
 * that leads to the parent login with the task cleared; gatewayDetails, enquiryId and
 * transactionId carry state across these steps.
 */
package com.pridevio.velocity.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.ParentLogin;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment_Activity extends BaseActivity {
    Button payButton;
    /**
     * Set from the server's reply to the payment request and sent back along with the gateway
     * result.
     */
    String transactionId;
    String enquiryId;
    TextView backLabel;
    /**
     * Parsed in onCreate, and stays null if the extra is not valid JSON.
     */
    JSONObject gatewayDetails=null;
    TextView enquiryNumberText;
    private void initViews() {
        this.backLabel = (TextView) findViewById(R.id.edit_);
        this.enquiryNumberText = (TextView) findViewById(R.id.enquiry_id);
        this.payButton = (Button) findViewById(R.id.pay_start);
    }

    /**
     * On status 1 it stores the server's transaction id and hands the amount, the date and the
     * server's mer_txn to startPaymentGateway. Any other status or an unparsable reply stops the
     * flow here without a message.
     */
    private void postPaymentRequest(JSONObject request,String url,final String amount, final String date) {
        JsonPostTask task = new JsonPostTask(this, request, url, new ResponseListener() {
            public void onResponse(String data) {
                try {
                    JSONObject response = new JSONObject(data);
                    if (response.getInt("status") == 1) {
                        transactionId = response.getString("transaction_id");
                        String merTxn = response.getString("mer_txn");
                        startPaymentGateway(amount, date, merTxn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    private void setListeners() {
        this.backLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JSONObject request;
                // Without a connection only a toast is shown and nothing is posted.
                if (new ConnectivityChecker(Payment_Activity.this).isConnected()) {
                    try {
                        Date date = new Date();
                        // The compact stamp makes the merchant transaction id differ from press to
                        // press, and the readable form is sent as the date and later passed to the
                        // gateway.
                        String txnTime = new SimpleDateFormat("yyyyMMddhhmmss").format(date);
                        String dateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(date);
                        request = new JSONObject();
                        request.put("date", dateTime);
                        request.put("surcharge", "");
                        request.put("CardNumber", "");
                        request.put("mmp_txn", "");
                        // The amount is fixed, and the same "500" is passed to the gateway below.
                        request.put("amt", "500");
                        request.put("ipg_txn_id", "");
                        request.put("bank_txn", "");
                        request.put("merchant_id", gatewayDetails.getString("login"));
                        // The enquiry id followed by the 14-digit stamp; for example, enquiry "42"
                        // gives "42" followed by those 14 digits.
                        request.put("mer_txn", enquiryId + txnTime);
                        request.put("f_code", "");
                        request.put("school_id", gatewayDetails.getString("school_id"));
                        request.put("enquiry_id", enquiryId);
                        Log.e("sending_to_payment", request.toString());
                        postPaymentRequest(request, preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.enquiryPaymentRequest, "500", dateTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Payment_Activity.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the assembled gateway result. Status 1 shows a dialog that cannot be dismissed without
     * pressing OK, and any other status shows a failure toast.
     */
    private void submitApplication(JSONObject request, String url) {
        Log.e("payment_data_sending", request.toString());
        JsonPostTask task = new JsonPostTask(this, request, url, new ResponseListener() {
            public void onResponse(String data) {
                try {
                    JSONObject response = new JSONObject(data);
                    // Behaves the same as comparing the int with 1; a missing or non-numeric
                    // status throws, and the exception is only logged.
                    if (String.valueOf(response.getInt("status")).equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Payment_Activity.this);
                        builder.setMessage("Your Application Submitted");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clearing the task means pressing back on the login screen does
                                // not return to the payment screens.
                                startActivity(new Intent(getApplicationContext(), ParentLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        });
                        builder.show();
                        return;
                    }
                    Toast.makeText(Payment_Activity.this, "Payment Cancelled or Failed", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    /**
     * Every credential comes from gatewayDetails, and a missing key throws before the gateway
     * screen is opened.
     */
    private void startPaymentGateway(String amount, String date, String merTxn) {
        try {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("merchantId", gatewayDetails.getString("login"));
            intent.putExtra("txnscamt", "0");
            intent.putExtra("loginid", gatewayDetails.getString("login"));
            intent.putExtra("password", gatewayDetails.getString("password"));
            intent.putExtra("prodid", gatewayDetails.getString("product_id"));
            intent.putExtra("txncurr", "INR");
            intent.putExtra("clientcode", "007");
            intent.putExtra("custacc", gatewayDetails.getString("account_number"));
            intent.putExtra("amt", amount);
            // The gateway is given the server's mer_txn, not the one built on the device.
            intent.putExtra("txnid", merTxn);
            intent.putExtra("date", date);
            intent.putExtra("customerEmailID", "");
            intent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            intent.putExtra("customerMobileNo", "");
            // Carries the enquiry id through the gateway in a user-defined field.
            intent.putExtra("optionalUdf9",enquiryId);
            intent.putExtra("discriminator", "All");
            intent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
            intent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));
            // Request code 1 is the value onActivityResult checks for.
            startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, or one for another request code, is ignored.
        if (requestCode == 1 && data != null) {
            String status = data.getStringExtra("status");
            Log.e("PaytmData", status);
            String[] responseKeys = data.getStringArrayExtra("responseKeyArray");
            String[] responseValues = data.getStringArrayExtra("responseValueArray");
            // Keys and values are paired by index, and a repeated key keeps its last value.
            if (responseKeys != null && responseValues != null) {
                JSONObject response=new JSONObject();
                for (int i = 0; i < responseKeys.length; i++) {
                    if (responseKeys[i].equals("f_code")) {
                        String fCode = responseValues[i];
                    }
                    try {
                        response.put(responseKeys[i], responseValues[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // These keys are added after the gateway's fields, so they replace any gateway
                // entries with the same names.
                try {
                    response.put("enquiry_id",enquiryId);
                    response.put("school_id",gatewayDetails.getString("school_id"));
                    response.put("transaction_id",transactionId);
                    submitApplication(response,preferences.getBaseUrl()+ApiUrls.ExtendedApiUrls.enquiryPaymentResponse);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().hide();
        initViews();
        setListeners();

        Intent intent = getIntent();

        // The extras are read after setListeners, but the listeners use them only when clicked,
        // which happens after onCreate has set them.
        String gatewayDetailsStr = intent.getStringExtra("gateway_details");
        enquiryId = intent.getStringExtra("enquiry_id");
        String enquiryNumber=intent.getStringExtra("enquiry_number");
        enquiryNumberText.setText("Enquiry Number : "+enquiryNumber);
        try {
            gatewayDetails=new JSONObject(gatewayDetailsStr);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
}
