/*
 * Shows the student's cart from the server, lets the user remove one product or clear them all,
 * and pays for the cart total. onCreate reads the school and student ids from the local SQLite
 * table, and loadCartProducts fills the adapter rows, the parallel id, amount and quantity lists,
 * and totalAmount. Tapping pay posts an order request built from the stored gateway details; an
 * accepted order opens the payment SDK screen. onActivityResult posts that screen's answer back to
 * the server to be checked, and a paid answer clears the cart and opens the categories page.
 * transactionId ties the order request to that check and is kept across process death.
 */
package com.pridevio.velocity.Products;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives onRemove calls from CartAdapter, which is given this activity as its listener when the
 * cart loads.
 */
public class CartActivity extends BaseActivity implements CartRemoveListener {

    ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
    /**
     * Rows handed to CartAdapter, one per cart product, appended in server order by
     * loadCartProducts.
     */
    private ArrayList<CartItem> adapterItems = new ArrayList<CartItem>();
    RecyclerView cartRecycler;
    TextView totalAmountView, totalView;
    Button payButton;
    /**
     * Rebuilt in onCreate from the app's data directory before it is used.
     */
    private static String databasePath = "";
    /**
     * Serves as both the database file name and the table queried for the user's details.
     */
    private static String databaseName = "SchoolParent";
    SQLiteDatabase database;
    String databaseFile;
    /**
     * Taken from the first row of the local table; if that read fails they stay null, and putting
     * a null value into an org.json JSONObject drops the key from the request.
     */
    String email, studentName, mute, userLogin, studentId, schoolId,transactionId;
    CartItem currentItem;
    CartAdapter cartAdapter;
    CartRemoveListener listener;
    /**
     * These four lists are parallel: index i of each describes the same cart row. They are joined
     * into comma-separated strings for the payment requests.
     */
    ArrayList<String> productIds = new ArrayList<String>();
    ArrayList<String> attributeIds = new ArrayList<String>();
    ArrayList<String> amounts = new ArrayList<String>();
    ArrayList<String> quantities = new ArrayList<String>();
    /**
     * Set on each pay tap, or on restore; verifyPayment clears it after a paid answer.
     */
    SharedPreferences gatewayPrefs;
    /**
     * Sum of the cart amounts as whole numbers, built only in loadCartProducts; a removal restarts
     * the activity, so the sum is rebuilt from zero.
     */
    int totalAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // A process ended while the payment screen was open: the transaction it answers for, and
        // the gateway store the pay tap opened (a paid answer clears it).
        if (savedInstanceState != null) {
            transactionId = savedInstanceState.getString("transactionId");
            gatewayPrefs = getSharedPreferences("gateway_details", MODE_PRIVATE);
        }
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("CART");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        cartRecycler = findViewById(R.id.cart_recycle);
        totalAmountView = findViewById(R.id.total_amount_tv);
        totalView = findViewById(R.id.total_tv);
        payButton = findViewById(R.id.pay_now);
        // Held in a field so the adapter built inside the anonymous response callback gets the
        // activity, since `this` there is the callback.
        listener = this;
        try
        {
            // API 17 and later take the data directory from ApplicationInfo; older versions use
            // the parent of the files directory. Both end in /databases/.
            databasePath = (android.os.Build.VERSION.SDK_INT >= 17) ? getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFile = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // Only the first row is used; with no rows, moveToFirst returns false, getString
            // throws, and the catch leaves every user field null.
            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from "+databaseName,null);
            cursor.moveToFirst();
            email = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("student_id", studentId);
            // Posts the two ids; the cart fills in later, when the response arrives.
            loadCartProducts(object, preferences.getBaseUrl() + "getCartProducts.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
        payButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read again on each tap so the field points at the same store that
                        // verifyPayment later clears.
                        gatewayPrefs = getSharedPreferences("gateway_details", MODE_PRIVATE);
                        try {
                            // If the stored details are missing or not valid JSON, this throws
                            // JSONException and the tap only logs it; nothing is sent.
                            JSONObject gatewayObject = new JSONObject(gatewayPrefs.getString("gateway_details", ""));
                            Date date = new Date();
                            // hh is the 12-hour clock hour, and this pattern has no AM/PM marker.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                            String formattedDate = simpleDateFormat.format(date);
                            // The same instant as 14 digits, used below to form the merchant
                            // transaction id.
                            simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
                            String txnDate = simpleDateFormat.format(date);
                            JSONObject orderPaymentJson = new JSONObject();
                            orderPaymentJson.put("clientcode",gatewayObject.getString("client_code"));
                            orderPaymentJson.put("date",formattedDate);
                            orderPaymentJson.put("surcharge","NO");
                            orderPaymentJson.put("CardNumber","");
                            orderPaymentJson.put("prod",gatewayObject.getString("product_id"));
                            orderPaymentJson.put("mmp_txn","");
                            orderPaymentJson.put("signature","");
                            orderPaymentJson.put("udf5","");
                            orderPaymentJson.put("amt",totalAmount+"");
                            orderPaymentJson.put("udf6","");
                            orderPaymentJson.put("udf3","");
                            orderPaymentJson.put("merchant_id",gatewayObject.getString("login"));
                            orderPaymentJson.put("udf4","");
                            orderPaymentJson.put("udf1","");
                            orderPaymentJson.put("udf2","");
                            orderPaymentJson.put("auth_code","");
                            orderPaymentJson.put("discriminator","All");
                            // The merchant id is the user's email followed by the 14-digit stamp,
                            // so it changes each second for the same user.
                            orderPaymentJson.put("mer_txn",email+txnDate);
                            orderPaymentJson.put("bank_txn","");
                            orderPaymentJson.put("udf9","");
                            orderPaymentJson.put("ipg_txn_id","");
                            orderPaymentJson.put("bank_name","");
                            orderPaymentJson.put("desc","");
                            orderPaymentJson.put("f_code","");
                            orderPaymentJson.put("school_id",schoolId);
                            orderPaymentJson.put("student_id",studentId);
                            // Example: quantities ["2","1"] prints as "[2, 1]" and becomes "2, 1"
                            // once the brackets are stripped; the spaces after the commas stay in
                            // these four fields.
                            orderPaymentJson.put("quantity",quantities.toString().replace("[",""). replace("]", ""));
                            orderPaymentJson.put("amounts",amounts.toString().replace("[",""). replace("]", ""));
                            orderPaymentJson.put("product_id",productIds.toString().replace("[",""). replace("]", ""));
                            orderPaymentJson.put("attribute_id",attributeIds.toString().replace("[",""). replace("]", ""));
                            String apiUrl = preferences.getBaseUrl()+ ApiUrls.ExtendedApiUrls.orderPaymentRequest;
                            // The gateway login, password, account and hash keys travel in the
                            // callback's closure and are used only if the server accepts the
                            // order.
                            startPayment(orderPaymentJson,apiUrl,totalAmount+"",formattedDate,gatewayObject.getString("product_id"),gatewayObject.getString("login"),gatewayObject.getString("password"),gatewayObject.getString("account_number"),gatewayObject.getString("request_hash_key"),gatewayObject.getString("response_hash_key"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear_cart_menu, menu);
        menu.findItem(R.id.clear_cart);
        return true;
    }

    /**
     * Clear asks for confirmation first; on YES the server empties the whole cart, and type "1"
     * then moves on to the categories page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.clear_cart:
                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                builder.setMessage("Do you want to Clear The Cart ??");
                builder.setCancelable(false);
                builder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("school_id", schoolId);
                                    object.put("student_id", studentId);
                                    String apiUrl = preferences.getBaseUrl() + "clearCartProducts.php";
                                    clearCart(object, apiUrl, "1");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });

                builder.show();
                break;
        }
        // A second switch handles the up arrow. Both switches fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the ids and, on a "success" status, turns each cart_products entry into a CartItem
     * while appending to the parallel lists and the total. Then it shows the total and attaches a
     * vertical list adapter.
     */
    private void loadCartProducts(JSONObject jsonObject, String url) {
        new JsonPostTask(CartActivity.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // A null or empty body means the request gave nothing back, so only a retry toast
                // is shown.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject productResult = new JSONObject(result);
                        // Any status other than "success" leaves the screen empty with no message.
                        if (productResult.getString("status").equals("success")) {
                            // A missing cart_products key is treated as an empty cart; the
                            // dialog's button closes this activity.
                            if (productResult.has("cart_products")) {
                                JSONArray cartProducts = productResult.getJSONArray("cart_products");
                                for (int i = 0; i < cartProducts.length(); i++) {
                                    JSONObject object = cartProducts.getJSONObject(i);
                                    currentItem = new CartItem();
                                    currentItem.setTimestamp(object.getLong("id"));
                                    currentItem.setSize(object.getString("attribute"));
                                    currentItem.setCategoryId(object.getString("product_attribute_id"));
                                    attributeIds.add(object.getString("product_attribute_id"));
                                    currentItem.setProductId(object.getString("product_id"));
                                    productIds.add(object.getString("product_id"));
                                    currentItem.setName(object.getString("product_name"));
                                    String amt = object.getString("amount");
                                    amounts.add(amt);
                                    currentItem.setPrice(amt);
                                    // Example: amounts "120" and "80" give a total of 200. A
                                    // non-integer amount such as "99.50" throws
                                    // NumberFormatException, which is caught below and stops the
                                    // loop before the total and the adapter are set.
                                    totalAmount = totalAmount + Integer.parseInt(amt);
                                    // The image path is a base from string resources, then the
                                    // row's school id, then its image file name.
                                    currentItem.setImageUrl(getResources().getString(R.string.Image_url) + object.getString("school_id") + "/" + object.getString("image"));
                                    currentItem.setQuantity(object.getString("quantity"));
                                    quantities.add(object.getString("quantity"));
                                    adapterItems.add(currentItem);
                                }
                                totalAmountView.setText(String.valueOf(totalAmount));
                                cartAdapter = new CartAdapter(CartActivity.this, adapterItems, listener);
                                cartAdapter.notifyDataSetChanged();
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                cartRecycler.setAdapter(cartAdapter);
                                cartRecycler.setLayoutManager(layoutManager);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                                builder.setMessage("Your Cart is Empty");
                                builder.setPositiveButton("Okay",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                finish();
                                            }
                                        });
                                builder.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CartActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Posts a clear request. On "success", type "2" restarts this screen so the lists and total
     * reload from the server, and type "1" closes it and opens CategoriesPage. Any other type, or
     * any other status, changes nothing.
     */
    private void clearCart(JSONObject jsonObject, String url, final String type) {
        new JsonPostTask(CartActivity.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.equals("")) {
                    try {
                        Log.e("clearCartResult",result);
                        JSONObject responseObject = new JSONObject(result);
                        String status = responseObject.getString("status");
                        Log.d("clearCartResult_status", status);
                        if (status.equals("success")){
                            if (type.equals("2")) {
                                finish();
                                // The new instance fetches the cart again rather than editing the
                                // current lists in place.
                                startActivity(new Intent(getApplicationContext(), CartActivity.class));
                            } else if (type.equals("1")) {
                                finish();
                                startActivity(new Intent(getApplicationContext(), CategoriesPage.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CartActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Called by the adapter with a product id. It uses the same endpoint as clear-all, with
     * product_id added so only that product is cleared, and passes type "2" to reload the cart.
     */
    @Override
    public void onRemove(String id) {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("student_id", studentId);
            object.put("product_id", id);
            String apiUrl = preferences.getBaseUrl() + "clearCartProducts.php";
            clearCart(object, apiUrl, "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A status of "1" means the server created the order. Its transaction_id is kept for the later
     * check, and its mer_txn becomes the payment screen's txnid. Any other status does nothing.
     */
    private void startPayment(JSONObject jsonObject, String url,final String amt, final String date,final String prodId,final String gatewayLogin,final String gatewayPwd,final String custAcc,final String reqHash,final String resHash) {
        new JsonPostTask(CartActivity.this, jsonObject, url, new ResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject responseObject = new JSONObject(result);
                            if (responseObject.getString("status").equals("1")) {
                                transactionId = responseObject.getString("transaction_id");
                                String merchantTxnId = responseObject.getString("mer_txn");
                                launchPaymentActivity(amt,date,merchantTxnId,"","",prodId,gatewayLogin,gatewayPwd,custAcc,reqHash,resHash);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
    }

    /**
     * Passes the gateway credentials, amount and server transaction id as extras. Request code 1
     * must match the check in onActivityResult. Mobile and email arrive empty from startPayment;
     * the user's email goes in optionalUdf9 and the student name in optionalUdf10.
     */
    private void launchPaymentActivity(String txnAmt, String txnDate, String txnid, String customerMobile, String customerEmail,String prodId,String merlogin,String merPass,String custAcc,String reqHash,String resHash) {
        Intent paymentIntent = new Intent(this, PayActivity.class);
        paymentIntent.putExtra("merchantId", merlogin);
        paymentIntent.putExtra("txnscamt", "0");
        paymentIntent.putExtra("loginid", merlogin);
        paymentIntent.putExtra("password", merPass);
        paymentIntent.putExtra("prodid", prodId);
        paymentIntent.putExtra("txncurr", "INR");
        paymentIntent.putExtra("clientcode", "001");
        paymentIntent.putExtra("custacc", custAcc);
        paymentIntent.putExtra("amt", txnAmt);
        paymentIntent.putExtra("txnid", txnid);
        paymentIntent.putExtra("date", txnDate);
        paymentIntent.putExtra("customerEmailID", customerEmail);
        paymentIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
        paymentIntent.putExtra("customerMobileNo", customerMobile);
        paymentIntent.putExtra("optionalUdf9", email);
        paymentIntent.putExtra("optionalUdf10", studentName);
        paymentIntent.putExtra("discriminator", "All");
        paymentIntent.putExtra("signature_request", reqHash);
        paymentIntent.putExtra("signature_response", resHash);
        startActivityForResult(paymentIntent, 1);
    }

    /**
     * Keeps the order's transaction id so that a result delivered after process death can still
     * name it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("transactionId", transactionId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only request code 1 with returned data is handled; a screen that returns no intent does
        // nothing.
        if (requestCode == 1 && result != null) {
            result.getStringExtra("status");
            String[] responseKeyArray = result.getStringArrayExtra("responseKeyArray");
            String[] responseValueArray = result.getStringArrayExtra("responseValueArray");
            // Both arrays are needed and are paired by index: key i goes with value i.
            if (responseKeyArray != null && responseValueArray != null) {
                String fcode = "";
                JSONObject object = new JSONObject();
                // Copies every returned key and value into the check request; f_code is kept only
                // for the log line.
                for (int key = 0; key < responseKeyArray.length; key++) {
                    if (responseKeyArray[key].equals("f_code"))
                        fcode = responseValueArray[key];
                    try {
                        object.put(responseKeyArray[key], responseValueArray[key]);
                        Log.e("dtaaar", responseKeyArray[key] + " resValue : " + responseValueArray[key] + "kkkkk   " + fcode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    object.put("school_id", schoolId);
                    object.put("student_id", studentId);
                    object.put("transaction_id",transactionId);
                    object.put("quantity","1");
                    // Spaces are also removed here: "[3, 5]" becomes "3,5".
                    object.put("product_id",productIds.toString().replace("[",""). replace("]", "").replace(" ",""));
                    object.put("amounts",amounts.toString().replace("[","").replace("]", "").replace(" ",""));
                    String apiUrl = preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.orderPaymentResponse;
                    verifyPayment(object,apiUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A status of 1 counts as paid: it clears the gateway store and then the whole cart with type
     * "1", which leads to the categories page. Any other status reopens this screen. An empty body
     * does nothing.
     */
    public void verifyPayment(JSONObject jsonObject,String url){
        new JsonPostTask(CartActivity.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                if (!result.equals("")) {
                    try {
                        JSONObject responseObject = new JSONObject(result);
                        int status = responseObject.getInt("status");
                        if(status == 1){
                            Toast.makeText(CartActivity.this, "Payment made successfully", Toast.LENGTH_SHORT).show();
                            gatewayPrefs.edit().clear().apply();
                           try {
                               JSONObject object = new JSONObject();
                               object.put("school_id", schoolId);
                               object.put("student_id", studentId);
                               String apiUrl = preferences.getBaseUrl() + "clearCartProducts.php";
                               clearCart(object, apiUrl, "1");
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                        }else {
                            // Starting this activity's own intent and then finishing replaces the
                            // screen with a fresh one that reloads the cart; the no-animation flag
                            // hides the swap.
                            startActivity(getIntent().addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                            Toast.makeText(CartActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }
}
