/*
 * Runs one payment through the SDK's PayActivity and reports the outcome to the server. onCreate
 * reads the gateway JSON, amount, ids, name, email, transaction ids and date from the launching
 * intent, then starts PayActivity for a result at once. onActivityResult turns the SDK's parallel
 * key and value arrays into a JSON object, adds the school, student, transaction, fee and amount
 * fields, and posts it to the payment-response endpoint. Any reply shows a toast and closes the
 * screen.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SubPayActivity extends BaseActivity {
    String amount, studentId, transactionId, feeId,
            schoolId,studentName, merchantTxnId,
            dateTime,userEmail;
    /**
     * Parsed in onCreate. startPayment reads login, password, product_id, account_number and both
     * hash keys from it.
     */
    JSONObject gatewayDetails;



    // Function to start payment using payment gateway SDK
    private void startPayment(String amount, String dateTime, String txnId) {
        Intent paymentIntent = new Intent(this,PayActivity.class);
        try {
            // The gateway login value is sent both as merchantId and as loginid.
            paymentIntent.putExtra("merchantId",gatewayDetails.getString("login"));
            paymentIntent.putExtra("txnscamt","0");
            paymentIntent.putExtra("loginid",gatewayDetails.getString("login"));
            paymentIntent.putExtra("password",gatewayDetails.getString("password"));
            paymentIntent.putExtra("prodid",gatewayDetails.getString("product_id"));
            paymentIntent.putExtra("txncurr","INR");
            paymentIntent.putExtra("clientcode","007");
            paymentIntent.putExtra("custacc",gatewayDetails.getString("account_number"));
            paymentIntent.putExtra("amt",amount);
            paymentIntent.putExtra("txnid",txnId);
            paymentIntent.putExtra("date",dateTime);
            paymentIntent.putExtra("customerEmailID","");
            paymentIntent.putExtra("ru","https://payment.atomtech.in/mobilesdk/param");
            paymentIntent.putExtra("customerMobileNo","");
            paymentIntent.putExtra("optionalUdf9",userEmail);
            paymentIntent.putExtra("optionalUdf10",studentName);
            paymentIntent.putExtra("discriminator","All");
            paymentIntent.putExtra("signature_request",gatewayDetails.getString("request_hash_key"));
            paymentIntent.putExtra("signature_response",gatewayDetails.getString("response_hash_key"));
            // Request code 1 has to match the check in onActivityResult, or the SDK's result is
            // ignored.
            startActivityForResult(paymentIntent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendPaymentUpdate(JSONObject postData, String url){
            JsonPostTask updateTask = new JsonPostTask(SubPayActivity.this,
                    postData, url, new ResponseListener() {
                @Override
                public void onResponse(String data) {
                    // The reply body is only logged and is not checked, so any response shows
                    // "Data Updated" and finishes the activity.
                    Log.e("Payment_update",data);
                    Toast.makeText(SubPayActivity.this, "Data Updated", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

            updateTask.execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            if(data!=null){
                data.getStringExtra("status");
                String []resKey=data.getStringArrayExtra("responseKeyArray");
                String[] resValue=data.getStringArrayExtra("responseValueArray");
                // Both arrays must be present. The loop runs over resKey's length and pairs each
                // key with the value at the same index.
                if(resKey!=null && resValue!=null){
                    JSONObject paymentObj = new JSONObject();
                    String ucode = "";
                    for(int i=0;i<resKey.length;i++){
                        // ucode captures the value paired with f_code. Here it only appears in the
                        // log line.
                        if(resKey[i].equals("f_code"))
                            ucode = resValue[i];
                        try {
                            paymentObj.put(resKey[i], resValue[i]);
                            Log.e("dtaaar", resKey[i]+" resValue : "+resValue[i] + "kkkkk   "+ucode);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    try {
                        // These fields are added after the SDK's pairs, so they replace any SDK
                        // key with the same name.
                        paymentObj.put("school_id", schoolId);
                        paymentObj.put("student_id", studentId);
                        paymentObj.put("transaction_id", transactionId);
                        Log.e("transaction_id_sending",transactionId);
                        // The fee id from the "feeID" extra is sent as fee_dts_id, and the
                        // intent's amount is sent as amounts.
                        paymentObj.put("fee_dts_id", feeId);
                        paymentObj.put("amounts", amount);

                        String endPoint = ApiUrls.paymentResponse;
                        String url = preferences.getBaseUrl() + endPoint;

                        sendPaymentUpdate(paymentObj, url);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_pay);

        Intent intent = getIntent();
        try {
            gatewayDetails = new JSONObject(intent.getStringExtra("gateway_details"));
            amount = intent.getStringExtra("amount");
            schoolId = intent.getStringExtra("school_id");
            studentId = intent.getStringExtra("student_id");
            studentName = intent.getStringExtra("student_name");
            userEmail = intent.getStringExtra("userEmail");
            merchantTxnId = intent.getStringExtra("mer_txn");
            transactionId = intent.getStringExtra("transaction_id");
            dateTime = intent.getStringExtra("datetime");
            feeId = intent.getStringExtra("feeID");
        }catch (JSONException e){
            e.printStackTrace();
        }

        // merchantTxnId from the "mer_txn" extra goes to the SDK as txnid, while transactionId is
        // what onActivityResult reports to the server.
        startPayment(amount, dateTime, merchantTxnId);

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
