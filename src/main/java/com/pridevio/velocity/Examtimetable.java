/*
 * Shows a school's exam timetable as a list of days that expand to show subjects. onCreate reads
 * the school, class and class type ids from the first row of a local SQLite table. If a
 * connectivity check passes and all three ids are non-empty, it posts them as JSON to the exam
 * timetable endpoint. After a delay set in a resource, the response callback turns each day key
 * into a Category holding one Subcategory per subject, appends them to examDays and calls
 * buildExamList, which inflates the nested rows into listContainer. The callback uses views that
 * onCreate looks up only after starting the request.
 */
package com.pridevio.velocity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;
import com.pridevio.velocity.views.RoundedLetterView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Examtimetable extends BaseActivity {

    /**
     * Scratch fields that buildExamList overwrites on every loop pass, so after a build they hold
     * the last row's values.
     */
    String dayName, subjectTitle, noteText;
    TextView nameView, itemNameView;
    TextView titleView, subtitleView;
    /**
     * Filled only by the response callback in fetchExamTimetable and read by buildExamList.
     */
    public ArrayList<Category> examDays;
    private LinearLayout listContainer;
    /**
     * Used both as the database file name and as the table name in the query in onCreate.
     */
    private static String databaseName = "SchoolParent";
    String databasePath;
    private static String dataDirPath = "";
    SQLiteDatabase database;
    ArrayList<String> subjectNames = new ArrayList<>();
    ConnectivityChecker networkChecker;
    /**
     * One flag for the whole activity: any row's touch sets it, but it is read only when rows are
     * built.
     */
    boolean expanded = false;
    boolean loaded = false;
    Boolean connected = false;
    /**
     * The empty defaults matter: if the database read fails, the length checks in onCreate skip
     * the request.
     */
    String schoolId = "", classId = "", classType = "";
    Button homeButton;

    ConstraintLayout emptyLayout;
    RelativeLayout mainLayout;
    LinearLayout shimmerFrame;

    /**
     * Builds three inflated levels per day: a header row with the day name, one subject row per
     * section with a drop-down, and a throwaway inflation per item. A subject row's subtitle is
     * overwritten for each item, so it ends up holding the last item's key. With the single Topic
     * that fetchExamTimetable adds per subject, that is the only item.
     */
    @SuppressLint("InflateParams")
    private void buildExamList() {
        // looping through all the nodes and adding to listview
        for (int i = 0; i < examDays.size(); i++) {
            @SuppressLint("InflateParams") View dayView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.p_homewrk_listitem, null);
            nameView = (TextView) dayView.findViewById(R.id.textViewName);
            RelativeLayout parentNode = (RelativeLayout) dayView.findViewById(R.id.linearFirst);
            ImageView arrowLayout = (ImageView) dayView.findViewById(R.id.imageFirstArrow);
            LinearLayout subjectDropDown = (LinearLayout) dayView.findViewById(R.id.linear_scroll);

            // One activity-wide flag sets the state a row is built in; a touch toggles its own row.
            if (!expanded) {
                subjectDropDown.setVisibility(View.GONE);
                arrowLayout.setImageResource(R.drawable.ic_right_arrow);
            } else {
                subjectDropDown.setVisibility(View.VISIBLE);
                arrowLayout.setImageResource(R.drawable.ic_down_arrow);
            }

            // Each row's listener captures that row's own arrow and drop-down, so a touch toggles
            // only its own row. Returning false leaves the event unconsumed.
            parentNode.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The toggle checks the row's current visibility rather than the
                            // shared flag; changing the flag only affects rows built later.
                            if (subjectDropDown.getVisibility() != View.VISIBLE) {
                                expanded = true;
                                arrowLayout.setImageResource(R.drawable.ic_down_arrow);
                                subjectDropDown.setVisibility(View.VISIBLE);
                            } else {
                                expanded = false;
                                arrowLayout.setImageResource(R.drawable.ic_right_arrow);
                                subjectDropDown.setVisibility(View.GONE);
                            }

                            return false;
                        }
                    });
            dayName = examDays.get(i).getName();
            nameView.setText(dayName);
            // Sections become subject rows in the order of the list built from the response array.
            for (int j = 0; j < examDays.get(i).getSections().size(); j++) {
                @SuppressLint("InflateParams") View subjectView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.p_homework_listitem1, null);
                titleView = (TextView) subjectView.findViewById(R.id.textViewTitle);
                subtitleView = (TextView) subjectView.findViewById(R.id.textViewTitle2);
                RoundedLetterView letterView =(RoundedLetterView)subjectView.findViewById(R.id.rlv_name_view);
                letterView.setVisibility(View.GONE);
                RelativeLayout subNode = (RelativeLayout) subjectView.findViewById(R.id.linearSecond);
                ImageView subArrow = (ImageView) subjectView.findViewById(R.id.imageSecondArrow);
                LinearLayout topicsDropdown = (LinearLayout) subjectView.findViewById(R.id.linear_scroll_third);
                subjectTitle = examDays.get(i).getSections().get(j).getName();
                titleView.setText(subjectTitle);
                for (int k = 0; k < examDays.get(i).getSections().get(j).getItems().size(); k++) {
                    @SuppressLint("InflateParams") View topicView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.p_homework_listitem2, null);
                    itemNameView = (TextView) topicView.findViewById(R.id.textViewItemName);
                    noteText = examDays.get(i).getSections().get(j).getItems().get(k).getKey();
                    subtitleView.setText(noteText);
                }
                // Subject rows go into the day's drop-down, and the day row is added to the
                // container only after all of its subjects.
                subjectDropDown.addView(subjectView);
            }
            listContainer.addView(dayView);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(Examtimetable.this, GridActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examtt);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Examtimetable.this, R.color.ab_bg)));
        actionBar.setTitle("EXAMS");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(0x00000000));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Builds the app's databases folder path. Before API 17 it is derived from the files
        // directory's parent, and from 17 on it comes from ApplicationInfo.dataDir.
        try {
            if (Build.VERSION.SDK_INT >= 17)
                dataDirPath = this.getApplicationInfo().dataDir + "/databases/";
            else
                dataDirPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            databasePath = dataDirPath + databaseName;
            // openOrCreateDatabase creates an empty file if none exists. The query then throws,
            // the catch logs it, and the ids stay empty, so no request is sent.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            String queryString = "select school_name,school_id,class_id,class_type from SchoolParent";
            Cursor cursor = database.rawQuery(queryString, null);
            // Only the first row is read. With no rows, getString throws and the same catch
            // handles it.
            cursor.moveToFirst();
            // The school name is read but its value is not kept.
            cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            classType = cursor.getString(cursor.getColumnIndex("class_type"));
            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        examDays = new ArrayList<>();
        examDays.clear();
        networkChecker = new ConnectivityChecker(getApplicationContext());
        connected = networkChecker.isConnected();
        // When offline, or when any id is empty, no request is made. The loading placeholder is
        // hidden only in the response callback, so it is not hidden on these paths.
        if (connected) {
            if (schoolId.length() > 0 && classId.length() > 0 && classType.length() > 0) {
                fetchExamTimetable();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
        // These lookups run after fetchExamTimetable is started; the delayed callback uses
        // emptyLayout, mainLayout and shimmerFrame.
        listContainer = (LinearLayout) findViewById(R.id.linear_listview);
        emptyLayout = (ConstraintLayout) findViewById(R.id.rllay);
        mainLayout = (RelativeLayout) findViewById(R.id.rlay);
        shimmerFrame = (LinearLayout) findViewById(R.id.shimmerFrame);
        homeButton = (Button) findViewById(R.id.btnHome);


        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow goes through onBackPressed, so it also opens GridActivity. The
        // call then still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the three ids as a JSON body and handles the reply in a ResponseListener. Any
     * exception while building or starting the request is only printed.
     */
    public void fetchExamTimetable() {
        try {
            JSONObject timetableJson = new JSONObject();
            timetableJson.put("school_id", schoolId);
            timetableJson.put("class_id", classId);
            timetableJson.put("class_type", classType);
            // The base URL comes from stored preferences and the path from ApiUrls.
            String timetableUrl = preferences.getBaseUrl() + ApiUrls.examTimetable;
            Log.e("url", timetableUrl);
            Log.e("sending", timetableJson.toString());
            final JsonPostTask examTask = new JsonPostTask(this, timetableJson, timetableUrl, new ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    Log.e("Response", response);
                    try {
                        // A null or empty reply shows a toast, and the loading placeholder is not
                        // hidden.
                        if (null != response && !TextUtils.isEmpty(response)) {
                            final Handler handler = new Handler();
                            // Parsing and rendering wait the number of milliseconds in the
                            // loader_delay string resource. If that string is not a valid long,
                            // parseLong throws inside this try and only a stack trace is printed.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shimmerFrame.setVisibility(View.GONE); // hide the loading placeholder
                                    try {
                                        // The response is parsed twice: responseJson supplies the
                                        // status and count fields, and the tokener result supplies
                                        // time_table.
                                        JSONObject responseJson = new JSONObject(response);
                                        JSONObject responseObject = (JSONObject) new JSONTokener(response).nextValue();
                                        // The status key name comes from the resp string resource.
                                        // For any value other than "success", only the placeholder
                                        // is hidden and nothing else changes.
                                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                                            // Count is compared as text, so only a value that
                                            // reads "0" shows the empty layout instead of the
                                            // list.
                                            if (responseJson.getString("count").equals("0")) {
                                                emptyLayout.setVisibility(View.VISIBLE);
                                                mainLayout.setVisibility(View.GONE);
                                            } else {
                                                emptyLayout.setVisibility(View.GONE);
                                                mainLayout.setVisibility(View.VISIBLE);
                                                JSONObject weekdaysJson = responseObject.getJSONObject("time_table");
                                                // Each key of time_table is a day. Days are appended
                                                // in the order the iterator yields them, and each
                                                // key's value must be an array of subject objects.
                                                Iterator<String> keys = weekdaysJson.keys();
                                                while (keys.hasNext()) {
                                                    String day = keys.next();
                                                    JSONArray subjectArray = weekdaysJson.getJSONArray(day);
                                                    ArrayList<Category.Subcategory> subjectItems = new ArrayList<>();

                                                    for (int i = 0; i < subjectArray.length(); i++) {
                                                        JSONObject subject = subjectArray.getJSONObject(i);
                                                        String subjectName = subject.getString("subject_name");
                                                        String date = subject.getString("exam_date");
                                                        // getString throws if a subject lacks subject_name,
                                                        // exam_date or notes. The catch below then stops
                                                        // parsing, and days already appended are not
                                                        // rendered.
                                                        String notes = subject.getString("notes");

                                                        ArrayList<Category.Subcategory.Topic> topicsArray = new ArrayList<>();
                                                        // Each subject gets exactly one Topic, built from
                                                        // its notes text with an empty second argument.
                                                        topicsArray.add(new Category.Subcategory.Topic(notes, ""));
                                                        // The subject title joins the date and name with
                                                        // four spaces; for example, date D and subject S
                                                        // give "D    S".
                                                        subjectItems.add(new Category.Subcategory(date+"    "+subjectName, topicsArray));
                                                    }
                                                    examDays.add(new Category(day, subjectItems));
                                                }
                                            }
                                            // On success this also runs when count is "0", when
                                            // examDays may be empty, so no rows are added.
                                            buildExamList();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, Long.parseLong(getString(R.string.loader_delay)));
                        } else {
                            Toast.makeText(Examtimetable.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Starts the request; the listener above handles whatever response the task returns.
            examTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once when the class loads, before any instance exists, to turn on AppCompat vector
     * drawable loading from resources.
     */
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
