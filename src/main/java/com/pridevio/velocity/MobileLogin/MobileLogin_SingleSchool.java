/*
 * Runs a parent sign-in by one-time password (OTP) for the school branches tied to this app's
 * package. loadBranches fills the branch spinner or picks the only branch, and the phone-hint
 * picker or typed number leads to requestOtp. requestOtp keeps the server's OTP and student list
 * and switches the submit button from "SEND OTP" to "SUBMIT". A matching OTP calls proceedLogin:
 * several students go to ChooseStudentActivity, otherwise submitLoginToken saves the students to
 * SharedPreferences and SQLite and opens GridActivity. The fields schoolId, mobile, otp,
 * studentCount and otpResponse carry state between these network callbacks, so they must be set
 * before the step that reads them.
 */
package com.pridevio.velocity.MobileLogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.ParentLogin;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.request.JsonRequest;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks needed for the hint picker, and the spinner selection
 * listener that keeps schoolId in step with the chosen branch.
 */
public class MobileLogin_SingleSchool extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AdapterView.OnItemSelectedListener {
    /**
     * Its label is the screen's phase flag: the click handler runs the send-OTP path when it reads
     * "SEND OTP" and the verify path when it reads "SUBMIT".
     */
    Button submitButton;
    ImageView logoView;
    ProgressDialog progressDialog;
    Context activityContext;
    /**
     * Filled from preferences in onCreate, then sent with the login token and copied into every
     * saved user record and database row.
     */
    String gcmId;
    EditText mobileEditText;
    LinearLayout mobileLayout, otpLayout;
    TextView otpTextView, resendTextView, emailOtpTextView, normalLoginTextView;
    OtpEditText otpInput;
    /**
     * mobile, otp and schoolId are set by the click handlers and network callbacks and read again
     * by resendOtp and proceedLogin, so they hold the values of the most recent OTP request.
     */
    String mobile, otp, schoolId, hintMobile, imageUrl, studentId, dbFilePath;
    private GoogleApiClient apiClient;
    SharedPreferences users;
    Spinner schoolSpinner;
    /**
     * studentCount comes from the OTP response's "count" and picks the proceedLogin branch;
     * rowCount is the table's row count at start-up and picks insert or update when saving a
     * student.
     */
    int studentCount, rowCount;
    SQLiteDatabase schoolDatabase, database;
    /**
     * Keeps the whole OTP response so proceedLogin can pass it unchanged to ChooseStudentActivity
     * when more than one student is linked.
     */
    JSONObject otpResponse = new JSONObject();
    CircularProgressBar progressBar;
    /**
     * Display names for the spinner adapter, filled in the same order as schoolIds so a spinner
     * position indexes both lists.
     */
    List<String> schoolNames = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * Branch ids parallel to schoolNames; onItemSelected reads the id at the selected position.
     */
    ArrayList<String> schoolIds = new ArrayList<>();
    /**
     * Starts at 1 so the phone-hint picker opens on the first focus only; onActivityResult puts it
     * back to 1 when no branch was chosen, so the picker opens again on the next focus.
     */
    long focusCount = 1;
    /**
     * Counts back presses; it is never decremented, so every press after the first closes the app.
     */
    long backPressCount = 1;
    /**
     * Static and rebuilt in onCreate from the app's data directory before it is used.
     */
    private static String dbDirectoryPath = "";
    /**
     * Used as the database name, the table name and the file name in dbFilePath, so all three stay
     * equal.
     */
    private static String dbFileName = "SchoolParent";
    HashMap<String, String> valueMap = new HashMap<>();
    ArrayList<String> pendingList = new ArrayList<>();
    /**
     * Distinct parent emails across OTP responses; as a field it keeps entries from earlier
     * responses, and contains() stops the same address from being added twice.
     */
    ArrayList<String> parentEmails = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and raises the counter to 2; the next press runs
        // finishAffinity, which closes every activity in this task.
        if (backPressCount == 1) {
            backPressCount++;
            Toast.makeText(activityContext, "Press Again to Exit", Toast.LENGTH_SHORT).show();
        } else {
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobilelogin_singleschool);
        // No view has focus yet at this point, so hideKeyboard uses a temporary view to get a
        // window token.
        hideKeyboard(this);
        getSupportActionBar().hide();
        // Starts the branch request before the views below are looked up; its callback touches the
        // spinner, adapter and activityContext, which are set later in this method.
        loadBranches();
        // Private "Users" preferences, where proceedLogin and submitLoginToken keep the signed-in
        // mobile, school and student records.
        users = getSharedPreferences("Users", MODE_PRIVATE);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        mobileEditText = (EditText) findViewById(R.id.etMobileNumber);
        logoView = (ImageView) findViewById(R.id.ivLogo);
        schoolSpinner = findViewById(R.id.SpSchools);
        // Hidden until loadBranches finds more than one branch.
        schoolSpinner.setVisibility(View.GONE);
        mobileLayout = (LinearLayout) findViewById(R.id.lay1);
        otpLayout = (LinearLayout) findViewById(R.id.lay2);
        otpTextView = (TextView) findViewById(R.id.otp_text);
        resendTextView = (TextView) findViewById(R.id.tvResend);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right_anim);
        logoView.startAnimation(anim);
        otpInput = (OtpEditText) findViewById(R.id.etOtp);
        progressBar = (CircularProgressBar) findViewById(R.id.progressbar);
        emailOtpTextView = (TextView) findViewById(R.id.tvEmailOtp);
        normalLoginTextView = (TextView) findViewById(R.id.tvNormalLogin);
        // The adapter wraps the schoolNames list, so loadBranches adds to that list and then calls
        // notifyDataSetChanged to refresh the spinner.
        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, schoolNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schoolSpinner.setAdapter(adapter);
        schoolSpinner.setOnItemSelectedListener(this);
        // Opens the password-based parent login as a separate activity, leaving this screen on the
        // back stack.
        normalLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ParentLogin.class));
            }
        });
        try {
            // Opens or creates the local database by name, which also creates its file in the
            // app's databases directory.
            database = openOrCreateDatabase(dbFileName, MODE_PRIVATE, null);
            // Table and database share the name in dbFileName; each row holds one student's login
            // record, with mute and ulogin stored as text.
            database.execSQL("CREATE TABLE IF NOT EXISTS "
                    + dbFileName
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
            activityContext = MobileLogin_SingleSchool.this;
            // count(*) always returns one row, so moveToFirst and getInt(0) read the total; an
            // empty table gives 0.
            Cursor cursor = database.rawQuery("select count(*) from " + dbFileName, null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(cursor));
            cursor.moveToFirst();
            // rowCount 0 later makes submitLoginToken insert a new row, and any other value makes
            // it overwrite the row whose id is 1.
            rowCount = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // determine the local db directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dbDirectoryPath = getApplicationInfo().dataDir + "/databases/";
        } else
            dbDirectoryPath = getFilesDir().getParentFile().getPath() + "/databases/";
        // For example, with a data directory of /data/data/app this gives
        // /data/data/app/databases/SchoolParent.
        dbFilePath = dbDirectoryPath + dbFileName;
        // A second handle opened by full path; submitLoginToken writes the students through this
        // one.
        schoolDatabase = SQLiteDatabase.openOrCreateDatabase(
                "" + dbFilePath, null);//open the DB
        // preferences is inherited from BaseActivity and also supplies the base URL for every
        // request on this screen.
        gcmId = preferences.getGcmId();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
        // the client is used only to build the phone-hint intent.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .enableAutoManage(this, this).addApi(Auth.CREDENTIALS_API).build();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single button covers both phases, and the label it shows decides which one
                // runs.
                if (submitButton.getText().toString().equals("SEND OTP")) {
                    // The number must be exactly ten characters: "98765" fails the length check,
                    // and an empty field fails the first check.
                    if (mobileEditText.getText().toString().isEmpty()) {
                        mobileEditText.setError("Cannot Be Empty");
                    } else if (mobileEditText.getText().toString().length() != 10) {
                        mobileEditText.setError("Length should be 10");
                    } else {
                        if (mobileEditText.getText().toString().length() != 10) {

                        } else {
                            mobile = mobileEditText.getText().toString();
                            // schoolId is set either by loadBranches when there is a single branch
                            // or by the spinner; until then no OTP is requested.
                            if (schoolId != null && !schoolId.equals("")) {
                                requestOtp(schoolId, mobile, "1");
                            } else {
                                Toast.makeText(MobileLogin_SingleSchool.this,
                                        "Please Choose School Branch", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } else if (submitButton.getText().toString().equals("SUBMIT")) {

                    // Verify phase: the typed code is compared as text with the otp string that
                    // requestOtp saved from the server.
                    if (otpInput.getText().toString().isEmpty()) {
                        Toast.makeText(MobileLogin_SingleSchool.this, "OTP Required", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        //Check the OTP by comparing
                        if (otp.equals(otpInput.getText().toString())) {
                            // The codes matched, so login carries on without another call to the
                            // server to check the OTP.
                            proceedLogin();

                        } else {
                            Toast.makeText(MobileLogin_SingleSchool.this, "Invalid OTP", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                }

            }
        });


        // Focus on the number field opens the phone-number hint picker, guarded by focusCount so
        // it does not open on every focus.
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // After the first opening the counter goes up to 2, which blocks later
                    // openings until onActivityResult puts it back.
                    if (focusCount == 1) {
                        requestPhoneHint();
                        focusCount++;
                    }
                }
            }
        });


        // Tapping the OTP box hides the countdown and shows the submit button, so the user can
        // submit before the 30-second timer ends.
        otpInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        });


        // Resending uses the schoolId, mobile and otp already saved by requestOtp.
        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
    }

    /**
     * Posts the package name to the branches endpoint and fills the spinner. No branches gives a
     * toast, one branch sets schoolId directly with the spinner hidden, and several branches fill
     * schoolNames and schoolIds in the same order. A failed request does nothing, so schoolId
     * stays unset and the send button keeps asking for a branch.
     */
    private void loadBranches() {
        final JSONObject jsonObject = new JSONObject();
        try {
            // The server finds the branches by the app's package name, so each build of the app
            // sees its own set of schools.
            jsonObject.put("package_name", getPackageName());
            final Request<JSONObject> request = new JsonRequest(preferences.getBaseUrl() +
                    ApiUrls.schoolsByPackageName, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Branches", response.toString());
                    try {
                        // org.json gives JSONObject.NULL for a JSON null, and its equals(null)
                        // returns true, so this catches "schools": null.
                        if (response.get("schools").equals(null)) {
                            schoolSpinner.setVisibility(View.GONE);
                            Toast.makeText(activityContext, "Branches Not Available", Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = response.getJSONArray("schools");
                            // isNull is also true when the index is out of range, so an empty
                            // array gets the same toast as a null first entry.
                            if (jsonArray.isNull(0)) {
                                Toast.makeText(activityContext, "Branches Not Available", Toast
                                        .LENGTH_SHORT).show();
                            } else {
                                // With a single branch there is nothing to choose, so its id
                                // becomes schoolId at once.
                                if (jsonArray.length() == 1) {
                                    schoolSpinner.setVisibility(View.GONE);
                                    schoolId = jsonArray.getJSONObject(0).getString("school_id");
                                } else {
                                    // Adds name and id at the same index so that spinner position
                                    // i maps to schoolIds.get(i).
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String branchId = jsonArray.getJSONObject(i).getString("school_id");
                                        String branchName = jsonArray.getJSONObject(i).getString("school_name");
                                        schoolNames.add(branchName);
                                        schoolIds.add(branchId);
                                        schoolSpinner.setVisibility(View.VISIBLE);
                                    }
                                    // Needed because items were added to the backing list directly
                                    // and not through the adapter.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Caching is turned off so each launch fetches the current branch list.
            request.setShouldCache(false);
            Volley.newRequestQueue(this).add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Works because schoolIds and the adapter's list are filled in the same order; for example,
     * picking the second entry sets schoolId to schoolIds.get(1).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        schoolId = schoolIds.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The hint picker needs only the built client, so the connection callbacks do nothing.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Static so any activity can call it; it needs only a window token, which is why a temporary
     * view is enough when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Posts school, mobile and otp_status to the send-OTP endpoint and reacts to the JSON reply.
     * For type "1" it keeps the OTP, shows the OTP layout and masked parent emails, and starts a
     * 30-second countdown. For type "2" it goes straight to proceedLogin for active students. A
     * "failed" status with one of three known messages shows a matching dialog, and any other
     * failure message shows nothing.
     */
    private void requestOtp(final String schoolId, final String mobile, String type) {

        // Without a connection nothing is sent; the dialog's only button closes the activity.
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(MobileLogin_SingleSchool.this);
        if (connectivityChecker.isConnected()) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("school_id", schoolId);
                postData.put("mobile", mobile);
                // The type passed in is sent as otp_status and also chooses the branch below that
                // handles the reply.
                postData.put("otp_status", type);
                String url = preferences.getBaseUrl() + ApiUrls.parentLoginSendOtp;
                new JsonPostTask(this, postData, url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Saved before the status is checked, so otpResponse always holds the
                            // latest reply, failed ones included.
                            otpResponse = object;
                            Log.e("MobileLogin_", "response status " + object.optString("status"));
                            String status = object.getString("status");
                            // count is read only when present, so a reply without it leaves
                            // studentCount at its previous value (0 at first).
                            if (object.has("count"))
                                studentCount = object.getInt("count");
                            JSONArray jsonArray = null;
                            // On success image_url must be present; if it is missing, getString
                            // throws and the catch below skips the rest.
                            if (status.equals("success")) {
                                // Saved for ChooseStudentActivity when more than one student is
                                // linked.
                                imageUrl = object.getString("image_url");
                                if (object.has("student_details"))
                                    jsonArray = object.getJSONArray("student_details");
                                // Type "1" sets the screen up to enter the code by hand; the
                                // student details decide between the single- and multi-student
                                // layouts.
                                if (type.equals("1")) {
                                    // The OTP arrives as a JSON number and is kept as text, for
                                    // example 4821 becomes "4821", to compare with the typed
                                    // input.
                                    otp = String.valueOf(object.getInt("otp"));
                                    normalLoginTextView.setVisibility(View.GONE);
                                    otpTextView.setText("OTP Sent to " + mobile);
                                    // Exactly one student: its id is kept for proceedLogin, and
                                    // its status decides whether the OTP layout opens at all.
                                    if (studentCount == 1) {
                                        studentId = jsonArray.getJSONObject(0).getString("student_id");
                                        String parentEmail = jsonArray.getJSONObject(0).getString("parent_email");
                                        String studentStatus = jsonArray.getJSONObject(0).getString("status");
                                        String schoolTel = jsonArray.getJSONObject(0).getString("school_tel");
                                        // Status "1", "3" or "4" is treated as an inactive
                                        // account; the OTP layout stays hidden and a dialog is
                                        // shown in its place.
                                        if (studentStatus.equals("1") || studentStatus.equals("3") || studentStatus.equals("4")) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                            builder.setTitle("Alert!!");
                                            builder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");
                                            // getString turns a JSON null into the text "null", so
                                            // both that and an empty value leave out the call
                                            // button.
                                            if (!schoolTel.equals("null") && !schoolTel.equals("")) {
                                                builder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                        callIntent.setData(
                                                                Uri.parse("tel:" + schoolTel));
                                                        startActivity(callIntent);
                                                    }
                                                });
                                            }
                                            // Closing the dialog also finishes the activity, so an
                                            // inactive account cannot stay on this screen.
                                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            builder.show();
                                        } else {
                                            // Active student: swap the number layout for the OTP
                                            // layout.
                                            otpLayout.setVisibility(View.VISIBLE);
                                            mobileLayout.setVisibility(View.GONE);
                                        }
                                        // An empty parent email hides the hint line; otherwise the
                                        // line shows the email in masked form.
                                        if (parentEmail.isEmpty()) {
                                            emailOtpTextView.setVisibility(View.GONE);
                                        } else {
                                            emailOtpTextView.setVisibility(View.VISIBLE);
                                            String maskedEmail = parentEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                            emailOtpTextView.setText("" + maskedEmail);
                                        }


                                    } else {
                                        // Any count other than 1, including 0 when count was
                                        // missing, takes this path and opens the OTP layout
                                        // without a status check.
                                        otpLayout.setVisibility(View.VISIBLE);
                                        mobileLayout.setVisibility(View.GONE);
                                        // Collects each student's parent email once, because
                                        // siblings often share a parent.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String parentEmail = jsonArray.getJSONObject(i).getString("parent_email");
                                            if (!parentEmails.contains(parentEmail)) {
                                                parentEmails.add(parentEmail);
                                            }
                                        }
                                        ArrayList<String> maskedEmails = new ArrayList<>();
                                        for (int i = 0; i < parentEmails.size(); i++) {
                                            String email = parentEmails.get(i);
                                            if (!email.isEmpty()) {
                                                email = email.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                email = email + "\n";
                                                maskedEmails.add(email);
                                            }

                                        }
                                        emailOtpTextView.setVisibility(View.VISIBLE);
                                        String listString = maskedEmails.toString().replace("[", "").replace("]", "").replace(" ", "");
                                        emailOtpTextView.setText("" + listString);
                                    }
                                    // From here on the send step is locked while the countdown
                                    // runs.
                                    mobileEditText.setClickable(false);
                                    progressBar.setVisibility(View.VISIBLE);
                                    submitButton.setVisibility(View.GONE);
                                    // Runs 30 seconds with a tick each second; each tick shows the
                                    // seconds left and disables the spinner and number field
                                    // again.
                                    new CountDownTimer(30000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            progressBar.setTitleColor(getResources().getColor(R.color.red));
                                            progressBar.setTitle("" + millisUntilFinished / 1000);
                                            schoolSpinner.setEnabled(false);
                                            mobileEditText.setFocusable(false);
                                            mobileEditText.setClickable(false);
                                            mobileEditText.setEnabled(false);
                                        }

                                        // When the countdown ends the spinner comes back, the
                                        // number field's focus and click flags are restored, and
                                        // the submit button is shown again.
                                        public void onFinish() {
                                            progressBar.setVisibility(View.GONE);
                                            schoolSpinner.setEnabled(true);
                                            mobileEditText.setFocusable(true);
                                            mobileEditText.setClickable(true);
                                            submitButton.setVisibility(View.VISIBLE);
                                        }
                                    }.start();
                                    // Switches the button to the verify phase, so the next tap
                                    // compares the OTP rather than sending one.
                                    submitButton.setText("SUBMIT");
                                } else if (type.equals("2")) {
                                    // Type "2" does the same student checks as type "1" but signs
                                    // in right away instead of waiting for a typed code.
                                    if (studentCount == 1) {
                                        studentId = jsonArray.getJSONObject(0).getString("student_id");
                                        String parentEmail = jsonArray.getJSONObject(0).getString("parent_email");
                                        String studentStatus = jsonArray.getJSONObject(0).getString("status");
                                        String schoolTel = jsonArray.getJSONObject(0).getString("school_tel");
                                        if (studentStatus.equals("1") || studentStatus.equals("3") || studentStatus.equals("4")) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                            builder.setTitle("Alert!!");
                                            builder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");
                                            if (!schoolTel.equals("null") && !schoolTel.equals("")) {
                                                builder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                        callIntent.setData(
                                                                Uri.parse("tel:" + schoolTel));
                                                        startActivity(callIntent);
                                                    }
                                                });
                                            }
                                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            builder.show();
                                        } else {
                                            // Active single student: sign in straight away using
                                            // the studentId saved just above.
                                            proceedLogin();
                                        }
                                        if (parentEmail.isEmpty()) {
                                            emailOtpTextView.setVisibility(View.GONE);
                                        } else {
                                            emailOtpTextView.setVisibility(View.VISIBLE);
                                            String maskedEmail = parentEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                            emailOtpTextView.setText(" " + maskedEmail);
                                        }
                                    } else {
                                        // Several students: the emails are gathered and masked as
                                        // in type "1", then proceedLogin opens the student
                                        // chooser.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String parentEmail = jsonArray.getJSONObject(i).getString("parent_email");
                                            if (!parentEmails.contains(parentEmail)) {
                                                parentEmails.add(parentEmail);
                                            }
                                        }
                                        ArrayList<String> maskedEmails = new ArrayList<>();
                                        for (int i = 0; i < parentEmails.size(); i++) {
                                            String email = parentEmails.get(i);
                                            if (!email.isEmpty()) {
                                                email = email.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                email = email + "\n";
                                                maskedEmails.add(email);
                                            }

                                        }
                                        emailOtpTextView.setVisibility(View.VISIBLE);
                                        String listString = maskedEmails.toString().replace("[", "").replace("]", "").replace(" ", "");
                                        emailOtpTextView.setText("" + listString);
                                        // studentCount is not 1 here, so proceedLogin opens
                                        // ChooseStudentActivity when it is above 1 and otherwise
                                        // goes to the token update.
                                        proceedLogin();
                                    }
                                }
                            } else if (status.equals("failed") && object.get("message").equals("There is no students are linked with this mobile")) {
                                // The three "failed" messages are matched against the exact server
                                // text; each shows a dialog that can be closed only with its
                                // button.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                builder.setMessage("Your Mobile Number Doesn't match with Students in Selected School");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else if (status.equals("failed") && object.get("message").equals("No active Students")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                builder.setMessage("The Student Linked with this Mobile Number is inactive, Please contact School Admin");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else if (status.equals("failed") && object.get("message").equals("Mandatory fields are required")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                builder.setMessage("Mandatory fields are required");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The no-connection dialog closes the activity instead of letting the user retry on
            // this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
            builder.setMessage("Check Your Internet Connection");
            builder.setCancelable(false);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Asks the server to send the saved OTP again and restarts the 30-second countdown. If the
     * reply is "failed", a dialog reopens this activity fresh, which clears all in-memory state,
     * so the user starts again from the number.
     */
    private void resendOtp() {
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(MobileLogin_SingleSchool.this);
        if (connectivityChecker.isConnected()) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("school_id", schoolId);
                postData.put("mobile", mobile);
                // Sends back the OTP received earlier; no new code is read from the reply, so otp
                // still holds the same value for the later comparison.
                postData.put("otp", otp);
                String url = preferences.getBaseUrl() + ApiUrls.parentLoginResendOtp;
                new JsonPostTask(this, postData, url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Same countdown and verify-phase switch as after the first send.
                            if (status.equals("success")) {
                                progressBar.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.GONE);
                                new CountDownTimer(30000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        progressBar.setTitleColor(getResources().getColor(R.color.red));
                                        progressBar.setTitle("" + millisUntilFinished / 1000);
                                        schoolSpinner.setEnabled(false);
                                        mobileEditText.setFocusable(false);
                                        mobileEditText.setClickable(false);
                                        mobileEditText.setEnabled(false);
                                    }

                                    public void onFinish() {
                                        progressBar.setVisibility(View.GONE);
                                        schoolSpinner.setEnabled(true);
                                        mobileEditText.setFocusable(true);
                                        mobileEditText.setClickable(true);
                                        submitButton.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                submitButton.setText("SUBMIT");

                            } else if (status.equals("failed")) {
                                // A failed resend is shown as an unregistered number, whatever
                                // message the server gave.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                builder.setMessage("Please Provide a Mobile Number Registered with School");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        // Finishing and starting this same class gives a fresh
                                        // screen, with the fields reset and loadBranches run
                                        // again.
                                        Intent intent = new Intent(MobileLogin_SingleSchool.this, MobileLogin_SingleSchool.class);
                                        startActivity(intent);

                                    }
                                });
                                builder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
            builder.setMessage("Check Your Internet Connection");
            builder.setCancelable(false);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    /**
     * Uses studentCount to choose the path. Above 1, it hands the saved OTP response to
     * ChooseStudentActivity. For 0 or 1, it clears the Users preferences, saves mobile and school,
     * and posts the token update for the single studentId.
     */
    private void proceedLogin() {
        // The full reply goes along as text so the chooser can rebuild the student list without
        // another request.
        if (studentCount > 1) {

            // Calling finish before startActivity takes this screen off the back stack, so Back
            // from the chooser does not come back here.
            finish();
            startActivity(new Intent(MobileLogin_SingleSchool.this, ChooseStudentActivity.class)
                    .putExtra("student_data", otpResponse.toString())
                    .putExtra("school_id", schoolId).putExtra("image_url", imageUrl)
                    .putExtra("mobile", mobile));
        } else {
            // Clears any earlier signed-in data so that only this login's values remain.
            users.edit().clear().apply();
            try {
                JSONObject postData = new JSONObject();
                postData.put("school_id", schoolId);
                postData.put("student_id", studentId);
                postData.put("gcm_id", gcmId);
                // Each apply writes on its own; together they save the mobile and school for this
                // login.
                users.edit().putString("mobile", mobile).apply();
                users.edit().putString("school_id", schoolId).apply();
                // This endpoint name is put together here and is not taken from ApiUrls like the
                // others.
                String url = preferences.getBaseUrl() + "parentLoginUpdateToken.php";
                submitLoginToken(postData, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the token update and, on success, saves each returned student twice. A JSON array of
     * user records goes into the "user_data" preference, and the same fields go into the local
     * table through schoolDatabase. A non-success status or a parse error returns without leaving
     * the screen; success finishes this activity and opens GridActivity.
     */
    private void submitLoginToken(JSONObject jsonObject, String url) {

        new JsonPostTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("UpdateTokenResponse", response);

                try {
                    JSONObject responseJson = new JSONObject(response);
                    // The status key name comes from a string resource, not from a literal.
                    String status = responseJson.getString(getString(R.string.resp));
                    // Read before the status check, so a reply without images_path throws, goes to
                    // the catch below, and the user stays on this screen.
                    String path = responseJson.getString("images_path");
                    switch (status) {
                        // On success the OTP layout is shown and the number layout hidden again
                        // before saving.
                        case "success":
                            otpLayout.setVisibility(View.VISIBLE);
                            mobileLayout.setVisibility(View.GONE);

                            try {
                                JSONArray students = responseJson.getJSONArray("student_details");
                                JSONObject student = null;
                                // One JSON object per student, written to preferences as a single
                                // string once the loop ends.
                                JSONArray userData = new JSONArray();
                                SharedPreferences.Editor editor = users.edit();
                                for (int i = 0; i < students.length(); i++) {
                                    student = (students.getJSONObject(i));
                                    String name = student.getString("first_name");
                                    String schoolid = student.getString("school_id");
                                    String classId = student.getString("class_id");
                                    String usertype = student.getString("user_type");
                                    String classType = student.getString("class_type");
                                    String studentId = student.getString("student_id");
                                    String uemail = student.getString("student_reg_id");
                                    String schoolName = student.getString("school_name");
                                    String dob = student.getString("dob");
                                    JSONObject user = new JSONObject();
                                    user.put("school_id", schoolid);
                                    user.put("uemail", uemail);
                                    user.put("upwd", dob);
                                    user.put("utype", usertype);
                                    user.put("mute", "1");
                                    user.put("ulogin", "1");
                                    user.put("school_name", schoolName);
                                    user.put("student_name", name);
                                    user.put("student_id", studentId);
                                    user.put("class_id", classId);
                                    user.put("class_type", classType);
                                    user.put("gcm_id", gcmId);
                                    user.put("student_profile", path + "/" + student.getString("image"));
                                    userData.put(user);
                                }
                                // The editor is applied once, after all students are added, so the
                                // preference holds the complete list.
                                editor.putString("user_data", userData.toString());
                                editor.apply();
                                // Reads the same fields again to build a ContentValues row for
                                // each student, with the registration id as uemail and the date of
                                // birth as upwd, matching the user records above.
                                for (int i = 0; i < students.length(); i++) {
                                    student = (students.getJSONObject(i));
                                    String name = student.getString("first_name");
                                    String schoolid = student.getString("school_id");
                                    String classId = student.getString("class_id");
                                    String usertype = student.getString("user_type");
                                    String classType = student.getString("class_type");
                                    String studentId = student.getString("student_id");
                                    String uemail = student.getString("student_reg_id");
                                    String schoolName = student.getString("school_name");
                                    String dob = student.getString("dob");
                                    ContentValues cv = new ContentValues();
                                    cv.put("school_id", schoolid);
                                    cv.put("uemail", uemail);
                                    cv.put("upwd", dob);
                                    cv.put("utype", usertype);
                                    cv.put("mute", "1");
                                    cv.put("ulogin", "1");
                                    cv.put("school_name", schoolName);
                                    cv.put("student_name", name);
                                    cv.put("student_id", studentId);
                                    cv.put("class_id", classId);
                                    cv.put("class_type", classType);
                                    cv.put("gcm_id", gcmId);

                                    // rowCount comes from onCreate: 0 means the table was empty,
                                    // so a row is inserted; otherwise the row with id 1 is
                                    // overwritten.
                                    if (rowCount == 0) {
                                        schoolDatabase.insert(dbFileName, null, cv);
                                        schoolDatabase.close();
                                    } else {
                                        schoolDatabase.update(dbFileName, cv, "id=" + 1, null);
                                        schoolDatabase.close();
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        // Any status other than "success" returns here, so the activity stays open
                        // and does not navigate.
                        default:
                            return;

                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks the status key or images_path,
                    // stops here without navigating.
                    e.printStackTrace();
                    return;
                }
                // Reached only after the success case; the new task flag starts GridActivity as
                // the start of a task.
                finish();
                startActivity(new Intent(MobileLogin_SingleSchool.this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }).execute();


    }

    /**
     * Opens the Google phone-number hint picker with a cancel button; the chosen number comes back
     * through onActivityResult with request code 1000.
     */
    private void requestPhoneHint() {
        // Hides the keyboard that focusing the number field brought up, so it does not cover the
        // picker.
        hideKeyboard(this);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        // The picker intent is built from apiClient, which is set up in onCreate before any focus
        // can trigger this call.
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
        try {
            // Request code 1000 must match the check in onActivityResult, or the chosen number
            // would be ignored.
            startIntentSenderForResult(intent.getIntentSender(), 1000, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the number picked in the hint picker, puts it in the field, shows a "verifying" dialog
     * for two seconds, then requests an OTP if a branch is set. Results with another request code,
     * or that were cancelled, are passed to the superclass only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives a result other than RESULT_OK and leaves the field unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The credential is read from the result extras under the key the Credentials API
            // uses.
            Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            String credentialuser = credential.getId();
            // Removes every "+91" in the id so the field holds the digits without that prefix, for
            // the ten-character check on the send button.
            String number = credentialuser.replace("+91", "");
            hintMobile = number;
            mobileEditText.setText(number);
            // The dialog uses activityContext, which onCreate sets before the picker can be
            // opened.
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setMessage("Verifying Your Mobile Number");
            progressDialog.show();
            Handler handler = new Handler();
            // After 2000 ms the field is read again, so an edit made during the wait is what gets
            // sent.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mobile = mobileEditText.getText().toString();
                    progressDialog.dismiss();
                    // With no branch chosen, focusCount goes back to 1 so the picker opens again
                    // the next time the field gains focus.
                    if (schoolId == null || schoolId.equals("")) {
                        focusCount = 1;
                        Toast.makeText(activityContext, "Please Select School", Toast.LENGTH_SHORT).show();
                    } else {
                        requestOtp(schoolId, mobile, "1");
                    }
                }
            }, 2000);
        }
    }
}
