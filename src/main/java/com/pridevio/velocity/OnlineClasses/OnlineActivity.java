/*
 * Shows the student's online classes. On creation it reads school, student and class IDs from the
 * first row of a local SQLite table and posts them to the online-classes endpoint. After a
 * configured delay it parses the reply into OnlineClass objects kept in one list. Each reply
 * replaces that list's contents and builds a fresh OnlineClassAdapter over it, passing the IDs
 * that join taps send later. The refresh button repeats the request while the shimmer placeholder
 * shows, and the back and up buttons close the screen.
 */
package com.pridevio.velocity.OnlineClasses;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.api.ApiUrls.ExtendedApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends BaseActivity {


    SQLiteDatabase database;
    /**
     * These are filled in onCreate from the local table. If the read fails before a field is
     * reached, the IDs stay null and the other strings keep their empty defaults.
     */
    String schoolId, studentId, classId, studentName = "", muteFlag = "", userLogin = "", userEmail = "";

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * One list instance lasts for the activity's life; each reply clears and refills it, and each
     * new adapter wraps it.
     */
    ArrayList<OnlineClass> onlineClassArrayList;
    OnlineClassAdapter onlineClassAdapter;
    Button refreshBtn, backBtn;
    TextView subject_noti_tv, nodata_tv;
    ConstraintLayout rootLayout;
    LinearLayout shimmerLayout;
    /**
     * This is set in onCreate to the app's databases directory and joined with DBName to give
     * DBPath.
     */
    private static String DBLocation = "";
    private static String DBName = "SchoolParent";
    String DBPath;

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_subjects);
        refreshBtn = findViewById(R.id.btnRefresh);
        backBtn = findViewById(R.id.btnHome);
        subject_noti_tv = findViewById(R.id.tv_notifiy);
        nodata_tv = findViewById(R.id.tvnoData);
        rootLayout = findViewById(R.id.rllay);
        shimmerLayout = findViewById(R.id.shimmerFrame);
        onlineClassArrayList = new ArrayList<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("Online Classes");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        initViews();

        try {
            // From API 17 on, the data directory comes from ApplicationInfo; on older releases it
            // is the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17)
                DBLocation = getApplicationInfo().dataDir + "/databases/";
            else
                DBLocation = getFilesDir().getParentFile().getPath()
                        + "/databases/";

            DBPath = DBLocation + DBName;

            // This opens the file and creates an empty one if it is absent. In that case the query
            // below fails for lack of the table, and the catch keeps the activity running.
            database = SQLiteDatabase.openOrCreateDatabase(DBPath, null);
            Cursor c = database.rawQuery(
                    "select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            // Only the first row is read. If the table has no rows, the getString calls throw and
            // the catch leaves the remaining fields unset.
            c.moveToFirst();

            userEmail = c.getString(c.getColumnIndex("uemail"));
            studentName = c.getString(c.getColumnIndex("student_name"));
            muteFlag = c.getString(c.getColumnIndex("mute"));
            userLogin = c.getString(c.getColumnIndex("ulogin"));
            classId = c.getString(c.getColumnIndex("class_id"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the IDs are still null, org.json drops those keys, so the first request goes out
        // without them.
        JSONObject job2send = new JSONObject();
        try {
            job2send.put("student_id", studentId);
            job2send.put("school_id", schoolId);

            loadClasses(job2send);
        } catch (Exception e) {
            e.printStackTrace();
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is shown again here; the delayed reply handler hides it. The
                // refresh payload carries only student_id.
                shimmerLayout.setVisibility(View.VISIBLE);
                JSONObject job2send = new JSONObject();
                try {
                    job2send.put("student_id", studentId);
                    loadClasses(job2send);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Posts the payload through LoadingJsonPostTask to the online-classes endpoint on the
     * preferences base URL, and handles the reply in the callback below.
     */
    private void loadClasses(JSONObject job2send) {
        Log.e("sending_data", job2send.toString());
        LoadingJsonPostTask loadingJsonPostTask = new LoadingJsonPostTask(this, job2send,
                preferences.getBaseUrl() + ExtendedApiUrls.parentOnlineClasses, new ResultCallback() {
            // The delay is read from the loader_delay string resource with Long.parseLong and
            // taken as milliseconds, so a non-numeric value throws when the reply arrives. A new
            // Handler is made for each reply.
            @Override
            public void onResult(final String result) {
                // Results are shown after the configured loader delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The placeholder is hidden before parsing, so it goes away even when
                            // the reply cannot be parsed.
                            shimmerLayout.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(result);
                            Log.e("Online_Classes", jsonObject.toString());
                            // "success" must be an integer; turning it into text lets the branches
                            // compare strings, so 1 becomes "1". A missing or non-numeric value
                            // throws before the clear below, which leaves the previous rows in the
                            // list.
                            String status = String.valueOf(jsonObject.getInt("success"));
                            onlineClassArrayList.clear();
                            // Only "1" with a "classes" key fills the list. "4" and the no-rows
                            // case show the root layout and hide refresh. Any other value leaves
                            // the list empty with the views unchanged.
                            if (status.equals("1")) {
                                if (jsonObject.has("classes")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("classes");
                                    // isNull(0) is also true for an empty array, since index 0
                                    // holds no value, so an empty "classes" array takes the
                                    // no-data branch.
                                    if (!jsonArray.isNull(0)) {
                                        // When there are rows, refresh is shown, back is hidden,
                                        // and the list replaces the notice texts on a white
                                        // background.
                                        refreshBtn.setVisibility(View.VISIBLE);
                                        backBtn.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        subject_noti_tv.setVisibility(View.GONE);
                                        nodata_tv.setVisibility(View.GONE);
                                        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // The server sends id as an integer, and it is stored
                                            // as text like the other fields. A missing key in any
                                            // entry throws and ends the loop, and the rows already
                                            // added stay in the list.
                                            String detailsId = String.valueOf(jsonArray.getJSONObject(i).getInt("id"));
                                            String subjectName = jsonArray.getJSONObject(i).getString("subject_name");
                                            String startDate = jsonArray.getJSONObject(i).getString("start_date");
                                            String startTime = jsonArray.getJSONObject(i).getString("start_time");
                                            String endTime = jsonArray.getJSONObject(i).getString("end_time");
                                            String teacherName = jsonArray.getJSONObject(i).getString("first_name");
                                            String description = jsonArray.getJSONObject(i).getString("description");
                                            String availability = jsonArray.getJSONObject(i).getString("availability");
                                            String onlineId = jsonArray.getJSONObject(i).getString("online_class_id");

                                            OnlineClass onlineClass = new OnlineClass();
                                            onlineClass.setSubjectName(subjectName);
                                            onlineClass.setStartDate(startDate);
                                            onlineClass.setStartTime(startTime);
                                            onlineClass.setDetailsId(detailsId);
                                            onlineClass.setOnlineClassId(onlineId);
                                            onlineClass.setEndTime(endTime);
                                            onlineClass.setAvailability(availability);
                                            onlineClass.setDescription(description);
                                            onlineClass.setTeacherName(teacherName);

                                            onlineClassArrayList.add(onlineClass);
                                        }
                                    } else {
                                        //no data
                                        rootLayout.setVisibility(View.VISIBLE);
                                        // The back button keeps whatever visibility it already
                                        // had.
                                        refreshBtn.setVisibility(View.GONE);
                                    }
                                }
                            } else if (status.equals("4")) {
                                rootLayout.setVisibility(View.VISIBLE);
                                refreshBtn.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This runs after the try block even when a JSONException was caught, so
                        // the view gets a new layout manager and adapter over the list's current
                        // contents.
                        linearLayoutManager = new LinearLayoutManager(OnlineActivity.this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        // The IDs read at creation are passed here, and join taps send them to the
                        // attendance endpoint.
                        onlineClassAdapter = new OnlineClassAdapter(OnlineActivity.this, onlineClassArrayList, schoolId, classId, studentId);
                        recyclerView.setAdapter(onlineClassAdapter);

                    }
                }, Long.parseLong(OnlineActivity.this.getString(R.string.loader_delay)));


            }
        });
        // Starts the request; all UI work happens in the callback above, so nothing after this
        // waits for the reply.
        loadingJsonPostTask.execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it acts like back. The call still falls through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
