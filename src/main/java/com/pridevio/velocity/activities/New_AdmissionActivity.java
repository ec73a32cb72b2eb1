/*
 * Runs a two-step phone check for a new admission. The user picks a branch and enters a mobile
 * number, and sendOtp posts them; on success it stores the returned OTP and enquiry list. A second
 * press of the same button compares the typed OTP on the device, with no further request. The
 * button's own label marks the step, so "Send OTP" and "Submit" take different paths through one
 * click handler. A match opens the admission form when no enquiries came back, or the list of
 * existing enquiries otherwise, and passes the chosen branch id along in both cases.
 */
package com.pridevio.velocity.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_AdmissionActivity extends BaseActivity {
    Button submitButton;
    EditText mobileField;
    EditText otpField;
    /**
     * Filled only by a successful OTP reply and read when the correct OTP is submitted.
     */
    JSONArray enquiries;
    Spinner branchSpinner;
    /**
     * The first entry is a prompt, and only the other two labels are mapped to a school id in the
     * spinner listener.
     */
    private String[] branches = { "Select Branch","Attapur" ,"katedan"};
    /**
     * Stays empty until a real branch is picked, and the click handler will not proceed while it
     * is empty.
     */
    String schoolId="";
    /**
     * Null until the server replies with success; it is then compared against what the user types.
     */
    String otp;
    private void initViews() {
        this.mobileField = (EditText) findViewById(R.id.mobilenumber);
        this.otpField = (EditText) findViewById(R.id.enter_otp);
        this.submitButton = (Button) findViewById(R.id.submit_otp);
        this.branchSpinner = (Spinner) findViewById(R.id.spinner_branch);
    }

    /**
     * Posts the mobile number and school id. On a "success" status it shows the OTP field,
     * relabels the button to "Submit" and locks the branch and mobile inputs, so the number the
     * OTP was sent for cannot change before it is checked. Any other status or a malformed reply
     * leaves the screen at the send step.
     */
    private void sendOtp(JSONObject request) {

            LoadingJsonPostTask task = new LoadingJsonPostTask(this, request, preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.enquiriesByMobile, new ResultCallback() {
                public void onResult(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        Log.e("getting_OTP",result);
                        String status = response.getString("status");
                        if (status.equals("success")) {
                            otpField.setVisibility(View.VISIBLE);
                            submitButton.setText("Submit");
                            branchSpinner.setEnabled(false);
                            mobileField.setFocusable(false);
                            // Kept on the device so that the Submit branch can check the typed
                            // code against this value.
                            otp = response.getString("otp");
                            enquiries = response.getJSONArray("enquiries");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            task.execute();

    }

    private void setListeners() {
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Picking the prompt entry assigns nothing, so schoolId keeps whatever value it
            // already had.
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String branch = branchSpinner.getSelectedItem().toString();
                if (branch.equals("Attapur")) {
                    schoolId = "SC1634";
                } else if (branch.equals("katedan")) {
                    schoolId = "SC1639";
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message = "Select Branch";
                Activity activity = New_AdmissionActivity.this;
                // With no branch id set, control skips to the toast at the end, which shows
                // "Select Branch".
                if (!schoolId.equals("")) {
                    JSONObject request;
                    if (submitButton.getText().toString().equals("Send OTP")) {
                        if (!mobileField.getText().toString().isEmpty()) {
                            // Any length other than exactly 10 gets the same error, so 9 digits
                            // and 11 digits are both rejected.
                            if (mobileField.getText().toString().length() == 10) {
                                request = new JSONObject();
                                try {
                                    request.put("mobile", mobileField.getText().toString());
                                    request.put("school_id", schoolId);
                                    sendOtp(request);
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            mobileField.setError("Cannot be lessthan 10");
                            return;
                        }
                        mobileField.setError("Cannot be Empty");
                        return;

                    } else if (submitButton.getText().toString().equals("Submit")) {
                        // The null check covers a Submit press made before any OTP has arrived.
                        if (otp != null && otp.equals(otpField.getText().toString())) {
                            Intent intent;
                            // no earlier enquiries: open a new admission form, otherwise list them
                            if (enquiries.isNull(0)) {
                                intent = new Intent(New_AdmissionActivity.this, AdmissionFormActivity.class).putExtra("school_id", schoolId).putExtra("father_mobile", mobileField.getText().toString()).putExtra("enquiry_id", "");
                            } else {
                                // The whole enquiries array is passed on as a JSON string, which
                                // StudentsActivity parses back into a list.
                                intent = new Intent(New_AdmissionActivity.this, StudentsActivity.class).putExtra("enquiry", enquiries.toString()).putExtra("school_id", schoolId);
                            }
                            activity.startActivity(intent);
                            return;
                        }
                        // Reaches the toast below with this message in place of "Select Branch".
                        message = "InValid OTP";
                    } else {
                        // A button label other than the two known ones makes the press do nothing.
                        return;
                    }
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newadmission);
        getSupportActionBar().hide();
        initViews();
        setListeners();
        // The listeners are already set by this point, so the spinner's selection callbacks go to
        // the listener from setListeners.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, branches);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchSpinner.setAdapter(adapter);
    }
}
