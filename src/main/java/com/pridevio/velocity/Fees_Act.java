/*
 * Lists a student's fee terms for an academic year and pays one term at a time through an online
 * payment SDK. onCreate reads the student's ids from the local SchoolParent table and requests the
 * academic years. Picking a year in the spinner calls loadFeeDetails, which fills ItemRecord rows
 * into a FeeAdapter and keeps the gateway details. A row's pay action calls onPayNow, then
 * requestTransaction, and startPayment opens PayActivity; onActivityResult posts the SDK's answer
 * through submitTransaction. The payment lists, discount_amount, txn_id and pending_mer_txn carry
 * one payment across these steps and go into the saved instance state.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.velocity.FeeModuleNew.Collections_new;
import com.pridevio.velocity.activities.FeeReceiptActivity;
import com.pridevio.velocity.adapters.FeeAdapter;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.model.ItemRecord;
import com.pridevio.velocity.network.JsonPostTask;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FeeAdapter built in loadFeeDetails gets this activity as its listener, so a row's pay button
 * lands in onPayNow.
 */
public class Fees_Act extends BaseActivity implements FeeAdapter.FeeActionListener {

    /**
     * Set in onCreate to the app's databases directory, with a trailing slash, before
     * DATABASE_PATH_FINAL is built from it.
     */
    private static String DATABASE_PATH = "";

    /**
     * Used twice: as the database file name and as the table that onCreate queries.
     */
    private static String DATABASE_NAME = "SchoolParent";
    /**
     * Null until a successful fee load returns a gateway_details object; onPayNow and startPayment
     * read the merchant credentials from it.
     */
    JSONObject gatewayDetailsObj = null;

    /**
     * The merchant transaction id the server returned for the payment in progress;
     * submitTransaction removes it from mer_txn_arr when the result is posted.
     */
    String pending_mer_txn;

    /**
     * After onPayNow, this list and amounts_arr each hold one entry, joined without brackets or
     * spaces in both the payment request and the payment response.
     */
    ArrayList<String> feedtlsid_arr = new ArrayList<>();
    ArrayList<String> amounts_arr = new ArrayList<>();
    /**
     * Mirrors the "mer_txns" preference, which is written as this list's toString() and parsed
     * back in onCreate.
     */
    List<String> mer_txn_arr = new ArrayList<String>();
    SharedPreferences prefs;

    /**
     * gateway_status is "Yes" or "No" from the last fee load and is copied onto every row;
     * fee_dts_id is the term being paid.
     */
    String txn_id = "", gateway_status = "", studentName = "", userEmail = "", fee_dts_id = "";

    ListView list_fees;
    SQLiteDatabase database;
    Spinner academic_year;
    String school_id, student_id, discount_amount;

    FeeAdapter adapter;

    /**
     * Reset to 0 on each successful fee load.
     */
    double totalAmount = 0.0;

    String DATABASE_PATH_FINAL;

    /**
     * Parallel lists: the label at a spinner position and the id sent to the server share the same
     * index.
     */
    ArrayList<String> academic_year_ids, academic_year_labels;

    LinearLayout shimmer;
    String mute_status = "";
    Button payNow;
    String userlogin = "";

