/*
 * Shows one holiday in full. onCreate reads the school id from the first row of the local
 * SchoolParent database and takes the holiday id from the launching intent's extras. When the
 * device is online and both ids are non-empty, it calls loadHoliday. loadHoliday posts both ids as
 * JSON to the server, and its callback fills the title, date and description views once the reply
 * reports success. Back and the action bar's up arrow both lead to the calendar screen.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.calenderModule.Callendar_updated;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.network.JsonPostTask;

import org.json.JSONObject;

public class Full_desc_holidays extends AppCompatActivity {
    Boolean isConnected = false;
    private static String dataPath = "";
    private static String dbName = "SchoolParent";
    SQLiteDatabase database;
    TextView titleView, startDateView, endDateView, descView;
    ConnectivityChecker networkChecker;
    /**
     * schoolId starts empty so that the length check in onCreate still runs when the database read
     * fails.
     */
    String dbPath = "", schoolId = "", holidayId,pendingText = "";

    /**
     * Opens the calendar screen instead of calling super, so this method does not finish the
     * activity itself.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(Full_desc_holidays.this,Callendar_updated.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_desc_holidays);

        final ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(Full_desc_holidays.this, R.color.ab_bg)));
        ab.setTitle("HOLIDAYS");
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setIcon(
                new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.back_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        final Bundle extras = getIntent().getExtras();
        if (extras.getString("holiday_id") != null)
            holidayId = extras.getString("holiday_id");

        try {
            // Both branches name the app's private databases directory. On API 17 and above it is
            // built from ApplicationInfo.dataDir, and older devices use the parent of the files
            // directory.
            if (Build.VERSION.SDK_INT >= 17) {
                dataPath = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                dataPath = this.getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbPath = dataPath + dbName;

            // openOrCreateDatabase creates an empty file if none exists. The query then throws,
            // the catch logs the error, and schoolId stays empty, so no request is sent.
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            final Cursor cur = database
                    .rawQuery(
                            "select school_id from SchoolParent",
                            null);
            // Only the first row is read. On an empty table moveToFirst returns false and
            // getString throws, which the same catch absorbs while schoolId is still empty.
            cur.moveToFirst();
            schoolId = cur.getString(cur.getColumnIndex("school_id"));
            cur.close();
            database.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        titleView = (TextView) findViewById(R.id.title);
        startDateView = (TextView) findViewById(R.id.startdate);
        endDateView = (TextView) findViewById(R.id.enddate);
        descView = (TextView) findViewById(R.id.desc);

        ab.setDisplayShowTitleEnabled(true);
        networkChecker = new ConnectivityChecker(getApplicationContext());
        isConnected = networkChecker.isConnected();
        // When offline, only a toast is shown and the views keep their layout defaults.
        if (isConnected) {
            if (schoolId.length() > 0 && holidayId.length() > 0) {
                loadHoliday();
            }
        } else
            Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow reuses onBackPressed and then still returns whatever the superclass
        // reports.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The holiday named by holiday_id, in full.
     */
    public void loadHoliday() {
        // Builds a body holding school_id and holiday_id and appends the endpoint name to the
        // configured base URL. Both go to JsonPostTask, which calls back with the raw reply text.
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", schoolId);
            json.put("holiday_id", holidayId);
            String url = new ServerConfig(this).getBaseUrl() + "get-holiday-details.php";
            new JsonPostTask(this, json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The status key is read from the R.string.resp resource, and its value
                        // must equal exactly "success". Any other status leaves the views
                        // untouched.
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            JSONObject item = responseJson.getJSONObject("holiday");
                            // Views are filled in order. If a later field such as end_date is
                            // missing, getString throws, the earlier views keep their new text,
                            // and the rest stay as they were.
                            titleView.setText(item.getString("title"));
                            // Dates get a label prefix. A start_date of X is shown as "From : X",
                            // and an end_date of Y as "To : Y".
                            startDateView.setText("From : " + item.getString("start_date"));
                            endDateView.setText("To : " + item.getString("end_date"));
                            descView.setText(item.getString("description"));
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
}
