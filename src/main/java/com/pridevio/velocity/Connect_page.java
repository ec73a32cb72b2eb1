/*
 * Shows buttons for the school's social media links. onCreate reads the school id from the local
 * SchoolParent database. When the device is online and the id is not empty, loadLinks posts it to
 * fetch the school's details. Each of the four link keys decides whether its matching button is
 * shown and what address it opens. A message appears when no link is set.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import org.json.JSONObject;

/**
 * Screen that links to the school's social media pages.
 */
public class Connect_page extends BaseActivity {

    /**
     * File name of the local database, joined onto the databases directory built in onCreate.
     */
    private static String databaseName = "SchoolParent";
    /**
     * Starts empty rather than null, so the length check in onCreate holds when the database read
     * fails.
     */
    String schoolId = "";
    /** The school details' link keys, in the order of the buttons. */
    private String[] linkKeys = {"facebook_link", "twitter_link", "instagram_link", "youtube_link"};
    /**
     * Kept in the same order as linkKeys, since the button at index i shows the link under
     * linkKeys[i]; the two arrays must change together.
     */
    Button[] linkButtons;
    TextView noLinksView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_page);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Connect_page.this, R.color.ab_bg)));
        actionBar.setTitle("SOCIAL MEDIA");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(0x00000000));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        linkButtons = new Button[]{(Button) findViewById(R.id.facebook), (Button) findViewById(R.id.twitter),
                (Button) findViewById(R.id.instagram), (Button) findViewById(R.id.youtube)};
        noLinksView = (TextView) findViewById(R.id.no_links);

        try {
            String dataDirPath;
            // API 17 and later takes the data directory from ApplicationInfo, and older versions
            // use the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17)
                dataDirPath = this.getApplicationInfo().dataDir + "/databases/";
            else
                dataDirPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dataDirPath + databaseName, null);
            Cursor cursor = database.rawQuery("select school_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline, only a toast is shown and the buttons stay as laid out.
        if (new ConnectivityChecker(getApplicationContext()).isConnected()) {
            // An empty id means the database read failed or found no row, so no request is sent.
            if (schoolId.length() > 0) {
                loadLinks();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /** Shows a button per link the school has; a tap opens the link in a browser. */
    public void loadLinks() {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", schoolId);
            String url = preferences.getBaseUrl() + ApiUrls.schoolDetails;
            Log.e("url", url);
            new JsonPostTask(this, json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (response == null || TextUtils.isEmpty(response)) {
                        Toast.makeText(Connect_page.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // Success here is the status "1". Any other value, or a parse error,
                        // leaves the buttons and the no-links text untouched.
                        if (responseJson.getString(getString(R.string.resp)).equals("1")) {
                            JSONObject details = responseJson.getJSONObject("schoolDetails");
                            int shown = 0;
                            for (int i = 0; i < linkKeys.length; i++) {
                                // optString returns "" for a missing key, so a missing link hides
                                // its button just like an empty one.
                                final String link = details.optString(linkKeys[i]);
                                if (link.isEmpty()) {
                                    linkButtons[i].setVisibility(View.GONE);
                                } else {
                                    // Counts the visible buttons; e.g. with only instagram_link
                                    // set, shown ends at 1 and only the button at index 2 stays
                                    // visible.
                                    shown++;
                                    linkButtons[i].setVisibility(View.VISIBLE);
                                    // link is a final local of this iteration, so each button
                                    // opens its own address.
                                    linkButtons[i].setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The stored address is parsed as-is; no scheme is
                                            // added.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                        }
                                    });
                                }
                            }
                            // The no-links text appears only when all four keys were empty or
                            // missing.
                            noLinksView.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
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
