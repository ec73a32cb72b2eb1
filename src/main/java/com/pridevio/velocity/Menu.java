/*
 * Shows a menu image. onCreate reads the school and class ids from the first row of the local
 * SchoolParent database. When the device is online and both ids are non-empty, it calls fetchMenu.
 * fetchMenu posts the two ids as JSON to the uploads endpoint under the base URL. Its callback
 * takes the first entry of the reply's posts array, shows its title and loads the image at
 * images_path plus "/" plus its uploads name into a zoomable PhotoView through Glide. Back and the
 * up arrow both open the grid screen.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends BaseActivity {
    TextView titleView;
    PhotoView photoView;
    Boolean isConnected = false;
    private static String dataPath = "";
    private static String dbName = "SchoolParent";
    SQLiteDatabase database;
    ConnectivityChecker networkChecker;
    /**
     * Both ids start empty so that the length check in onCreate still runs when the database read
     * fails.
     */
    String dbPath = "", schoolId = "", classId = "";


    public void fetchMenu() {
        // Expects schoolId and classId to be filled already, as onCreate checks before calling
        // this method.
        final JSONObject postData = new JSONObject();
        try {

            postData.put("school_id", schoolId);
            postData.put("class_id", classId);
            // preferences comes from BaseActivity, and ApiUrls.uploads supplies the path appended
            // to its base URL.
            String menuUrl = preferences.getBaseUrl() + ApiUrls.uploads;

            Log.e("url", menuUrl);
            Log.e("sending", postData.toString());

            JsonPostTask jsonPostTask = new JsonPostTask(Menu.this, postData,
                    menuUrl, new ResponseListener() {

                @Override
                public void onResponse(String response) {
                    // A null or empty reply is treated as a failure to reach the server and shown
                    // as a toast. A non-success status returns without any message.
                    if (response != null && !TextUtils.isEmpty(response)) {
                        try {
                            Log.e("response", response);
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                if (!responseJson.getString(getString(R.string.resp)).equals("success"))
                                    return;
                                JSONArray jsonArray = responseJson.getJSONArray("posts");
                                // Only posts[0] is used. For example, images_path "media/menus"
                                // and uploads "week1.jpg" give "media/menus/week1.jpg". An empty
                                // posts array makes getJSONObject(0) throw a JSONException, which
                                // is dropped silently.
                                String menuImage = responseJson.getString("images_path") + "/" + jsonArray.getJSONObject(0).getString("uploads");

                                Log.e("TimeTable", menuImage);
                                try {
                                    // The title is set before the image request, so it stays shown
                                    // even if building the Glide request throws.
                                    titleView.setText(jsonArray.getJSONObject(0).getString("title"));
                                    // The target only forwards to the superclass, which puts the
                                    // decoded bitmap into photoView.
                                    BitmapImageViewTarget target = new BitmapImageViewTarget(photoView) {
                                        @Override
                                        protected void setResource(final Bitmap bitmap) {
                                            super.setResource(bitmap);

                                        }
                                    };
                                    // Glide is bound to the application context and shows the
                                    // background drawable as a placeholder until the bitmap
                                    // arrives.
                                    Glide.with(getApplicationContext()).asBitmap().load(menuImage).placeholder(R.drawable.background).into(target);
                                } catch (final Exception e) {
                                    Log.e("imgincatchis: ", e.toString());
                                }


                            } catch (final JSONException e) {
                                // malformed response: ignored
                            }

                        } catch (final Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(Menu.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            });
            jsonPostTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the grid screen instead of calling super, so this method does not finish the
        // activity itself.
        final Intent intent = new Intent(Menu.this, GridActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        photoView = (PhotoView) findViewById(R.id.ttimg);
        final ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Menu.this, R.color.ab_bg)));
        ab.setTitle("MENU");
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.title);

        try {
            // Both branches name the app's private databases directory. On API 17 and above it is
            // built from ApplicationInfo.dataDir, and older devices use the parent of the files
            // directory.
            if (Build.VERSION.SDK_INT >= 17) {
                dataPath = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                dataPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbPath = dataPath + dbName;

            // openOrCreateDatabase creates an empty file if none exists. A missing table or an
            // empty row set then throws, and the catch leaves both ids empty.
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            final Cursor cur = database.rawQuery("select school_name,school_id,class_id from SchoolParent", null);
            cur.moveToFirst();
            String schoolName = cur.getString(cur.getColumnIndex("school_name"));
            schoolId = cur.getString(cur.getColumnIndex("school_id"));
            classId = cur.getString(cur.getColumnIndex("class_id"));
            cur.close();
            database.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        networkChecker = new ConnectivityChecker(getApplicationContext());
        isConnected = networkChecker.isConnected();
        if (isConnected) {
            // Both ids must be non-empty; otherwise the screen stays blank without any message.
            if (classId.length() > 0 && schoolId.length() > 0) {
                fetchMenu();

            }
        } else
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses onBackPressed and then still returns whatever the superclass
        // reports.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