    /**
     * Rows shown in the list; loadFeeDetails clears and refills this list on each successful load.
     */
    ArrayList<ItemRecord> data;
    /**
     * 0 until a successful type "1" fee load has been handled, then 1, so every later spinner
     * selection loads with type "2" and cannot trigger another automatic year switch.
     */
    private int select_int = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_);
        // A process ended while the payment screen was open: the payment it answers for.
        if (savedInstanceState != null) {
            // Reads back what onSaveInstanceState wrote, so onActivityResult can still build its
            // report after the activity is recreated. The restored lists replace the empty ones
            // from the field declarations.
            txn_id = savedInstanceState.getString("txn_id");
            pending_mer_txn = savedInstanceState.getString("pending_mer_txn");
            discount_amount = savedInstanceState.getString("discount_amount");
            feedtlsid_arr = savedInstanceState.getStringArrayList("feedtlsid_arr");
            amounts_arr = savedInstanceState.getStringArrayList("amounts_arr");
        }

        academic_year = findViewById(R.id.academic_year);
        shimmer = findViewById(R.id.shimmerFrame);
        payNow = findViewById(R.id.paynow);

        academic_year_ids = new ArrayList<>();
        academic_year_labels = new ArrayList<>();

        // The "mer_txns" key in this preferences file keeps pending merchant ids across launches.
        prefs = getSharedPreferences("Users", MODE_PRIVATE);
        // Ids still pending from earlier payments, in the form GridActivity reads them ("[T1, T2]").
        if (!prefs.getString("mer_txns", "").equals(""))
            mer_txn_arr.addAll(Arrays.asList(prefs.getString("mer_txns", "").replace("[", "").replace("]", "").split(", ")));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Fees_Act.this, R.color.ab_bg)));
        actionBar.setTitle("VIEW FEE");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            // From API 17 the data directory comes from ApplicationInfo; older versions use the
            // parent of the files directory. Both paths end in "/databases/".
            if (Build.VERSION.SDK_INT >= 17) {
                DATABASE_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DATABASE_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }

            DATABASE_PATH_FINAL = DATABASE_PATH + DATABASE_NAME;

            // openOrCreateDatabase creates an empty file if none exists. The query then fails, the
            // catch below logs it, and school_id and student_id stay null.
            database = SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH_FINAL,
                    null);
            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent", null);
            // Only the first row is read. With no rows, moveToFirst returns false and the first
            // getString throws, which the catch below handles.
            cursor.moveToFirst();

            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            mute_status = cursor.getString(cursor.getColumnIndex("mute"));
            userlogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            student_id = cursor.getString(cursor.getColumnIndex("student_id"));
            school_id = cursor.getString(cursor.getColumnIndex("school_id"));

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        data = new ArrayList<ItemRecord>();

        // The year list is requested only when online. Offline, the spinner stays empty and no fee
        // list is ever requested.
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(this);
        if (connectivityChecker.isConnected()) {
            try {
                JSONObject yearsObj = new JSONObject();
                yearsObj.put("school_id", school_id);
                // The endpoint is the base URL from the inherited preferences plus the script
                // name.
                String url = preferences.getBaseUrl() + "get-academic-years.php";
                loadAcademicYears(yearsObj, url);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }

        } else {
            Toast.makeText(Fees_Act.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }

        list_fees = findViewById(R.id.fees_list);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fee_history, menu);

        final MenuItem fee_menu_item = menu.findItem(R.id.fee_history);

        // The item shows a custom action view, and clicks on an action view don't reach
        // onOptionsItemSelected, so the history screen is opened from this listener.
        LinearLayout linearlayout_menu_item = (LinearLayout) fee_menu_item.getActionView();

        linearlayout_menu_item
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Fees_Act.this, Collections_new.class);
                        startActivity(intent);

                    }
                });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like Back; every item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadAcademicYears(JSONObject postBody, String Url) {
        LoadingJsonPostTask loadingJsonPostTask = new LoadingJsonPostTask(this, postBody, Url, new ResultCallback() {
            @Override
            public void onResult(String result) {
                // A null or empty reply shows "Please Retry" and leaves the spinner unchanged.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        String status = jobj.getString("status");

                        // Any status other than "success" is shown as the toast text itself.
                        if (status.equals("success")) {
                            JSONArray academic_array = jobj.getJSONArray("academicYears");

                            // Clearing first keeps a second reply from adding duplicate spinner
                            // entries.
                            academic_year_ids.clear();
                            academic_year_labels.clear();

                            // Position 0 is id "7" and position 1 is id "8". loadFeeDetails relies
                            // on position 1 being "8" when it calls setSelection(1).
                            academic_year_ids.add("7");
                            academic_year_labels.add("2020-2021");

                            academic_year_ids.add("8");
                            academic_year_labels.add("2021-2022");

                            for (int i = 0; i < academic_array.length(); i++) {
                                JSONObject responseObj = academic_array.getJSONObject(i);
                            }
                            // Setting the adapter makes the spinner report its initial selection
                            // (position 0) to the listener below, which starts the first fee load
                            // for year "7".
                            academic_year.setAdapter(new ArrayAdapter<String>(Fees_Act.this, android.R.layout.simple_dropdown_item_1line, academic_year_labels));
                            academic_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
                                    // The first load uses type "1", which lets loadFeeDetails move
                                    // on to the next year. Later loads, by the user or by that
                                    // switch, use type "2", which only displays the result.
                                    if (select_int == 0) {
                                        ConnectivityChecker connectivityChecker = new ConnectivityChecker(Fees_Act.this);
                                        if (connectivityChecker.isConnected()) {
                                            try {
                                                JSONObject feeObj = new JSONObject();
                                                feeObj.put("school_id", school_id);
                                                feeObj.put("student_id", student_id);
                                                // The position picks the matching id from the
                                                // parallel list, e.g. position 1 sends "8".
                                                feeObj.put("academic_year", academic_year_ids.get(position));
                                                String url = preferences.getBaseUrl() + "get-fee-details.php";
                                                loadFeeDetails(feeObj, url, academic_year_ids.get(position), "1");
                                            } catch (Exception e) {
                                                Log.e("Exception", e.toString());
                                            }
                                        } else {
                                            Toast.makeText(Fees_Act.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        ConnectivityChecker connectivityChecker = new ConnectivityChecker(Fees_Act.this);
                                        if (connectivityChecker.isConnected()) {
                                            try {
                                                JSONObject feeObj = new JSONObject();
                                                feeObj.put("school_id", school_id);
                                                feeObj.put("student_id", student_id);
                                                feeObj.put("academic_year", academic_year_ids.get(position));
                                                String url = preferences.getBaseUrl() + "get-fee-details.php";
                                                loadFeeDetails(feeObj, url, academic_year_ids.get(position), "2");
                                            } catch (Exception e) {
                                                Log.e("Exception", e.toString());
                                            }
                                        } else {
                                            Toast.makeText(Fees_Act.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(final AdapterView<?> parent) {
                                }
                            });

                        } else {
                            Toast.makeText(Fees_Act.this, "" + status, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(Fees_Act.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }

        });

        loadingJsonPostTask.execute();

    }


    /**
     * academic_year_id picks the toast and the switch rule; type "1" allows the automatic move to
     * spinner position 1, and "2" only shows the result.
     */
    final void loadFeeDetails(JSONObject postBody, String Url, String academic_year_id, String type) {

        // The shimmer placeholder stays visible until the delayed runnable below hides it.
        shimmer.setVisibility(View.VISIBLE);
        LoadingJsonPostTask loadingJsonPostTask = new LoadingJsonPostTask(this, postBody, Url, new ResultCallback() {
            @Override
            public void onResult(String resultOut) {
                if (resultOut != null && !resultOut.equals("")) {
                    Log.e("fee_details", resultOut);
                    // The result is handled only after the delay in milliseconds parsed from
                    // R.string.loader_delay, so the placeholder shows for at least that long.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            shimmer.setVisibility(View.GONE);
                            try {
                                JSONObject jobj = new JSONObject(resultOut);
                                String status = jobj.getString("status");
                                if (status.equals("success")) {
                                    totalAmount = 0;
                                    JSONArray fee_array = jobj.getJSONArray("feeDetails");
                                    // Nothing for the first selected year: switch to the next academic year
                                    if (fee_array.isNull(0) && type.equals("1")) {
                                        select_int = 1;
                                        ConnectivityChecker connectivityChecker = new ConnectivityChecker(Fees_Act.this);
                                        if (connectivityChecker.isConnected()) {
                                            try {
                                                JSONObject feeObj = new JSONObject();
                                                feeObj.put("school_id", school_id);
                                                feeObj.put("student_id", student_id);
                                                academic_year.setSelection(1);
                                                feeObj.put("academic_year", "8");
                                                String url = preferences.getBaseUrl() + "get-fee-details.php";
                                            } catch (Exception e) {
                                                Log.e("Exception", e.toString());
                                            }
                                        } else {
                                            Toast.makeText(Fees_Act.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                                        }
                                    }


                                    // The server sends a JSON false when there is no gateway; the
                                    // boxed Boolean equals false. Any other value must be an
                                    // object, or getJSONObject throws and the catch below drops
                                    // the rest of this load.
                                    if (jobj.get("gateway_details").equals(false)) {
                                        gateway_status = "No";
                                    } else {
                                        gateway_status = "Yes";
                                        gatewayDetailsObj = jobj.getJSONObject("gateway_details");
                                    }

                                    // Payment lists are emptied along with the rows, so they only
                                    // ever hold what onPayNow puts in later.
                                    data.clear();
                                    feedtlsid_arr.clear();
                                    amounts_arr.clear();
                                    // An empty year leaves the list blank: the existing adapter is
                                    // refreshed after data was cleared, and a toast appears only
                                    // for ids "7" and "8".
                                    if (fee_array.length() == 0) {
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                        if (academic_year_id.equals("8")) {
                                            Toast.makeText(Fees_Act.this, "No Data Found!", Toast.LENGTH_SHORT).show();
                                        } else if (academic_year_id.equals("7")) {
                                            Toast.makeText(Fees_Act.this, "No Data Found!", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Sum of every term's integer balance; the year counts as
                                        // fully paid when the sum is at most 0.
                                        int overall_balance = 0;
                                        for (int i = 0; i < fee_array.length(); i++) {
                                            JSONObject responseObj = fee_array.getJSONObject(i);

                                            ItemRecord feeRecord = new ItemRecord();
                                            feeRecord.setFeeId(responseObj.getString("fee_dts_id"));
                                            // Row title is the fee head and term joined by "/ ".
                                            feeRecord.setFeeTerm(responseObj.getString("fee_head") + "/ " + responseObj.getString("term_name"));

                                            feeRecord.setDueDate(responseObj.getString("term_date"));
                                            feeRecord.setStatus(gateway_status);
                                            feeRecord.setTotalFee(responseObj.getString("total_fee"));
                                            overall_balance = overall_balance + responseObj.getInt("balance");
                                            // Exactly 0 marks a term paid ("1"); any other
                                            // balance, negative included, gives "2".
                                            if (responseObj.getInt("balance") == 0) {
                                                feeRecord.setPaidFlag("1");
                                            } else {
                                                feeRecord.setPaidFlag("2");
                                            }

                                            // Integer arithmetic, with the division applied last:
                                            // balance 250 at 3% gives 250*3/100 = 750/100 = 7 off,
                                            // so 243 is payable.
                                            int paynowamt = responseObj.getInt("balance") - responseObj.getInt("balance") * responseObj.getInt("discount") / 100;

                                            // discountAmount holds the same truncated discount used above,
                                            // so it plus payNowAmount always equals the balance, e.g.
                                            // 49 + 950 = 999.
                                            feeRecord.setDiscountAmount(String.valueOf(responseObj.getInt("balance") * responseObj.getInt("discount") / 100));
                                            feeRecord.setPayNowAmount(String.valueOf(paynowamt));
                                            feeRecord.setDiscountPercent(String.valueOf(responseObj.getInt("discount")));
                                            feeRecord.setBalance(responseObj.getString("balance"));
                                            data.add(feeRecord);

                                        }
                                        // First year fully paid: move on to the next academic year
                                        if (type.equals("1")) {
                                            // Set for every non-empty type "1" load, whether or
                                            // not the year is switched.
                                            select_int = 1;
                                            // Only year "7" with nothing owed moves on. The year
                                            // "7" list is still installed below, then replaced
                                            // when the year "8" reply comes in.
                                            if (overall_balance <= 0 && academic_year_id.equals("7")) {
                                                try {
                                                    JSONObject feeObj = new JSONObject();
                                                    feeObj.put("school_id", school_id);
                                                    feeObj.put("student_id", student_id);
                                                    feeObj.put("academic_year", "8");
                                                    // The spinner's callback for this selection loads year "8".
                                                    academic_year.setSelection(1);
                                                    String url = preferences.getBaseUrl() + "get-fee-details.php";
                                                } catch (Exception e) {
                                                    Log.e("Exception", e.toString());
                                                }
                                            }

                                        }
                                        // A fresh adapter is built on each load. Setting this
                                        // activity as listener connects each row to onPayNow.
                                        adapter = new FeeAdapter(Fees_Act.this, data);
                                        adapter.setListener(Fees_Act.this);
                                        list_fees.setAdapter(adapter);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));
                } else {
                    Toast.makeText(Fees_Act.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadingJsonPostTask.execute();

    }


    @Override
    public void onPayNow(int position, String amount, String term, String feeName, String dueDate, String feeDtsId, String discountAmount) {
        // Clearing first means each payment covers exactly one term.
        feedtlsid_arr.clear();
        amounts_arr.clear();

        fee_dts_id = feeDtsId;
        discount_amount = discountAmount;
        feedtlsid_arr.add(feeDtsId);
        amounts_arr.add(amount);

        // The amount must be a whole-number string. It is parsed before the try below, so a parse
        // failure is not caught here.
        int amt_int = Integer.parseInt(amount);

        ConnectivityChecker connectivityChecker = new ConnectivityChecker(Fees_Act.this);
        if (connectivityChecker.isConnected()) {
            try {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
                // The timestamp, prefixed with the user's email, becomes the request's mer_txn.
                // The id handed to the gateway is the one the server returns in
                // requestTransaction.
                String mer_txn = sdf.format(date);
                SimpleDateFormat sdf_req = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                // Sent here as the request date and passed on to PayActivity unchanged, so both
                // carry the same moment.
                String formatted_date = sdf_req.format(date);

                JSONObject params = new JSONObject();

                    params.put("date", formatted_date);
                    params.put("surcharge", "NO");
                    params.put("CardNumber", "");
                    // If the last load had no gateway, gatewayDetailsObj is null. The resulting
                    // NullPointerException lands in the catch below, so no request is sent.
                    params.put("prod", gatewayDetailsObj.getString("product_id"));

                    params.put("clientcode", "001");
                    params.put("mmp_txn", "");
                    params.put("signature", "");
                    params.put("udf5", "");
                    params.put("amt", "" + amt_int);
                    params.put("udf6", "");
                    params.put("udf3", "");

                    params.put("merchant_id", gatewayDetailsObj.getString("login"));
                    params.put("udf4", "");
                    params.put("udf1", "");
                    params.put("udf2", "");


                    params.put("auth_code", "");
                    params.put("discriminator", "All");
                    params.put("mer_txn", userEmail + mer_txn);
                    params.put("bank_txn", "");
                    params.put("udf9", "");
                    params.put("ipg_txn_id", "");
                    params.put("bank_name", "");
                    params.put("desc", "");
                    params.put("f_code", "");


                params.put("school_id", school_id);
                params.put("student_id", student_id);
                // Joins the one-element list without brackets or spaces: ["12"] becomes "12"; two
                // ids would give "12,13".
                params.put("fee_dts_id", feedtlsid_arr.toString().replace("[", "").replace("]", "").replace(" ", ""));
                params.put("amounts", amounts_arr.toString().replace("[", "").replace("]", "").replace(" ", ""));
                params.put("discount_amounts", discountAmount);


                String url = preferences.getBaseUrl() + ApiUrls.paymentRequest;
                // The original amount string is passed along to become the SDK's amt once the
                // server accepts the request.
                requestTransaction(params, url, amount, formatted_date);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Fees_Act.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These fields are all onActivityResult needs if the activity is recreated while
        // PayActivity is in front.
        super.onSaveInstanceState(outState);
        outState.putString("txn_id", txn_id);
        outState.putString("pending_mer_txn", pending_mer_txn);
        outState.putString("discount_amount", discount_amount);
        outState.putStringArrayList("feedtlsid_arr", feedtlsid_arr);
        outState.putStringArrayList("amounts_arr", amounts_arr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 1 matches startPayment. A result without data posts nothing, so that
        // merchant id stays in "mer_txns".
        if (requestCode == 1 && data != null) {
            String mesg = data.getStringExtra("status");
            String[] resKey = data.getStringArrayExtra("responseKeyArray");
            String[] resValue = data.getStringArrayExtra("responseValueArray");
            // Keys and values are paired by index; every SDK field is copied into the JSON under
            // its own name.
            if (resKey != null && resValue != null) {
                JSONObject jsonObject = new JSONObject();
                String payment_result = "";
                for (int i = 0; i < resKey.length; i++) {
                    // payment_result keeps the last f_code value, which is used only in the log
                    // line below.
                    if (resKey[i].equals("f_code"))
                        payment_result = resValue[i];
                    try {
                        // put replaces existing keys, so the app fields added below take
                        // precedence over any SDK field of the same name.
                        jsonObject.put(resKey[i], resValue[i]);
                        Log.e("dtaaar", resKey[i] + " resValue : " + resValue[i] + payment_result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // These come from instance fields set in onPayNow and requestTransaction (or
                    // restored with the saved state). They describe the payment started here.
                    jsonObject.put("school_id", school_id);
                    jsonObject.put("student_id", student_id);
                    jsonObject.put("discount_amounts", discount_amount);
                    jsonObject.put("transaction_id", txn_id);

                    // Same comma-joined form as the payment request, so the server can match both
                    // calls.
                    jsonObject.put("fee_dts_id", feedtlsid_arr.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    jsonObject.put("amounts", amounts_arr.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    String url = preferences.getBaseUrl() + ApiUrls.paymentResponse;
                    submitTransaction(jsonObject, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }
    }

    /**
     * amount and formatted_date are passed through unchanged to startPayment, so the SDK gets the
     * values sent in the request.
     */
    public void requestTransaction(JSONObject params, String url, String amount, String formatted_date) {
        JsonPostTask jsonPostTask = new JsonPostTask(this, params, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("Transaction_Sending", params.toString());
                Log.e("Transaction_Response", response);

                // An empty reply shows a retry toast; a parsed reply with a status other than 1
                // does nothing visible.
                if (!response.equals("")) {

                    try {

                        JSONObject rootObj = new JSONObject(response);
                        int status = rootObj.getInt("status");

                        if (status == 1) {
                            // The server's transaction id is kept for onActivityResult, which
                            // reports it as transaction_id.
                            txn_id = rootObj.getString("transaction_id");
                            String mer_txn = rootObj.getString("mer_txn");
                            String residence_phone = rootObj.getString("residence_phone");
                            String parent_email = rootObj.getString("parent_email");

                            // startActivityForResult only starts the launch, so the fields below
                            // are set before the SDK result comes back.
                            startPayment(amount, formatted_date, mer_txn, residence_phone, parent_email);

                            // Remembered so submitTransaction can remove exactly this id from the
                            // pending list.
                            pending_mer_txn = mer_txn;

                            // Add to Shared Preferences
                            mer_txn_arr.add(mer_txn);
                            // Stored in List.toString form, such as "[A, B]", which onCreate
                            // splits back apart. This runs even if startPayment could not open the
                            // payment screen.
                            prefs.edit().putString("mer_txns", mer_txn_arr.toString()).apply();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(Fees_Act.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        jsonPostTask.execute();
    }

    private void startPayment(String amount, String formatted_date, String mer_txn, String residence_phone, String parent_email) {
        try {
            Intent paymentIntent = new Intent(Fees_Act.this, PayActivity.class);
            paymentIntent.putExtra("merchantId", gatewayDetailsObj.getString("login"));
            // No surcharge amount is sent to the SDK.
            paymentIntent.putExtra("txnscamt", "0");

            paymentIntent.putExtra("loginid", gatewayDetailsObj.getString("login"));
            // Login, password, product, account and hash keys all come from the gateway_details
            // object of the last fee load.
            paymentIntent.putExtra("password", gatewayDetailsObj.getString("password"));

            paymentIntent.putExtra("prodid", gatewayDetailsObj.getString("product_id"));
            paymentIntent.putExtra("txncurr", "INR");
            paymentIntent.putExtra("clientcode", "007");
            paymentIntent.putExtra("custacc", gatewayDetailsObj.getString("account_number"));

            paymentIntent.putExtra("amt", amount);
            // The SDK's transaction id is the server-issued mer_txn, not the timestamp built in
            // onPayNow.
            paymentIntent.putExtra("txnid", mer_txn);
            paymentIntent.putExtra("date", formatted_date);
            paymentIntent.putExtra("customerEmailID", parent_email);
            // ru is the fixed return URL given to the SDK.
            paymentIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            paymentIntent.putExtra("customerMobileNo", residence_phone);
            // The user's email and the student's name ride along in the SDK's optional fields 9
            // and 10.
            paymentIntent.putExtra("optionalUdf9", userEmail);

            paymentIntent.putExtra("optionalUdf10", studentName);
            paymentIntent.putExtra("discriminator", "All");
            paymentIntent.putExtra("signature_request", gatewayDetailsObj.getString("request_hash_key"));
            paymentIntent.putExtra("signature_response", gatewayDetailsObj.getString("response_hash_key"));
            // Request code 1 is what onActivityResult checks for.
            startActivityForResult(paymentIntent, 1);

        } catch (JSONException e) {
            // A missing gateway key ends here without opening the payment screen, but the id has
            // already been added to "mer_txns".
            e.printStackTrace();
        }
    }

    public void submitTransaction(JSONObject params, String Url) {
        JsonPostTask jsonPostTask = new JsonPostTask(this, params, Url, new ResponseListener() {
            @Override
            public void onResponse(String response) {

                Log.e("SucessResponse", response);

                try {
                    // A reply that doesn't parse, or has no status, is caught below and leaves the
                    // pending id in place.
                    JSONObject rootObj = new JSONObject(response);
                    int status = rootObj.getInt("status");
                    if (status == 1) {
                        // List.remove(Object) removes only the first equal entry. An empty list is
                        // stored as "" so onCreate skips parsing it.
                        mer_txn_arr.remove(pending_mer_txn);
                        if (mer_txn_arr.size() == 0)
                            prefs.edit().putString("mer_txns", "").apply();
                        else
                            prefs.edit().putString("mer_txns", mer_txn_arr.toString()).apply();

                        // The receipt screen gets the invoice id; finishing first keeps this
                        // screen out of the back stack.
                        String invoiceId = rootObj.getString("invoice_id");
                        finish();
                        startActivity(new Intent(getApplicationContext(), FeeReceiptActivity.class)
                                .putExtra("invoice_id",invoiceId));
                    } else {

                        mer_txn_arr.remove(pending_mer_txn);
                        if (mer_txn_arr.size() == 0)
                            prefs.edit().putString("mer_txns", "").apply();
                        else
                            prefs.edit().putString("mer_txns", mer_txn_arr.toString()).apply();


                        // Restarts this screen with its own intent and no animation, which reloads
                        // years and fees from scratch.
                        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();

                        Toast.makeText(Fees_Act.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        jsonPostTask.execute();
    }

}
