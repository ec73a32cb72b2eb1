/*
 * Lists the school's showcase albums and opens one full screen on tap. onCreate reads the school
 * id straight from the SchoolParent database file. If the device is online and the id is
 * non-empty, loadShowcase posts it to get-showcase.php. The reply's showcase array is stored in
 * the static showcaseData and turned into two-line rows of title, date and photo count. A row tap
 * passes its position and the whole array as a string to FullScreenViewActivity, so list order
 * must match array order.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that shows the school's showcase posts.
 */
public class ShowCase_updated extends BaseActivity {
    /**
     * Static, so it outlives this screen and is shared by all instances; only a success reply
     * replaces it.
     */
    public static JSONArray showcaseData = new JSONArray();

    private static String databaseName = "SchoolParent";
    /**
     * Starts empty rather than null, so the length check in onCreate still works when the database
     * read throws before assigning it.
     */
    String schoolId = "";
    ListView showcaseList;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ShowCase_updated.this, R.color.ab_bg)));
        actionBar.setTitle("SHOWCASE");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(0x00000000));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        showcaseList = (ListView) findViewById(R.id.showcase_list);
        emptyView = (TextView) findViewById(R.id.showcase_empty);

        try {
            String dataDirPath;
            // From API 17 the path comes from the app's dataDir; older versions take the folder
            // from the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17)
                dataDirPath = this.getApplicationInfo().dataDir + "/databases/";
            else
                dataDirPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dataDirPath + databaseName, null);
            Cursor cursor = database.rawQuery("select school_id from SchoolParent", null);
            cursor.moveToFirst();
            // Only the first row's school_id is used; an empty table throws here, schoolId stays
            // empty, and no request is made.
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap opens the album's images full screen; FullScreenViewActivity finds the album at
        // "position" of showcaseData.
        showcaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(ShowCase_updated.this, FullScreenViewActivity.class)
                        .putExtra("position", position)
                        .putExtra("showcase", showcaseData.toString()));
            }
        });

        // Offline, only a toast shows; online but without a school id, nothing happens and the
        // list stays empty.
        if (new ConnectivityChecker(getApplicationContext()).isConnected()) {
            if (schoolId.length() > 0) {
                loadShowcase();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    public void loadShowcase() {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", schoolId);
            String url = preferences.getBaseUrl() + "get-showcase.php";
            Log.e("url", url);
            new JsonPostTask(this, json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // TextUtils.isEmpty already covers null; either way the user gets a server
                    // message and the list is left untouched.
                    if (response == null || TextUtils.isEmpty(response)) {
                        Toast.makeText(ShowCase_updated.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            // Assigned before the loop, so if a later album lacks a field, the
                            // static array already holds the new data while the list still shows
                            // the old rows.
                            showcaseData = responseJson.getJSONArray("showcase");
                            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                            for (int i = 0; i < showcaseData.length(); i++) {
                                JSONObject album = showcaseData.getJSONObject(i);
                                HashMap<String, String> row = new HashMap<>();
                                row.put("title", album.getString("title"));
                                // Date D and image_count 5 give the info line "D  (5 photos)".
                                row.put("info", album.getString("date") + "  (" + album.getString("image_count") + " photos)");
                                rows.add(row);
                            }
                            // The empty text is toggled only here, so it shows only when a success
                            // reply holds zero albums.
                            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                            // simple_list_item_2 maps title to text1 and info to text2; row order
                            // equals showcaseData order, which the click handler relies on.
                            showcaseList.setAdapter(new SimpleAdapter(ShowCase_updated.this, rows, android.R.layout.simple_list_item_2,
                                    new String[]{"title", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
