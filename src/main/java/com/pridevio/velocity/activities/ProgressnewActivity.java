/*
 * Shows a student's exam report cards for a chosen academic year. onCreate reads the school and
 * student ids from the first row of a local SQLite table. The year spinner maps each label to a
 * code and calls loadReports, which checks connectivity and posts the ids with that code.
 * fetchReport waits a configured delay, then hides the loading placeholder and rebuilds the report
 * list, building each entry's link by joining a base URL from the reply with a per-exam suffix. A
 * count of zero shows the no-data layout instead of the list.
 */
package com.pridevio.velocity.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.adapters.InvoiceAdapter2;
import com.pridevio.velocity.model.ExamReport;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressnewActivity extends BaseActivity {

    /**
     * The database file and the table it queries share this name.
     */
    private static String databaseName = "SchoolParent";
    private static String databasePath = "";
    ListView reportList;
    /**
     * Reused across year changes, and cleared before each refill so results do not pile up.
     */
    ArrayList<ExamReport> reports;
    ArrayList<String> academicYears;
    SQLiteDatabase database;
    String databaseFile;
    String schoolId;
    String classId;
    String classType = "";
    String studentId = "";
    LinearLayout noDataLayout;
    Button homeButton;
    LinearLayout shimmerLayout;
    Spinner yearSpinner;

    /**
     * A null or empty reply shows a retry toast and leaves the list unchanged.
     */
    private void fetchReport(JSONObject request, String url) {
        LoadingJsonPostTask task = new LoadingJsonPostTask(this, request, url, new ResultCallback() {
            public void onResult(String result) {
                if (result == null || result.equals("")) {
                    Toast.makeText(ProgressnewActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("ProgressReport", result);
                    // Parsing waits for the loader_delay resource, read as milliseconds, and that
                    // string must parse as a long or this call throws.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                // Read before the placeholder is hidden, so a reply without a
                                // count leaves the placeholder on screen.
                                int count = response.getInt("count");
                                shimmerLayout.setVisibility(View.GONE);
                                // A non-success status changes neither the list nor the no-data
                                // layout.
                                if (status.equals("success")) {
                                    if (count > 0) {
                                        String dynamicUrl = response.getString("dynamic_url");
                                        String manualUrl = response.getString("manual_url");
                                        JSONArray exams = response.getJSONArray("exams");
                                        reports.clear();
                                        for (int i = 0; i < exams.length(); i++) {
                                            JSONObject exam = exams.getJSONObject(i);
                                            ExamReport report = new ExamReport();
                                            report.setExamType(exam.getString("type_of_exam"));
                                            String link;
                                            // A manual entry appends its reportcard to manual_url,
                                            // and a dynamic entry appends its examtype_id to
                                            // dynamic_url; for example, base "B/" with examtype_id
                                            // "12" gives "B/12". Any other url_type leaves the
                                            // link unset.
                                            if (exam.getString("url_type").equals("manual_url")) {
                                                link = manualUrl + exam.getString("reportcard");
                                                report.setReportUrl(link);
                                            } else if (exam.getString("url_type").equals("dynamic_url")) {
                                                link = dynamicUrl + exam.getString("examtype_id");
                                                report.setReportUrl(link);
                                            }
                                            // The file is named by examtype_id whichever url type
                                            // was used, so "12" becomes "12.pdf".
                                            report.setFileName(exam.getString("examtype_id") + ".pdf");
                                            reports.add(report);
                                        }
                                        // A new adapter is made on each load, over the same reused
                                        // list.
                                        reportList.setAdapter(new InvoiceAdapter2(ProgressnewActivity.this, reports));

                                        int itemCount=reportList.getAdapter().getCount();
                                        String listItemCount="ques";
                                        Intent intent = new Intent(listItemCount).putExtra("qn",itemCount);
                                        reportList.setVisibility(View.VISIBLE);
                                        noDataLayout.setVisibility(View.GONE);
                                        return;
                                    }
                                    // Reached on success when the count is zero or less.
                                    reportList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));
                }
            }
        });
        task.execute();
    }

    /**
     * Uses the schoolId and studentId read in onCreate, and without a connection it only shows a
     * toast.
     */
    private void loadReports(String academicYear) {
        if (new ConnectivityChecker(this).isConnected()) {
            try {
                JSONObject request = new JSONObject();
                request.put("school_id", schoolId);
                request.put("student_id", studentId);
                request.put("academic_year", academicYear);
                fetchReport(request, preferences.getBaseUrl() + "get-updated-exam-results.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
    }

    /**
     * Finishes this screen directly, and the home arrow below uses the same path.
     */
    public void onBackPressed() {
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_progresspdf);
        academicYears = new ArrayList<>();
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        supportActionBar.setTitle("Progress Report");
        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        reportList = (ListView) findViewById(R.id.progressList);
        noDataLayout = (LinearLayout) findViewById(R.id.nodataLay);
        homeButton = (Button) findViewById(R.id.homebutton);
        this.yearSpinner = (Spinner) findViewById(R.id.academic_year);
        shimmerLayout = (LinearLayout) findViewById(R.id.shimmerFrame);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        reports = new ArrayList<>();
        academicYears.add("2020-2021");
        academicYears.add("2021-2022");
        yearSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, academicYears));
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Sends a code rather than the label; for example, "2021-2022" sends "8" and
                // "2020-2021" sends "7".
                String year = yearSpinner.getItemAtPosition(position).toString();
                if (year.equals("2019-2020")) {
                    loadReports("6");
                } else if (year.equals("2020-2021")) {
                    loadReports("7");
                } else if (year.equals("2021-2022")) {
                    loadReports("8");
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        try {
            // Both branches resolve to the app's databases directory, and the first uses dataDir,
            // which is available from API 17.
            databasePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? (getApplicationInfo().dataDir + "/databases/") : (getFilesDir().getParentFile().getPath() + "/databases/");
            databaseFile = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // Only the first row is read.
            Cursor cursor = database.rawQuery("select school_name,school_id,class_id,class_type,student_id from SchoolParent", null);
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex("school_name"));
            // An empty table makes these reads throw, and the catch leaves the fields at their
            // initial values.
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            classType = cursor.getString(cursor.getColumnIndex("class_type"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The home arrow goes through onBackPressed, which finishes this screen.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
