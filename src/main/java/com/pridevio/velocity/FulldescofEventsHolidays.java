/*
 * Shows one event in full. onCreate binds the views, reads the school id from the first row of the
 * local SchoolParent database and takes the event id from the launching intent's extras. When the
 * device is online and both ids are non-empty, it calls loadEvent. loadEvent posts both ids as
 * JSON to the server, and its callback fills the title, dates, times and description once the
 * reply reports success. Back and the action bar's up arrow both lead to the calendar screen.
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

import java.util.ArrayList;

public class FulldescofEventsHolidays extends AppCompatActivity {
    Boolean isConnected = false;
    private static String dataPath = "";
    private static String dbName = "SchoolParent";
    SQLiteDatabase database;
    TextView titleView, startDateView, endDateView, startTimeView,endTimeView,
            descView;
    ConnectivityChecker networkChecker;
    /**
     * schoolId starts empty so that the length check in onCreate still runs when the database read
     * fails.
     */
    String dbPath = "", schoolId = "", eventId,pendingText = "";
    static ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();

    /**
     * Opens the calendar screen instead of calling super, so this method does not finish the
     * activity itself.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(FulldescofEventsHolidays.this,
                Callendar_updated.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_desc_evholidays);

        final ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(FulldescofEventsHolidays.this, R.color.ab_bg)));
        ab.setTitle(
                "EVENTS");
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setIcon(
                new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.back_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        final Bundle extras = getIntent().getExtras();
        if (extras.getString("event_id") != null)
            eventId = extras.getString("event_id");


        // Views are bound before any request starts, so the response callback always has them to
        // write into.
        titleView = (TextView) findViewById(R.id.title);
        startDateView = (TextView) findViewById(R.id.startdate);
        startTimeView = (TextView) findViewById(R.id.starttime);
        endDateView = (TextView) findViewById(R.id.enddate);
        endTimeView = (TextView) findViewById(R.id.endtime);
        descView = (TextView) findViewById(R.id.desc);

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
            // the catch logs the error, and schoolId stays empty, so loadEvent is skipped.
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            final Cursor cur = database
                    .rawQuery(
                            "select school_id from SchoolParent",
                            null);
            // Only the first row is read. On an empty table moveToFirst returns false and
            // getString throws, which the same catch absorbs.
            cur.moveToFirst();
            schoolId = cur.getString(cur.getColumnIndex("school_id"));
            cur.close();
            database.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        networkChecker = new ConnectivityChecker(getApplicationContext());
        isConnected = networkChecker.isConnected();
        // When offline, only a toast is shown and the views keep their layout defaults.
        if (isConnected) {
            if (schoolId.length() > 0 && eventId.length() > 0) {
                loadEvent();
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
     * The event named by event_id, in full.
     */
    public void loadEvent() {
        // Builds a body holding school_id and event_id and appends the event endpoint to the
        // configured base URL. Both go to JsonPostTask, which calls back with the raw reply text.
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", schoolId);
            json.put("event_id", eventId);
            String url = new ServerConfig(this).getBaseUrl() + "get-event-details.php";
            new JsonPostTask(this, json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The status key is read from the R.string.resp resource, and its value
                        // must equal exactly "success". Any other status leaves the views
                        // untouched.
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            JSONObject item = responseJson.getJSONObject("event");
                            // Views are filled in order. If a later field such as end_time is
                            // missing, getString throws and the earlier views keep their new text.
                            titleView.setText(item.getString("title"));
                            // Only dates get a label prefix. A start_date of X shows as "From :
                            // X", while a start_time of 10:00 shows as just 10:00.
                            startDateView.setText("From : " + item.getString("start_date"));
                            startTimeView.setText(item.getString("start_time"));
                            endDateView.setText("To : " + item.getString("end_date"));
                            endTimeView.setText(item.getString("end_time"));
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
