/*
 * Lists the product categories for the student's school in a grid and opens the cart from the
 * menu. onCreate reads the school id from the local SQLite table and, when the device is online,
 * posts it to getproductcategories.php. loadCategories turns each returned category into a
 * ProductItem and hands the list to ProductAdapter; an empty list shows a dialog that closes the
 * page.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesPage extends BaseActivity {

    GridView categoryGrid ;
    ProductAdapter categoryAdapter;
    /**
     * Stays empty in this class and is passed to ProductAdapter alongside the categories.
     */
    ArrayList<CategoryItem> subCategories = new ArrayList<CategoryItem>();
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    SQLiteDatabase database;
    /**
     * The text fields default to empty strings, but studentId and schoolId stay null if the
     * database read fails.
     */
    String databaseFile,mute="",userLogin="",studentName="",email="",studentId,schoolId;
    ArrayList<ProductItem> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_page);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("CATEGORIES");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        try
        {
            // API 17 and later use the data directory from ApplicationInfo; older versions use the
            // parent of the files directory.
            databasePath = (android.os.Build.VERSION.SDK_INT >= 17) ? getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFile = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // Only the first row is read; with no rows, getString throws, the catch runs, and
            // schoolId stays null for the request.
            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from "+databaseName,null);
            cursor.moveToFirst();
            email = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            // Closed right after the read, since nothing else here queries it.
            database.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Created before the request so that loadCategories can append to it.
        categories = new ArrayList<>();
        categoryGrid = findViewById(R.id.fees_list);
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(this);
        // When offline, only a toast is shown: the grid stays empty and nothing retries.
        if (connectivityChecker.isConnected()) {
            try {
                JSONObject object = new JSONObject();
                object.put("school_id",schoolId);
                loadCategories(object,preferences.getBaseUrl()+"getproductcategories.php");
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {
            Toast.makeText(this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        menu.findItem(R.id.badge);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This page stays underneath the cart; a full clear in CartActivity starts another
            // CategoriesPage on top.
            case R.id.badge:
                Intent intent = new Intent(CategoriesPage.this, CartActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // A separate switch handles the up arrow; both fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the school id. On a "success" status it either reports that no categories exist or
     * builds one ProductItem per entry and sets the grid adapter. Any other status does nothing.
     */
    private void loadCategories(JSONObject jsonObject,String url){
        new JsonPostTask(CategoriesPage.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject categoriesResult = new JSONObject(result);
                        if(categoriesResult.getString("status").equals("success")) {
                            JSONArray categoriesList = categoriesResult.getJSONArray("product_categories");
                            // An empty array shows a dialog that cannot be cancelled, and its
                            // button closes the page. The adapter is notified only if one was set
                            // earlier.
                            if(categoriesList.length() == 0){
                                if(categoryAdapter != null){
                                    categoryAdapter.notifyDataSetChanged();
                                }
                                AlertDialog alert = new AlertDialog.Builder(CategoriesPage.this).create();
                                alert.setMessage("Products Not Available");
                                alert.setButton("Okay", new DialogInterface.OnClickListener()
                                { public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.dismiss();
                                    finish();
                                }
                                });
                                alert.setCancelable(false);
                                alert.show();
                            }else {
                                for (int i = 0; i < categoriesList.length(); i++) {
                                    JSONObject object = categoriesList.getJSONObject(i);
                                    ProductItem categoryItem = new ProductItem();
                                    // Only id, name and image come from the server; discount, sort
                                    // order and description are left blank.
                                    categoryItem.setId(object.getString("id"));
                                    categoryItem.setTitle(object.getString("category_name"));
                                    categoryItem.setDiscount("");
                                    // The image path is a fixed base, then the school id, then the
                                    // category's image file name.
                                    categoryItem.setImageUrl("https://school-portal.example/uploads/schools/"+schoolId+"/"+object.getString("image"));
                                    categoryItem.setSortOrder("");
                                    categoryItem.setDescription("");
                                    categories.add(categoryItem);
                                }
                                // The adapter is built once, after every row has been added, so
                                // the grid shows the full list at once.
                                categoryAdapter = new ProductAdapter(CategoriesPage.this, categories, subCategories, 2);
                                categoryGrid.setAdapter(categoryAdapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null or empty body means the request gave nothing back, so only a retry
                    // toast is shown.
                    Toast.makeText(CategoriesPage.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }
}
