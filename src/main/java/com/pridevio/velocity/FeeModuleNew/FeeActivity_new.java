/*
 * Shows a student's fees for one academic year in three tabs (one-time, monthly, termwise) and
 * takes payments through the payment SDK's PayActivity. onCreate reads the student's identity from
 * the first row of a local SQLite table, and picking a year in the spinner posts a fee-details
 * request whose answer fetchFees turns into two one-time cards and two lists of grouped FeeItems.
 * A payment runs initiatePayment or onPayNow, then requestPreSubmit, which registers it with the
 * server and gets transaction_id and mer_txn back. launchPayGateway then starts PayActivity, and
 * onActivityResult sends the gateway's answer to submitPaymentUpdate. selectedFeeIds,
 * selectedAmounts and transactionId carry which fees a payment covers across these steps and are
 * kept in the saved instance state.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives onPayNow from FeeAdapter rows, because fetchFees registers this activity as the
 * listener of every adapter it builds.
 */
public class FeeActivity_new extends BaseActivity implements FeeAdapter.FeeActionListener {
    Spinner academicYearSpinner;
    TextView totalAmountText;
    /**
     * Filled by fetchFees from the response and read by the two pay buttons; they stay null until
     * a response containing those sections arrives.
     */
    String mobileFeeDtsId,monthlyFeeDtsId,monthlyBalance;
    ListView feesList,termwiseList;
    FeeAdapter feeAdapter;
    /**
     * feeItems backs the monthly list and termwiseItems the termwise list; each holds one FeeItem
     * per module key, with one sub-item per month or term entry.
     */
    ArrayList<FeeItem> feeItems, termwiseItems;
    /**
     * Parallel lists: the spinner shows yearLabels, and the selected position i picks
     * yearIds.get(i) for the request.
     */
    ArrayList<String> yearIds, yearLabels;
    SQLiteDatabase database;
    String databaseFilePath;
    /**
     * Static, and recomputed in onCreate from the app's data directory before it is used.
     */
    private static String databaseDir = "";

