/*
 * Shows a student's attendance as two lists and a summary line. onCreate reads the school, student
 * and class ids from the first row of the local SchoolParent database. When the device is online
 * and both the school and student ids are present, loadAbsents posts them, and its reply fills the
 * absent-day list. That reply then triggers loadReport, whose reply fills the monthly list and the
 * total line. Both requests send the same body, built by ids().
 */
package com.pridevio.velocity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that shows the selected child's attendance.
 */
public class Attendance extends BaseActivity {

    /**
     * File name of the local database, joined onto the app's databases directory.
     */
    private static String databaseName = "SchoolParent";
    /**
     * These start as empty strings rather than null, so the length checks in onCreate still work
     * when the database read fails.
     */
    String schoolId = "", studentId = "", classId = "";
    ListView absentList, reportList;
    TextView noAbsentsView, totalView;
    ArrayList<HashMap<String, String>> absents = new ArrayList<>();
    ArrayList<HashMap<String, String>> report = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Attendance.this, R.color.ab_bg)));
        actionBar.setTitle("ATTENDANCE");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(0x00000000));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        absentList = (ListView) findViewById(R.id.absent_list);
        reportList = (ListView) findViewById(R.id.report_list);
        noAbsentsView = (TextView) findViewById(R.id.no_absents);
        totalView = (TextView) findViewById(R.id.attendance_total);

        try {
            String dataDirPath;
            // API 17 and later takes the data directory from ApplicationInfo, and older versions
            // derive it from the parent of the files directory; both paths end in /databases/.
            if (Build.VERSION.SDK_INT >= 17)
                dataDirPath = this.getApplicationInfo().dataDir + "/databases/";
            else
                dataDirPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dataDirPath + databaseName, null);
            Cursor cursor = database.rawQuery("select school_id,student_id,class_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            cursor.close();
            // The database is closed once the ids are copied out, since nothing else here reads
            // it.
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no connection only a toast is shown, and neither list is requested.
        if (new ConnectivityChecker(getApplicationContext()).isConnected()) {
            // An empty id means the database read failed or found no row, so nothing is sent.
            // classId is not checked and may go out empty.
            if (schoolId.length() > 0 && studentId.length() > 0) {
                loadAbsents();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request body shared by both calls.
     */
    private JSONObject ids() throws Exception {
        JSONObject json = new JSONObject();
        json.put("school_id", schoolId);
        json.put("student_id", studentId);
        json.put("class_id", classId);
        return json;
    }

    /** The absent days; the report is asked for once they have arrived. */
    public void loadAbsents() {
        try {
            String url = preferences.getBaseUrl() + ApiUrls.parentAbsents;
            Log.e("url", url);
            new JsonPostTask(this, ids(), url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // A null or empty reply stops here, so loadReport is not requested either.
                    if (response == null || TextUtils.isEmpty(response)) {
                        Toast.makeText(Attendance.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            // Cleared before refilling so that a repeated call does not append
                            // duplicate rows.
                            absents.clear();
                            JSONArray array = responseJson.getJSONArray("absents");
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, String> row = new HashMap<>();
                                row.put("date", array.getJSONObject(i).getString("date"));
                                row.put("reason", array.getJSONObject(i).getString("reason"));
                                absents.add(row);
                            }
                            noAbsentsView.setVisibility(absents.isEmpty() ? View.VISIBLE : View.GONE);
                            absentList.setAdapter(new SimpleAdapter(Attendance.this, absents, android.R.layout.simple_list_item_2,
                                    new String[]{"date", "reason"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        }
                        // The report is requested after any reply that parses and carries the
                        // status field, even a non-success one. A parse failure skips it.
                        loadReport();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Working, absent and present days per month, and the totals. */
    public void loadReport() {
        try {
            String url = preferences.getBaseUrl() + ApiUrls.studentAbsentsReport;
            Log.e("url", url);
            new JsonPostTask(this, ids(), url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // There is no empty-reply check here; a null or empty reply fails inside
                        // the try and is only printed.
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            report.clear();
                            JSONArray array = responseJson.getJSONArray("report");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject month = array.getJSONObject(i);
                                HashMap<String, String> row = new HashMap<>();
                                row.put("month", month.getString("month"));
                                // Second line of each row, in working, present, absent order; e.g.
                                // 22, 20 and 2 give "Working days 22, Present 20, Absent 2".
                                row.put("days", "Working days " + month.getString("working_days") + ", Present "
                                        + month.getString("present_days") + ", Absent " + month.getString("absent_days"));
                                report.add(row);
                            }
                            reportList.setAdapter(new SimpleAdapter(Attendance.this, report, android.R.layout.simple_list_item_2,
                                    new String[]{"month", "days"}, new int[]{android.R.id.text1, android.R.id.text2}));
                            // The values are shown as the server sends them and nothing is
                            // computed here; e.g. 3, 60 and 95 read "Absent 3 of 60 working days,
                            // attendance 95%".
                            totalView.setText("Absent " + responseJson.getString("total_absent_days") + " of "
                                    + responseJson.getString("total_working_days") + " working days, attendance "
                                    + responseJson.getString("percentage") + "%");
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
