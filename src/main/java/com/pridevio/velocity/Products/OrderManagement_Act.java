/*
 * Lists the products of one category in a grid. onCreate reads the school id from the local
 * SchoolParent SQLite table and sends it, with the Cat_id extra, to getproducts.php. The
 * loadProducts callback turns the reply into ProductItem entries for a ProductAdapter. A success
 * reply may also carry a gateway_details object, which is saved as a JSON string in the
 * gateway_details SharedPreferences file before the product list is read. An empty product list
 * shows a dialog that closes the screen, the cart menu item opens CartActivity, and the home arrow
 * goes back.
 */
package com.pridevio.velocity.Products;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that manages the orders of one product category (started with its "Cat_id"): the
 * category's products, each opening SingleProductAct. Keeps the school's payment gateway from the
 * answer in the "gateway_details" store that CartActivity pays with.
 */
public class OrderManagement_Act extends BaseActivity {

    GridView productGrid;
    ProductAdapter productAdapter;
    /**
     * Filled only by the reply callback and handed by reference to the adapter; nothing here ever
     * clears it, it is only appended to.
     */
    ArrayList<ProductItem> products = new ArrayList<ProductItem>();
    /**
     * categoryId is null if the Cat_id extra is missing; schoolId stays null if the SQLite read
     * below throws.
     */
    String categoryId, schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_management);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("PRODUCTS");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        productGrid = findViewById(R.id.product_grid);
        categoryId = getIntent().getStringExtra("Cat_id");
        try {
            // Only the first row of SchoolParent is read; on an empty table moveToFirst returns
            // false and getString throws, the catch logs it, and the request is still sent with
            // schoolId null, which org.json's put treats as removing the key.
            SQLiteDatabase database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            Cursor cursor = database.rawQuery("select school_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("category_id", categoryId);
            // JsonPostTask runs the request asynchronously, so the grid stays empty until
            // onResponse runs.
            loadProducts(object, preferences.getBaseUrl() + "getproducts.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        // Returning true shows the cart menu, whose badge item is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.badge) {
            startActivity(new Intent(OrderManagement_Act.this, CartActivity.class));
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void loadProducts(JSONObject jsonObject, String url) {
        new JsonPostTask(OrderManagement_Act.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // A null or empty reply means the request produced nothing; the user is asked to
                // retry and nothing else changes.
                if (result == null || result.equals("")) {
                    Toast.makeText(OrderManagement_Act.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject productResult = new JSONObject(result);
                    // The status key is the R.string.resp resource; any value other than success
                    // is ignored without a message.
                    if (productResult.getString(getString(R.string.resp)).equals("success")) {
                        // get throws when gateway_details is absent, and the outer catch swallows
                        // it, so the product list is then never read; a present value that is not
                        // an object is just skipped.
                        if (productResult.get("gateway_details") instanceof JSONObject) {
                            getSharedPreferences("gateway_details", MODE_PRIVATE).edit()
                                    .putString("gateway_details", productResult.getJSONObject("gateway_details").toString()).apply();
                        }
                        JSONArray productList = productResult.getJSONArray("products");
                        // With zero products, a dialog whose only button dismisses it and finishes
                        // the activity is shown instead of an empty grid.
                        if (productList.length() == 0) {
                            AlertDialog alert = new AlertDialog.Builder(OrderManagement_Act.this).create();
                            alert.setMessage("Products Not Available");
                            alert.setButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            // Without this, back or an outside tap would dismiss only the dialog
                            // and leave the empty screen open.
                            alert.setCancelable(false);
                            alert.show();
                            return;
                        }
                        // A missing field in any product throws and ends the loop, leaving the
                        // earlier items in products but no adapter set.
                        for (int i = 0; i < productList.length(); i++) {
                            JSONObject object = productList.getJSONObject(i);
                            ProductItem product = new ProductItem();
                            product.setId(object.getString("id"));
                            product.setTitle(object.getString("product_name"));
                            product.setDescription(object.getString("description"));
                            // The image URL is the Image_url resource, then the product's own
                            // school_id, a slash and the image name; prefix P, school 7 and image
                            // a.jpg give P7/a.jpg.
                            product.setImageUrl(getResources().getString(R.string.Image_url) + object.getString("school_id") + "/" + object.getString("image"));
                            products.add(product);
                        }
                        // The adapter gets an empty CategoryItem list and the value 1, and its
                        // schoolId field is set before the grid receives it.
                        productAdapter = new ProductAdapter(OrderManagement_Act.this, products, new ArrayList<CategoryItem>(), 1);
                        productAdapter.schoolId = schoolId;
                        productGrid.setAdapter(productAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }
}
