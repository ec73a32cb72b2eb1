/*
 * Shows an admission enquiry form, loads an existing enquiry into it when one is given, and posts
 * the form to the server. onCreate reads the school id, mobile and enquiry id from the launching
 * intent. A non-empty enquiry id triggers loadEnquiry, which fills three fields from the server.
 * The submit listener checks those three fields, builds the request and hands it to saveEnquiry.
 * saveEnquiry moves on to Payment_Activity when the response says payment is due, or shows a
 * confirmation otherwise, and closes the form in both cases; any failed or unreadable response
 * ends in a retry toast.
 */
package com.pridevio.velocity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The admission enquiry form; takes school_id, father_mobile and enquiry_id (empty for a new enquiry).
 * An existing enquiry is loaded to show and edit; the saved enquiry goes on to the fee payment.
 */
public class AdmissionFormActivity extends BaseActivity {
    EditText wardNameField;
    EditText classField;
    EditText fatherNameField;
    EditText mobileField;
    Button submitButton;
    /**
     * Both are set from intent extras in onCreate and read only when a request is built.
     */
    String schoolId;
    String enquiryId;

    private void initViews() {
        this.wardNameField = (EditText) findViewById(R.id.ward_name);
        this.classField = (EditText) findViewById(R.id.admission_opted_for);
        this.fatherNameField = (EditText) findViewById(R.id.father_name);
        this.mobileField = (EditText) findViewById(R.id.father_mobile);
        this.submitButton = (Button) findViewById(R.id.submit_enquiry);
    }

    private void loadEnquiry() {
        try {
            JSONObject request = new JSONObject();
            request.put("school_id", schoolId);
            // When enquiryId is null, JSONObject.put removes the key instead of storing a value,
            // so the request then carries only school_id.
            request.put("enquiry_id", enquiryId);
            new LoadingJsonPostTask(this, request, preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.enquiry, new ResultCallback() {
                public void onResult(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.getString(getString(R.string.resp)).equals("success")) {
                            JSONObject enquiry = response.getJSONObject("enquiry");
                            wardNameField.setText(enquiry.getString("ward_name"));
                            classField.setText(enquiry.getString("admission_opted_for"));
                            fatherNameField.setText(enquiry.getString("father_name"));
                            // Returning here is what skips the retry toast. A non-success
                            // response, or a JSONException such as a missing key, falls through to
                            // it.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(AdmissionFormActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveEnquiry(JSONObject request) {
        Log.e("enquiry_sending", request.toString());
        new LoadingJsonPostTask(this, request, preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.addEnquiry, new ResultCallback() {
            public void onResult(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getString(getString(R.string.resp)).equals("success")) {
                        // payment_status, gateway_details, enquiry_id and enquiry_number are all
                        // read from the top level of the response here, not from a nested enquiry
                        // object.
                        if (response.getString("payment_status").equals("due")) {
                            startActivity(new Intent(AdmissionFormActivity.this, Payment_Activity.class)
                                    .putExtra("gateway_details", response.getJSONObject("gateway_details").toString())
                                    .putExtra("enquiry_id", response.getString("enquiry_id"))
                                    .putExtra("enquiry_number", response.getString("enquiry_number")));
                        } else {
                            Toast.makeText(AdmissionFormActivity.this, "Enquiry Updated", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after either branch, so the form closes whether payment is due or
                        // the enquiry was only updated.
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(AdmissionFormActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks the fields in order and stops at the first blank one, so only that field
                // shows an error. Text made only of spaces counts as blank, and the mobile field
                // is not checked.
                for (EditText field : new EditText[]{wardNameField, classField, fatherNameField}) {
                    if (field.getText().toString().trim().isEmpty()) {
                        field.setError("Cannot be Empty");
                        return;
                    }
                }
                try {
                    JSONObject request = new JSONObject();
                    request.put("school_id", schoolId);
                    request.put("enquiry_id", enquiryId);
                    // The mobile comes from the field, which onCreate fills from the father_mobile
                    // extra and makes non-focusable.
                    request.put("mobile", mobileField.getText().toString());
                    request.put("ward_name", wardNameField.getText().toString());
                    request.put("admission_opted_for", classField.getText().toString());
                    request.put("father_name", fatherNameField.getText().toString());
                    saveEnquiry(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_form);
        getSupportActionBar().hide();
        initViews();
        // The listener reads the fields and ids only when clicked, so wiring it before the extras
        // are read does no harm.
        setListeners();
        schoolId = getIntent().getStringExtra("school_id");
        enquiryId = getIntent().getStringExtra("enquiry_id");
        mobileField.setText(getIntent().getStringExtra("father_mobile"));
        mobileField.setFocusable(false);
        // A null or empty enquiry id means a new enquiry, and the form starts blank apart from the
        // mobile.
        if (enquiryId != null && !enquiryId.isEmpty()) {
            loadEnquiry();
        }
    }
}
