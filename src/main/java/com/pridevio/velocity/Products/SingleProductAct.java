/*
 * Shows one product and posts it to the cart. onCreate reads the student id from the first
 * SchoolParent row, asks getproducts.php for the product_id and school_id extras, and wires the
 * add button. loadProduct fills the name, description, Glide image and a spinner of sizes, keeping
 * sizeIds and sizeLabels in the same order so a spinner position maps to a size id. The add button
 * sends that size id with quantity 1 to addCartProducts.php, and addToCart reports the reply as a
 * toast.
 */
package com.pridevio.velocity.Products;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that shows a single product and lets the parent add it to the cart (started with the
 * extras "product_id" and "school_id"): one size of it at a time.
 */
public class SingleProductAct extends BaseActivity {

    ImageView productImage;
    TextView nameView, descriptionView;
    Spinner sizeSpinner;
    Button addButton;
    String productId, schoolId, studentId;
    /**
     * sizeIds and sizeLabels are appended together in loadProduct, so index i of one matches index
     * i of the other and spinner position i.
     */
    ArrayList<String> sizeIds = new ArrayList<String>();
    ArrayList<String> sizeLabels = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_product);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("PRODUCT");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        productImage = findViewById(R.id.product_image);
        nameView = findViewById(R.id.product_name);
        descriptionView = findViewById(R.id.product_description);
        sizeSpinner = findViewById(R.id.product_sizes);
        addButton = findViewById(R.id.add_to_cart);
        productId = getIntent().getStringExtra("product_id");
        // schoolId comes from the extras, not from SQLite; studentId is the only value read from
        // the database.
        schoolId = getIntent().getStringExtra("school_id");
        try {
            // Reads the first row only; on an empty table getString throws, the catch logs it, and
            // studentId stays null for the add request.
            SQLiteDatabase database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            Cursor cursor = database.rawQuery("select student_id from SchoolParent", null);
            cursor.moveToFirst();
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("product_id", productId);
            // Same endpoint as the category list but keyed by product_id; the reply is read as
            // holding this product as the first element of products.
            loadProduct(object, preferences.getBaseUrl() + "getproducts.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sizeIds is empty while the reply is pending, after a failed reply, or when the
                // product has no sizes, so this guard also stops taps made during loading.
                if (sizeIds.isEmpty()) {
                    Toast.makeText(SingleProductAct.this, "Product Not Available", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("school_id", schoolId);
                    object.put("student_id", studentId);
                    object.put("product_id", productId);
                    // getSelectedItemPosition is the index into sizeLabels shown by the spinner,
                    // which is the same index in sizeIds.
                    object.put("product_attribute_id", sizeIds.get(sizeSpinner.getSelectedItemPosition()));
                    // Each tap sends one unit in its own request, so tapping twice sends two
                    // requests.
                    object.put("quantity", "1");
                    addToCart(object, preferences.getBaseUrl() + "addCartProducts.php");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.badge) {
            startActivity(new Intent(SingleProductAct.this, CartActivity.class));
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadProduct(JSONObject jsonObject, String url) {
        new JsonPostTask(SingleProductAct.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // On a null or empty reply only the retry toast shows; sizeIds stays empty, so the
                // add button keeps refusing.
                if (result == null || result.equals("")) {
                    Toast.makeText(SingleProductAct.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject productResult = new JSONObject(result);
                    // getJSONArray runs before the status check, so a reply without products
                    // throws and is only logged, with no toast.
                    JSONArray productList = productResult.getJSONArray("products");
                    // Only the first product is used, even if more come back.
                    if (productResult.getString(getString(R.string.resp)).equals("success") && productList.length() > 0) {
                        JSONObject product = productList.getJSONObject(0);
                        nameView.setText(product.getString("product_name"));
                        descriptionView.setText(product.getString("description"));
                        // The URL is built as on the list screen: the Image_url prefix, school_id,
                        // a slash and image.
                        String url = getResources().getString(R.string.Image_url) + product.getString("school_id") + "/" + product.getString("image");
                        // Glide shows R.drawable.background until the download finishes.
                        Glide.with(SingleProductAct.this).load(url).placeholder(R.drawable.background).into(productImage);
                        // A missing sizes key throws here after the name and image are already
                        // set, so the screen shows the product but adding it reports it as
                        // unavailable.
                        JSONArray sizes = product.getJSONArray("sizes");
                        for (int i = 0; i < sizes.length(); i++) {
                            JSONObject size = sizes.getJSONObject(i);
                            sizeIds.add(size.getString("id"));
                            // For example, attribute M and amount 250 give the label "Size : M
                            // Price: 250".
                            sizeLabels.add("Size : " + size.getString("attribute") + "  Price: " + size.getString("amount"));
                        }
                        sizeSpinner.setAdapter(new ArrayAdapter<String>(SingleProductAct.this, android.R.layout.simple_spinner_dropdown_item, sizeLabels));
                    } else {
                        Toast.makeText(SingleProductAct.this, "Product Not Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    private void addToCart(JSONObject jsonObject, String url) {
        new JsonPostTask(SingleProductAct.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // A null or unparsable reply throws, so every failure, parse error or
                    // non-success status ends in the same retry toast.
                    if (new JSONObject(result).getString(getString(R.string.resp)).equals("success")) {
                        Toast.makeText(SingleProductAct.this, "Added to Cart", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SingleProductAct.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SingleProductAct.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }
}
