/*
 * Lets a parent raise a support ticket. The school and student ids come from the local
 * SchoolParent table, and issue categories for that school are fetched into a spinner; images
 * chosen with the Pix picker are kept as bitmaps. On submit the description is checked, and each
 * bitmap is JPEG-compressed and Base64-encoded. One JSON POST then carries the category id, both
 * ids, the joined images and the description. A success reply opens the open-tickets screen and
 * clears the CategoryId preferences; the spinner's selection listener sets categoryId from
 * categoryIdMap before submit.
 */
package com.pridevio.velocity.SupportModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.fxn.pix.Pix;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class ParentSupportActivity extends BaseActivity {
    ArrayList<String> categoryNames = new ArrayList<String>();
    /**
     * Every picked image decoded so far. This class only adds to it, so images from several picker
     * runs are all sent together; the image adapter is given this same list.
     */
    ArrayList<Bitmap> selectedBitmaps = new ArrayList<Bitmap>();
    private Spinner spinner;
    TwoWayView imagesList;
    /**
     * Category name to server id. A name that repeats in the reply keeps the id of its last
     * occurrence.
     */
    HashMap<String, String> categoryIdMap = new HashMap<String, String>();
    ImageView uploadImageView;
    ImageGridAdapter imageAdapter;
    /**
     * Spinner labels; once categories load, index 0 is the placeholder added before the server
     * categories.
     */
    List<String> categoryLabels = new ArrayList<String>();
    /**
     * categoryId is null until the spinner listener stores a mapped id; description is set only
     * after the blank check passes.
     */
    String categoryId, description;
    EditText descriptionBox;
    Button submitButton;
    String schoolId, studentId, trimmedDescription;

    /**
     * Posts the school id to the categories endpoint and rebuilds the spinner from
     * category_details. A parse failure is only logged, and the spinner keeps its previous
     * adapter.
     */
    private void loadCategories(final String school_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", school_id);
            final String nUrl = preferences.getBaseUrl() + ApiUrls.issueCategories;
            JsonPostTask postTask = new JsonPostTask(this, jsonObject, nUrl, new ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    categoryLabels.clear();
                    // The placeholder goes first, so the spinner opens on it.
                    categoryLabels.add("Select Type of Issue");
                    Log.e("CategoriesResult", response);
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        JSONArray jsonArray = responseJson.getJSONArray("category_details");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            final String catName = object.getString("category_name");
                            final String catId = object.getString("id");
                            categoryIdMap.put(catName, catId);
                            categoryLabels.add(catName);
                        }
                        // A new adapter is set for each reply, built over categoryLabels.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, categoryLabels);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(arrayAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            postTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the form's views and attaches the submit handler; onCreate calls it before anything
     * else uses these fields.
     */
    private void bindViews() {
        spinner = (Spinner) findViewById(R.id.spinner);
        descriptionBox = (EditText) findViewById(R.id.et_desc);
        submitButton = (Button) findViewById(R.id.submit);
        uploadImageView = (ImageView) findViewById(R.id.imageupload);
        imagesList = (TwoWayView) findViewById(R.id.images_list);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> encodedImages = new ArrayList<String>();
                ProgressDialog progressDialog;
                // A blank description flags the field and sends nothing.
                trimmedDescription = (descriptionBox.getText().toString()).trim();
                if (trimmedDescription.isEmpty()) {
                    descriptionBox.setError("Description Cannot be Empty");
                    return;
                } else {
                    description = trimmedDescription;
                }
                try {
                    JSONObject ticketJson = new JSONObject();
                    String selectedCategory = spinner.getSelectedItem().toString().trim();
                    if (selectedCategory == "Select Type of Issue") {
                        Toast.makeText(ParentSupportActivity.this, "Please Select type of issue", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The dialog is shown and dismissed within this same click while every
                        // bitmap is encoded on this thread, so with many large images the click
                        // blocks until encoding ends.
                        progressDialog = new ProgressDialog(ParentSupportActivity.this);
                        progressDialog.setMessage("Uploading..");
                        progressDialog.show();
                        encodedImages.clear();
                        for (int i = 0; i < selectedBitmaps.size(); i++) {
                            String encodedImage = encodeImage(selectedBitmaps.get(i));
                            encodedImages.add(encodedImage);
                        }
                        progressDialog.dismiss();
                        // categoryId is whatever the spinner listener last stored, and is null if
                        // no mapped label was chosen.
                        ticketJson.put("id", categoryId);
                    }
                    ticketJson.put("student_id", studentId);
                    ticketJson.put("school_id", schoolId);
                    // Images are sent as one comma-separated list of Base64 strings
                    ticketJson.put("upload_file", encodedImages.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    ticketJson.put("description", description);
                    String nUrl = preferences.getBaseUrl() + ApiUrls.raiseSupportTicket;
                    Log.e("RaiseTicketJson", "  " + nUrl + "   " + ticketJson);
                    JsonPostTask postTask = new JsonPostTask(ParentSupportActivity.this, ticketJson, nUrl, new ResponseListener() {
                        @Override
                        public void onResponse(final String response) {
                            // A null reply shows a retry toast; a reply whose status is not
                            // success shows nothing.
                            if (response == null) {
                                Toast.makeText(ParentSupportActivity.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("Response", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("status").equals("success")) {
                                        Toast.makeText(ParentSupportActivity.this, "Issue Raised Successfully", Toast.LENGTH_SHORT).show();
                                        // After success the open-tickets screen is started and the
                                        // CategoryId preferences file is emptied; this form is not
                                        // finished.
                                        startActivity(new Intent(getApplicationContext(), PSupport_ViewOpenTickets.class));
                                        SharedPreferences preferences = getSharedPreferences("CategoryId", Context.MODE_PRIVATE);
                                        preferences.edit().clear().apply();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    postTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the school and the chosen child from the SchoolParent row, as the tickets' lists do.
     * If that read fails, the catch skips loadCategories and the spinner stays empty.
     */
    private void loadUserData() {
        try {
            // Opening by name resolves to the app's databases directory, which is the same
            // SchoolParent file the ticket list opens by full path.
            SQLiteDatabase database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
            // Categories are requested only after both ids are read, since the request needs the
            // school id.
            loadCategories(schoolId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_support);
        // bindViews must follow setContentView, and the listeners below rely on the views it
        // finds.
        bindViews();
        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Parent Support");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ConnectivityChecker checker = new ConnectivityChecker(this);
        if (checker.isConnected()) {
            // Ids and categories load only when connected; otherwise the spinner stays empty while
            // this activity lives.
            loadUserData();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do You want to Check?");
            builder.setTitle("No Internet Connection");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes opens Wi-Fi settings without closing this screen; No calls
                    // finishAffinity, which finishes this activity and the ones below it in the
                    // task that share its affinity.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAffinity();
                }
            });
            builder.show();
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                if (parent.getItemAtPosition(position).toString().equals("Select Issue Category")) {
                    categoryId = null;
                } else {
                    String selectedItem = spinner.getSelectedItem().toString();
                    // The label is looked up in categoryIdMap; the placeholder and any other
                    // unmapped label give null.
                    categoryId = categoryIdMap.get(selectedItem);
                    Log.e("selected_issue", selectedItem + categoryId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        uploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        // The adapter is built over selectedBitmaps, with an empty string as its last argument.
        imageAdapter = new ImageGridAdapter(ParentSupportActivity.this, R.layout.selected_images_model_lay, selectedBitmaps ,"");
        imagesList.setAdapter(imageAdapter);
        imagesList.setItemMargin(10);
    }

    private void openImagePicker() {
        // Request code 1234 must match the check in onActivityResult. Up to 100 images may be
        // picked, videos are excluded and the picker is locked to portrait.
        com.fxn.pix.Options options = com.fxn.pix.Options.init()
                .setRequestCode(1234)
                .setCount(100)
                .setFrontfacing(false)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setPath("/pix/images");
        Pix.start(this, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored here, after super has run.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages", returnValue.toString());
            for (int i = 0; i < returnValue.size(); i++) {
                // The list is shown as soon as one path comes back, even if none of the paths
                // decodes.
                imagesList.setVisibility(View.VISIBLE);
                // Each path is decoded at full size in ARGB_8888, so memory grows with every image
                // kept.
                Bitmap bitmap = decodeBitmap(returnValue.get(i));
                // A file that cannot be decoded is left out, so it cannot fail every later submit.
                if (bitmap != null) selectedBitmaps.add(bitmap);
            }
            // The adapter gets the whole accumulated list, not just this pick.
            imageAdapter.setData(ParentSupportActivity.this, selectedBitmaps);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the grid screen instead of calling super, so the default back handling does
        // not run.
        Intent intent = new Intent(this, GridActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 24 reopens the picker whatever the grant results are.
        if (requestCode == 24) {
            openImagePicker();
        }
    }

    /**
     * Reads the file at the given path and returns a full-size bitmap. It returns null when the
     * file cannot be opened or BitmapFactory cannot decode it, so callers must skip null.
     */
    public Bitmap decodeBitmap(String uri) {
        try {
            File imageFile = new File(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream inputStream = new FileInputStream(imageFile);
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compresses at JPEG quality 90 and Base64-encodes with NO_WRAP, so the result has no line
     * breaks and joins cleanly into the comma-separated upload_file value.
     */
    public String encodeImage(Bitmap bitmapImage) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, bytearrayoutputstream);
        byte[] imageInByte = bytearrayoutputstream.toByteArray();
        return Base64.encodeToString(imageInByte, Base64.NO_WRAP);
    }
}