    private static String databaseName = "SchoolParent";
    String mute = "", ulogin = "";
    String studentName = "";
    String email = "";
    /**
     * Set from the pre-submit answer and sent back with the gateway result; it is saved and
     * restored so it survives the activity being recreated.
     */
    String transactionId = "";
    ProgressDialog progressDialog;
    CountDownTimer countDownTimer;
    TextView oneTimeTab,termwiseTab,monthlyTab;
    TextView balanceValue,totalAmountValue,mobileAppUsageLabel,monthlyFeeHead,totalMonthlyValue,monthlyBalanceValue;
    Button mobilePayButton,monthlyFeePayButton;
    /**
     * Null until a response carries the section; the one-time tab and the "no data" check treat
     * null and empty alike.
     */
    JSONObject mobileAppUsage, monthlyFeeFullPayment;
    LinearLayout mobileAppUsageLayout,monthlyFeeLayout;
    /**
     * The merchant transaction id the server returns at pre-submit; it is passed to the gateway as
     * txnid.
     */
    String merTxnId = "";
    String studentId = "", selectedPaymentRef = "";
    String schoolId = "";
    /**
     * gatewayEnabled is "Yes" or "No" and is stamped on every FeeItem as its status;
     * gatewayDetails holds the gateway's login, password, product_id, account_number and hash keys
     * read by the payment methods.
     */
    String gatewayEnabled = "";
    JSONObject gatewayDetails = null;
    /**
     * Set to 2 in submitPaymentUpdate when the server's answer to a payment update is empty.
     */
    int paymentState = 0;
    /**
     * A double, so "" + payableAmount gives "800.0" for 800; reset to 0 on each successful fee
     * response.
     */
    double payableAmount = 0;
    /**
     * Parallel lists naming the fees and amounts of the payment in progress; they are flattened to
     * comma strings for the server, so [12, 13] becomes "12,13".
     */
    ArrayList<String> selectedFeeIds = new ArrayList<>();
    ArrayList<String> selectedAmounts = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_new);
        // A process ended while the payment screen was open: the payment it answers for.
        if (savedInstanceState != null) {
            transactionId = savedInstanceState.getString("transactionId");
            // onSaveInstanceState always writes both keys, so the restored lists replace the empty
            // ones created with the fields.
            selectedFeeIds = savedInstanceState.getStringArrayList("selectedFeeIds");
            selectedAmounts = savedInstanceState.getStringArrayList("selectedAmounts");
        }
        academicYearSpinner = findViewById(R.id.academic_year);
        totalAmountText = findViewById(R.id.total_amount);
        feesList = findViewById(R.id.fees_list);
        termwiseList = findViewById(R.id.fees_term_list);
        balanceValue = findViewById(R.id.tvBalanceValue);
        totalAmountValue = findViewById(R.id.tvTotalAmountValue);
        mobileAppUsageLayout = findViewById(R.id.layMobileAppUsage);
        monthlyFeeLayout = findViewById(R.id.layMonthlyFee);
        mobileAppUsageLabel = findViewById(R.id.tvMobileAppUsage);
        monthlyBalanceValue = findViewById(R.id.tvMonthlyBalanceValue);
        oneTimeTab = findViewById(R.id.tvOnetime);
        mobilePayButton = findViewById(R.id.MobilePay);
        monthlyFeePayButton = findViewById(R.id.MonthlyFeePay);
        termwiseTab = findViewById(R.id.tvTermwise);
        monthlyTab = findViewById(R.id.tvMonthly);
        monthlyFeeHead = findViewById(R.id.tvMonthlyFeeHead);
        totalMonthlyValue = findViewById(R.id.tvTotalMonthlyValue);


        oneTimeTab.callOnClick();
        // The one-time tab starts highlighted by colouring it directly, matching what its click
        // handler does.
        oneTimeTab.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
        oneTimeTab.setTextColor(getResources().getColor(R.color.white));

        // The one-time tab hides both lists and shows the cards that have data.
        oneTimeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either section is null until the fee answer has brought it.
                if (mobileAppUsage == null || mobileAppUsage.length() == 0) {
                    mobileAppUsageLayout.setVisibility(View.GONE);
                    monthlyFeeLayout.setVisibility(View.GONE);

                }
                else{
                    mobileAppUsageLayout.setVisibility(View.VISIBLE);
                    monthlyFeeLayout.setVisibility(View.VISIBLE);
                }

                // This check overrides the one above, so visibility depends only on
                // monthlyFeeFullPayment: if it is empty, the usage card shows and the monthly card
                // is hidden; otherwise both show. For example, an empty usage section with a
                // non-empty monthly section is first hidden and then shown again here.
                if (monthlyFeeFullPayment == null || monthlyFeeFullPayment.length() == 0) {
                        mobileAppUsageLayout.setVisibility(View.VISIBLE);
                        monthlyFeeLayout.setVisibility(View.GONE);

                    }

                else{
                        mobileAppUsageLayout.setVisibility(View.VISIBLE);
                        monthlyFeeLayout.setVisibility(View.VISIBLE);
                    }


                feesList.setVisibility(View.GONE);
                termwiseList.setVisibility(View.GONE);
                oneTimeTab.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                oneTimeTab.setTextColor(getResources().getColor(R.color.white));
                monthlyTab.setBackgroundColor(getResources().getColor(R.color.white));
                monthlyTab.setTextColor(getResources().getColor(R.color.ab_bg));
                termwiseTab.setBackgroundColor(getResources().getColor(R.color.white));
                termwiseTab.setTextColor(getResources().getColor(R.color.ab_bg));

            }
        });

        // The monthly tab shows only feesList, which fetchFees fills from feeDetails.
        monthlyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileAppUsageLayout.setVisibility(View.GONE);
                monthlyFeeLayout.setVisibility(View.GONE);
                feesList.setVisibility(View.VISIBLE);
                termwiseList.setVisibility(View.GONE);
                monthlyTab.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                monthlyTab.setTextColor(getResources().getColor(R.color.white));
                oneTimeTab.setBackgroundColor(getResources().getColor(R.color.white));
                oneTimeTab.setTextColor(getResources().getColor(R.color.ab_bg));
                termwiseTab.setBackgroundColor(getResources().getColor(R.color.white));
                termwiseTab.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });

        // The termwise tab shows only termwiseList, which fetchFees fills from termwiseFeeDetails.
        termwiseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileAppUsageLayout.setVisibility(View.GONE);
                monthlyFeeLayout.setVisibility(View.GONE);
                feesList.setVisibility(View.GONE);
                termwiseList.setVisibility(View.VISIBLE);
                termwiseTab.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                termwiseTab.setTextColor(getResources().getColor(R.color.white));
                oneTimeTab.setBackgroundColor(getResources().getColor(R.color.white));
                oneTimeTab.setTextColor(getResources().getColor(R.color.ab_bg));
                monthlyTab.setBackgroundColor(getResources().getColor(R.color.white));
                monthlyTab.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });

        yearIds = new ArrayList<>();
        yearLabels = new ArrayList<>();

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("VIEW FEE");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            // Both branches resolve to the app's private data directory plus "/databases/";
            // dataDir is used from API 17 on.
            if (Build.VERSION.SDK_INT >= 17)
                databaseDir = getApplicationInfo().dataDir + "/databases/";
            else
                databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFilePath = databaseDir + databaseName;
            // Opens the same database file the rest of the app uses; openOrCreateDatabase creates
            // an empty file if none exists.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            // Only the first row is read. If the table is empty or missing, the read throws and
            // the catch below leaves email, studentId, schoolId and the rest as empty strings.
            Cursor pCur = database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent",null);
            pCur.moveToFirst();
            email = pCur.getString(pCur.getColumnIndex("uemail"));
            studentName = pCur.getString(pCur.getColumnIndex("student_name"));
            mute = pCur.getString(pCur.getColumnIndex("mute"));
            ulogin = pCur.getString(pCur.getColumnIndex("ulogin"));
            studentId = pCur.getString(pCur.getColumnIndex("student_id"));
            schoolId = pCur.getString(pCur.getColumnIndex("school_id"));
            pCur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The button acts on its label, which fetchFees sets to "PAY NOW" when the usage balance
        // is non-zero and to "PAID" when it is zero.
        mobilePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobilePayButton.getText().toString().equals("PAY NOW")){
                    // The previous selection is cleared before this payment's fee and amount are
                    // recorded. The lists are read again only in onActivityResult, after the
                    // gateway returns.
                    selectedFeeIds.clear();
                    selectedAmounts.clear();
                    // Fee type "1" sends the single shown balance as both amt and amounts, so the
                    // empty last argument is not read.
                    initiatePayment(balanceValue.getText().toString(),mobileFeeDtsId,"1","");
                    selectedFeeIds.add(mobileFeeDtsId);
                    selectedAmounts.add(balanceValue.getText().toString());
                }
                else if (mobilePayButton.getText().toString().equals("PAID")){
                    Toast.makeText(FeeActivity_new.this,"The Payment Already Made",Toast.LENGTH_SHORT).show();

                }

            }
        });

        monthlyFeePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (monthlyFeePayButton.getText().toString().equals("PAY NOW")){
                    selectedFeeIds.clear();
                    selectedAmounts.clear();
                    // Fee type "2" pays the shown total balance while sending monthlyBalance, the
                    // response's "balance" value, as amounts; initiatePayment strips brackets and
                    // spaces, so "[500, 500]" becomes "500,500".
                    initiatePayment(monthlyBalanceValue.getText().toString(),monthlyFeeDtsId,"2",monthlyBalance);
                    selectedFeeIds.add(monthlyFeeDtsId);
                    selectedAmounts.add(monthlyBalance);
                }
                else if (monthlyFeePayButton.getText().toString().equals("PAID")){
                    Toast.makeText(FeeActivity_new.this,"The Payment Already Made",Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Created once here and refilled by each fee response.
        feeItems = new ArrayList<>();
                termwiseItems = new ArrayList<>();
        yearIds.clear();
        yearLabels.clear();
        // The spinner offers one year, and yearIds holds the id sent for it at the same index.
        yearLabels.add("2020-2021");
        yearIds.add("7");
        academicYearSpinner.setAdapter(new ArrayAdapter<>(FeeActivity_new.this, android.R.layout.simple_dropdown_item_1line, yearLabels));
        // Setting the adapter makes the spinner report position 0 as selected once laid out, which
        // triggers the first fee fetch; later selections fetch again.
        academicYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (new ConnectivityChecker(FeeActivity_new.this).isConnected()) {
                    {
                        try {
                            // The request body names the school, the student and the selected year
                            // id.
                            JSONObject formDetails = new JSONObject();
                            formDetails.put("school_id", schoolId);
                            formDetails.put("student_id", studentId);
                            formDetails.put("academic_year", yearIds.get(i));
                            String url = preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.customFeeDetails;
                            fetchFees(formDetails, url);

                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    }
                }
                else{
                    Toast.makeText(FeeActivity_new.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Posts the request and, on a "success" answer, rebuilds the one-time cards, the gateway
     * settings and both lists. Any JSON key that is missing or has the wrong type throws and lands
     * in the outer catch, which ends handling of that response.
     */
    private void fetchFees(final JSONObject formDetails, String url) {
        JsonPostTask getFees = new JsonPostTask(this, formDetails, url, new ResponseListener() {
            @Override
            public void onResponse(String responseData) {

                // A null or empty answer only prompts a retry, and all screen state stays as it
                // was.
                if (responseData != null && !responseData.equals("")) {

                    try {
                        JSONObject responseJson = new JSONObject(responseData);

                        // A status other than "success" changes nothing on screen.
                        if (responseJson.getString("status").equals("success")) {
                            payableAmount = 0;

                            if (responseJson.has("MobileAppUsage")) {
                                mobileAppUsage = responseJson.getJSONObject("MobileAppUsage");
                                // An empty object hides the card and leaves earlier labels and ids
                                // in place.
                                if(mobileAppUsage.length() == 0){
                                    mobileAppUsageLayout.setVisibility(View.GONE);
                                }
                                else{
                                    mobileAppUsageLayout.setVisibility(View.VISIBLE);
                                    // The balance is read as an int and turned back into a string,
                                    // so a zero balance compares as exactly "0". For example,
                                    // balance 0 shows "PAID" on a yellow button, and balance 300
                                    // shows "PAY NOW".
                                    int mobileValue = mobileAppUsage.getInt("total_fee");
                                    String mobileTotal = String.valueOf(mobileValue);
                                    mobileFeeDtsId = mobileAppUsage.getString("fee_dts_id");
                                    totalAmountValue.setText(mobileTotal);
                                    String mobileBalance = String.valueOf(mobileAppUsage.getInt("balance"));
                                    if (!mobileBalance.equals("0")){

                                        mobilePayButton.setText("PAY NOW");
                                    }
                                    else{
                                        mobilePayButton.setText("PAID");
                                        mobilePayButton.setBackgroundColor(Color.parseColor("#ffc300"));

                                    }
                                    SimpleDateFormat sdf;
                                    // term_date arrives as yyyy-MM-dd and is shown as dd/MM/yyyy,
                                    // so "2021-04-15" becomes "15/04/2021". A bad date only skips
                                    // the label; the balance is still shown.
                                    sdf  =new SimpleDateFormat("yyyy-MM-dd");

                                    try{
                                        Date date =sdf.parse(mobileAppUsage.getString("term_date"));
                                        sdf.applyPattern("dd/MM/yyyy");
                                        String strDate = sdf.format(date);
                                        mobileAppUsageLabel.setText(mobileAppUsage.getString("fee_head") + " - (" + strDate + ") ");

                                    }catch(ParseException e){

                                        e.printStackTrace();

                                    }
                                    balanceValue.setText(mobileBalance);
                                }

                            }

                            // total_fee, total_balance and balance are each read only when
                            // present, so their views keep earlier text when a key is absent.
                            if (responseJson.has("MonthlyFeeFullPayment")) {
                                monthlyFeeFullPayment = responseJson.getJSONObject("MonthlyFeeFullPayment");
                                if(monthlyFeeFullPayment.length() == 0){
                                    monthlyFeeLayout.setVisibility(View.GONE);
                                }
                                else{
                                    monthlyFeeLayout.setVisibility(View.VISIBLE);

                                    monthlyFeeDtsId = monthlyFeeFullPayment.getString("fee_dts_id");

                                    if(monthlyFeeFullPayment.has("total_fee")) {
                                        int monthlyValue = monthlyFeeFullPayment.getInt("total_fee");
                                        String monthlyTotal = String.valueOf(monthlyValue);
                                        totalMonthlyValue.setText(monthlyTotal);
                                    }
                                    if(monthlyFeeFullPayment.has("total_balance")) {
                                        int monthlyTotalBalance = monthlyFeeFullPayment.getInt("total_balance");
                                        String monthlyTotalBalanceText = String.valueOf(monthlyTotalBalance);
                                        monthlyBalanceValue.setText(monthlyTotalBalanceText);
                                    }
                                    if(monthlyFeeFullPayment.has("balance")) {
                                        monthlyBalance = monthlyFeeFullPayment.getString("balance");
                                    }




                                    monthlyFeeHead.setText(monthlyFeeFullPayment.getString("fee_head")+ " Full Payment");

                                    // The button state reads total_balance without a presence
                                    // check, so this object needs that key for the rest of the
                                    // response to be handled.
                                    if (monthlyFeeFullPayment.getInt("total_balance") > 0){

                                        monthlyFeePayButton.setText("PAY NOW");
                                    }
                                    else{
                                        monthlyFeePayButton.setText("PAID");
                                        monthlyFeePayButton.setBackgroundColor(Color.parseColor("#ffc300"));

                                    }

                                }
                            }

                            // gateway_details is either the boolean false or an object;
                            // equals(false) matches only a Boolean false, and anything else is
                            // read as the gateway settings object.
                            if (responseJson.get("gateway_details").equals(false)) {

                                gatewayEnabled = "No";
                            } else {
                                gatewayEnabled = "Yes";
                                gatewayDetails = responseJson.getJSONObject("gateway_details");
                            }



                            // The monthly list and the selection are emptied before rebuilding, so
                            // a new response never mixes with the previous one.
                            feeItems.clear();
                            selectedFeeIds.clear();
                            selectedAmounts.clear();


                            // feeDetails maps each module name to an array of month entries, each
                            // with fee_dts_id, fee_head, term_date, total_fee and balance.
                            JSONObject monthlyFeeDetails = responseJson.getJSONObject("feeDetails");
                            if(monthlyFeeDetails.length() == 0){
                                // With no modules, the existing adapter is refreshed over its
                                // now-empty backing list instead of building a new adapter.
                                if(feeAdapter != null){
                                    feeAdapter.notifyDataSetChanged();
                                }
                            }
                            else if (monthlyFeeDetails.length() != 0) {
                                Iterator<String> monthlyFeeModules = monthlyFeeDetails.keys();
                                while (monthlyFeeModules.hasNext()) {
                                    String module = monthlyFeeModules.next();
                                    FeeItem feeItem = new FeeItem();
                                    feeItem.setStatus(gatewayEnabled);
                                    feeItem.setFeeName(module);
                                    JSONArray monthWiseFees = monthlyFeeDetails.getJSONArray(module);
                                    ArrayList<FeeItem> subItems = new ArrayList<>();
                                    ArrayList<String> monthTempFeeId = new ArrayList<>();
                                    ArrayList<String> monthTempAmount = new ArrayList<>();
                                    try {
                                        // Both sums add up the balance, so the parent's total and
                                        // balance are equal. For example, month balances 500, 0
                                        // and 300 give 800 for both and paid flag "2".
                                        int monthfee=0;
                                        int totmon=0;
                                        for (int i = 0; i < monthWiseFees.length(); i++) {
                                            JSONObject object = monthWiseFees.getJSONObject(i);
                                            FeeItem subFeeItem = new FeeItem();
                                            subFeeItem.setFeeDetailId(object.getString("fee_dts_id"));
                                            subFeeItem.setFeeName(object.getString("fee_head"));
                                            subFeeItem.setDate(object.getString("term_date"));
                                            subFeeItem.setTotalAmount(object.getString("total_fee"));
                                            monthfee+=object.getInt("balance");
                                            totmon+=object.getInt("balance");
                                            subFeeItem.setAmount(object.getString("balance"));
                                            monthTempFeeId.add(object.getString("fee_dts_id"));
                                            monthTempAmount.add(object.getString("balance"));

                                            subItems.add(subFeeItem);
                                        }

                                        // Flag "1" marks a module whose every month has a zero
                                        // balance; any outstanding balance gives "2".
                                        if(monthfee== 0)
                                        {
                                            feeItem.setPaidFlag("1");

                                        }
                                        else
                                        {
                                            feeItem.setPaidFlag("2");
                                        }
                                        // The parent carries all its months' ids and balances as
                                        // comma strings built from List.toString, so ["11","12"]
                                        // becomes "11,12". Removing spaces also strips any space
                                        // inside a value.
                                        feeItem.setFeeId(monthTempFeeId.toString().replace("[", "").replace("]", "").replace(" ",""));
                                        feeItem.setAmounts(monthTempAmount.toString().replace("[", "").replace("]", "").replace(" ",""));
                                        feeItem.setBalance(""+monthfee);
                                        feeItem.setTotalAmount(""+totmon);
                                        feeItem.setSubItems(subItems);
                                    } catch (Exception e) {
                                        // abandon the rest of the response on a malformed entry
                                        throw e;
                                    }
                                    feeItems.add(feeItem);
                                }

                                // A new adapter is built for each response, with this activity as
                                // its listener so row payments arrive in onPayNow.
                                feeAdapter = new FeeAdapter(FeeActivity_new.this, feeItems);
                                feeAdapter.setActionListener(FeeActivity_new.this);
                                feesList.setAdapter(feeAdapter);
                            }

                            // Termwise entries are grouped the same way as monthly ones, but each
                            // sub-item is named from term_name instead of fee_head.
                            JSONObject termWiseFees = responseJson.getJSONObject("termwiseFeeDetails");
                            if (termWiseFees.length() != 0) {
                                Iterator<String> monthlyFeeModules = termWiseFees.keys();
                                while (monthlyFeeModules.hasNext()) {
                                    String module = monthlyFeeModules.next();
                                    FeeItem feeItem = new FeeItem();
                                    feeItem.setStatus(gatewayEnabled);
                                    feeItem.setFeeName(module);
                                    JSONArray monthWiseFees = termWiseFees.getJSONArray(module);
                                    ArrayList<FeeItem> subItems = new ArrayList<>();
                                    ArrayList<String> monthTempFeeId = new ArrayList<>();
                                    ArrayList<String> monthTempAmount = new ArrayList<>();
                                    try {
                                        int totmon=0;
                                        int monthfee=0;
                                        for (int i = 0; i < monthWiseFees.length(); i++) {
                                            JSONObject object = monthWiseFees.getJSONObject(i);
                                            FeeItem subFeeItem = new FeeItem();
                                            subFeeItem.setFeeDetailId(object.getString("fee_dts_id"));
                                            subFeeItem.setFeeName(object.getString("term_name"));
                                            subFeeItem.setDate(object.getString("term_date"));
                                            subFeeItem.setTotalAmount(object.getString("total_fee"));
                                            monthfee+=object.getInt("balance");
                                            totmon+=object.getInt("balance");
                                            subFeeItem.setAmount(object.getString("balance"));
                                            monthTempFeeId.add(object.getString("fee_dts_id"));
                                            monthTempAmount.add(object.getString("balance"));

                                            subItems.add(subFeeItem);
                                        }
                                        if(monthfee== 0)
                                        {
                                            feeItem.setPaidFlag("1");

                                        }
                                        else{
                                            feeItem.setPaidFlag("2");
                                        }



                                        feeItem.setFeeId(monthTempFeeId.toString().replace("[", "").replace("]", "").replace(" ",""));
                                        feeItem.setAmounts(monthTempAmount.toString().replace("[", "").replace("]", "").replace(" ",""));

                                        feeItem.setBalance(""+monthfee);
                                        feeItem.setTotalAmount(""+totmon);
                                        feeItem.setSubItems(subItems);
                                    } catch (Exception e) {
                                        // abandon the rest of the response on a malformed entry
                                        throw e;
                                    }
                                    termwiseItems.add(feeItem);
                                }

                                // When both sections are present, the feeAdapter field ends up
                                // referring to this termwise adapter.
                                feeAdapter = new FeeAdapter(FeeActivity_new.this, termwiseItems);
                                feeAdapter.setActionListener(FeeActivity_new.this);
                                termwiseList.setAdapter(feeAdapter);
                            }
                            // mobileAppUsage and monthlyFeeFullPayment keep earlier values when
                            // this response lacks those keys, so the toast appears only when every
                            // section is empty or absent.
                            if((mobileAppUsage == null || mobileAppUsage.length() == 0) && (monthlyFeeFullPayment == null || monthlyFeeFullPayment.length() == 0) && termWiseFees.length() == 0 && monthlyFeeDetails.length() == 0){
                                Toast.makeText(FeeActivity_new.this, "Fee Data Not Available", Toast.LENGTH_SHORT).show();
                            }



                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(FeeActivity_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }

            }
        });

        getFees.execute();
    }

    /**
     * Builds the pre-submit request for a one-time card payment. gatewayDetails must already hold
     * product_id and login from a fee response.
     */
    private void initiatePayment(String amount, String feeDtsId, String feeType, String amounts) {

        if (new ConnectivityChecker(this).isConnected()) {

            try {
                Date currentDT = new Date();
                // A timestamp string such as "20210415093012" is appended to the email to form a
                // proposed mer_txn; the server's returned mer_txn is the one sent to the gateway.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
                String txnId = dateFormat.format(currentDT);

                // The same moment is formatted again for the request and later handed to the
                // gateway as its date.
                SimpleDateFormat cTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                String date = cTime.format(currentDT);

                JSONObject paymentUpdate = new JSONObject();
                paymentUpdate.put("date", date);
                paymentUpdate.put("surcharge", "NO");
                paymentUpdate.put("CardNumber", "");
                paymentUpdate.put("prod", gatewayDetails.getString("product_id"));
                paymentUpdate.put("clientcode", "001");
                paymentUpdate.put("mmp_txn", "");
                paymentUpdate.put("signature", "");
                paymentUpdate.put("udf5", "");
                paymentUpdate.put("amt", amount);
                paymentUpdate.put("udf6", "");
                paymentUpdate.put("udf3", "");
                paymentUpdate.put("merchant_id", gatewayDetails.getString("login"));
                paymentUpdate.put("udf4", "");
                paymentUpdate.put("udf1", "");
                paymentUpdate.put("udf2", "");
                paymentUpdate.put("auth_code", "");
                paymentUpdate.put("discriminator", "All");
                paymentUpdate.put("mer_txn", email + txnId);
                paymentUpdate.put("bank_txn", "");
                paymentUpdate.put("udf9", "");
                paymentUpdate.put("ipg_txn_id", "");
                paymentUpdate.put("bank_name", "");
                paymentUpdate.put("desc", "");
                paymentUpdate.put("f_code", "");
                paymentUpdate.put("school_id", schoolId);
                paymentUpdate.put("student_id", studentId);
                paymentUpdate.put("fee_dts_id", feeDtsId);
                // full monthly payments send the list of balances, other fees the single amount
                if (feeType.equals("2")) {
                    // Brackets and spaces are removed so a list-shaped string such as "[500, 500]"
                    // is sent as "500,500".
                    paymentUpdate.put("amounts", amounts.replace("[", "").replace("]", "").replace(" ",""));
                } else {
                    paymentUpdate.put("amounts", amount);
                }
                String url = preferences.getBaseUrl() + ApiUrls.paymentRequest;

                // The unformatted amount goes along separately because it becomes the gateway's
                // amt once the server accepts the request.
                requestPreSubmit(paymentUpdate, amount, date, url);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu item uses a custom action view, so its clicks are handled by this listener
        // rather than by onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.fee_history, menu);
        MenuItem myItem = menu.findItem(R.id.fee_history);
        LinearLayout historyView = (LinearLayout) myItem.getActionView();
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent allFeesPaid = new Intent(FeeActivity_new.this, Collections_new.class);
                startActivity(allFeesPaid);
            }
        });

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from a FeeAdapter row; only amount, amounts and feeIds are used. feeIds and amounts
     * arrive already comma-joined for the whole module.
     */
    @Override
    public void onPayNow(int position, String amount, String amounts, String term, String description, String termDate, String feeIds) {

        selectedFeeIds.clear();
        selectedAmounts.clear();
        this.selectedPaymentRef = feeIds;

        // Each list gets one element, so flattening them later returns the same comma strings the
        // row supplied.
        selectedFeeIds.add(feeIds);
        selectedAmounts.add(amounts);


        // amount must be an integer string; this parse comes before the try, so a value such as
        // "800.0" is not caught here.
        payableAmount = Integer.parseInt(amount);

        if (new ConnectivityChecker(this).isConnected()) {

            try {
                Date currentDT = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
                String txnId = dateFormat.format(currentDT);

                SimpleDateFormat cTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                String date = cTime.format(currentDT);

                JSONObject paymentUpdate = new JSONObject();
                paymentUpdate.put("date", date);
                paymentUpdate.put("surcharge", "NO");
                paymentUpdate.put("CardNumber", "");
                paymentUpdate.put("prod", gatewayDetails.getString("product_id"));
                paymentUpdate.put("clientcode", "001");
                paymentUpdate.put("mmp_txn", "");
                paymentUpdate.put("signature", "");
                paymentUpdate.put("udf5", "");
                // amt is sent as the double's text, so 800 becomes "800.0", while requestPreSubmit
                // receives the original "800" for the gateway.
                paymentUpdate.put("amt", "" + payableAmount);
                paymentUpdate.put("udf6", "");
                paymentUpdate.put("udf3", "");
                paymentUpdate.put("merchant_id", gatewayDetails.getString("login"));
                paymentUpdate.put("udf4", "");
                paymentUpdate.put("udf1", "");
                paymentUpdate.put("udf2", "");
                paymentUpdate.put("auth_code", "");
                paymentUpdate.put("discriminator", "All");
                paymentUpdate.put("mer_txn", "" + email + txnId);
                paymentUpdate.put("bank_txn", "");
                paymentUpdate.put("udf9", "");
                paymentUpdate.put("ipg_txn_id", "");
                paymentUpdate.put("bank_name", "");
                paymentUpdate.put("desc", "");
                paymentUpdate.put("f_code", "");
                paymentUpdate.put("school_id", schoolId);
                paymentUpdate.put("student_id", studentId);
                // The joined ids and amounts tell the server which fees this payment covers.
                paymentUpdate.put("fee_dts_id", selectedFeeIds.toString().replace("[", "").replace("]", "").replace(" ",""));
                paymentUpdate.put("amounts", selectedAmounts.toString().replace("[", "").replace("]", "").replace(" ",""));
                Log.e("updatedPaymentRequest", paymentUpdate.toString());
                String url = preferences.getBaseUrl() + ApiUrls.paymentRequest;

                requestPreSubmit(paymentUpdate, amount, date, url);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
        }

   }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are all onActivityResult needs to report a result, and onCreate reads
        // them back if the activity is recreated while the gateway is open.
        outState.putString("transactionId", transactionId);
        outState.putStringArrayList("selectedFeeIds", selectedFeeIds);
        outState.putStringArrayList("selectedAmounts", selectedAmounts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one launchPayGateway uses; a cancelled gateway that returns no
        // data sends nothing.
        if (requestCode == 1 && data != null) {


            String status = data.getStringExtra("status");
            String[] valueArray, keyArray;
            // The gateway returns its answer as parallel key and value arrays, paired here by
            // index.
            keyArray = data.getStringArrayExtra("responseKeyArray");
            valueArray = data.getStringArrayExtra("responseValueArray");


            if (null != keyArray && null != valueArray) {

                JSONObject paymentResponse = new JSONObject();
                String txnStatus = "";

                for (int index = 0; index < keyArray.length; index++) {

                    if (keyArray[index].equals("f_code")) {
                        txnStatus = valueArray[index];
                    }
                    try {
                        // Each gateway field is copied as is; a pair that fails to store is
                        // skipped and the loop goes on.
                        paymentResponse.put(keyArray[index], valueArray[index]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {

                    // The student, the pre-submit transaction id and the selected fees are added
                    // after the gateway fields, so they replace any gateway keys with the same
                    // names.
                    paymentResponse.put("school_id", schoolId);
                    paymentResponse.put("student_id", studentId);
                    paymentResponse.put("transaction_id", transactionId);
                    paymentResponse.put("fee_dts_id", selectedFeeIds.toString().replace("[", "").replace("]", "").replace(" ",""));
                    paymentResponse.put("amounts", selectedAmounts.toString().replace("[", "").replace("]", "").replace(" ",""));

                    String url = preferences.getBaseUrl() + ApiUrls.paymentResponse;
                    submitPaymentUpdate(paymentResponse, url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Starts the payment SDK's activity with the gateway settings from the fee response, the
     * amount, the server's merchant transaction id and the pre-submit date. A missing key in
     * gatewayDetails ends here without starting the activity.
     */
    public void launchPayGateway(final String payAmount, String merTxnId, String date) {
        try {
            Intent paymentIntent = new Intent(this, PayActivity.class);
            paymentIntent.putExtra("merchantId", gatewayDetails.getString("login"));
            paymentIntent.putExtra("txnscamt", "0");
            paymentIntent.putExtra("loginid", gatewayDetails.getString("login"));
            paymentIntent.putExtra("password", gatewayDetails.getString("password"));
            paymentIntent.putExtra("prodid", gatewayDetails.getString("product_id"));
            paymentIntent.putExtra("txncurr", "INR");
            paymentIntent.putExtra("clientcode", "007");
            paymentIntent.putExtra("custacc", gatewayDetails.getString("account_number"));
            paymentIntent.putExtra("amt", payAmount);
            paymentIntent.putExtra("txnid", merTxnId);
            paymentIntent.putExtra("date", date);
            paymentIntent.putExtra("customerEmailID", "");
            paymentIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            paymentIntent.putExtra("customerMobileNo", "");
            paymentIntent.putExtra("optionalUdf9", email);
            paymentIntent.putExtra("optionalUdf10", studentName);
            paymentIntent.putExtra("discriminator", "All");
            paymentIntent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
            paymentIntent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));
            // Request code 1 routes the gateway's answer to onActivityResult.
            startActivityForResult(paymentIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the gateway's answer to the server. An empty reply starts a wait, after which the
     * same data is sent again; this repeats until a non-empty reply arrives.
     */
    public void submitPaymentUpdate(JSONObject transactionData, String url) {

        JsonPostTask updatedPayment = new JsonPostTask(this, transactionData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("updatedPaymentResponse", response);
                if(!response.equals("")) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        Toast updated;
                        // Status 1 restarts this activity, so the new instance fetches fees again
                        // and shows the paid state; any other status shows the server's message.
                        if (jsonObject.getInt("status") == 1) {
                            // reload the screen so the paid state is fetched again
                            startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                            updated = Toast.makeText(FeeActivity_new.this, "Payment made successfully", Toast.LENGTH_SHORT);
                        } else {
                            updated = Toast.makeText(FeeActivity_new.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT);
                        }
                        updated.show();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{

                    // A dialog the user cannot cancel covers the screen while a 180000 ms (three
                    // minute) timer runs; its one-second ticks do nothing.
                    paymentState = 2;
                    progressDialog = new ProgressDialog(FeeActivity_new.this);
                    progressDialog.setTitle("Please Wait!");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    countDownTimer = new CountDownTimer(180000, 1000) {
                        public void onTick(long millisUntilFinished) {


                        }

                        public void onFinish() {
                            progressDialog.dismiss();
                            // the payment's result is sent again once the wait is over
                            submitPaymentUpdate(transactionData, url);
                        }

                    }.start();

                }
            }
        });

        updatedPayment.execute();
    }

    /**
     * Registers the payment with the server before the gateway opens. Only status 1 stores
     * transactionId and merTxnId and launches the gateway; any other status shows nothing, and an
     * empty reply asks the user to try again.
     */
    public void requestPreSubmit(JSONObject request, final String amount, final String date, String url) {

        JsonPostTask preSubmit = new JsonPostTask(this, request, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {

                Log.e("preSubmit", response);
                if(!response.equals("")){
                    try {
                        JSONObject preSubmitResponse = new JSONObject(response);
                        if(preSubmitResponse.getInt("status") == 1){
                            // transactionId is stored before the gateway opens so that
                            // onActivityResult, and a recreated activity, can send it back with
                            // the result.
                            transactionId = preSubmitResponse.getString("transaction_id");
                            merTxnId = preSubmitResponse.getString("mer_txn");

                            launchPayGateway(amount, merTxnId, date);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(FeeActivity_new.this, "Please try again", Toast.LENGTH_SHORT).show();
                }

            }
        });

        preSubmit.execute();
    }
}
