/*
 * Shows a student's homework submissions in a list that can be filtered by subject. On create it
 * reads the student's identifiers from the first row of a local SQLite table, posts the student
 * and school ids to the server, and builds the subject spinner and a RecyclerView from the JSON
 * reply. openDatabase has to run before loadHomework, because the request body uses the studentId
 * and schoolId it fills in. The reply handler rebuilds parallel lists of subject names and ids,
 * turns category "1" and "2" homework entries into HwRemarkItem objects, and creates a new
 * HwRemarksAdapter. It then switches between an empty-state layout and the content layout based on
 * the count and the homework array.
 */
package com.pridevio.velocity.ViewHwRemarks;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwRemarksActivity extends BaseActivity{
    /**
     * These are filled by openDatabase from the local table. imagesPath is overwritten by each
     * server reply and is put in front of every file name.
     */
    String userEmail, studentName, classId, schoolId,studentId,imagesPath;
    HwRemarksAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Spinner subjectSpinner;
    Button homeButton;
    ConstraintLayout emptyLayout;
    LinearLayout contentLayout;

    /**
     * subjectNames and subjectIds are kept the same length, so index i of one belongs with index i
     * of the other; the spinner listener depends on this. fileNames collects one file string per
     * homework item and is handed to the adapter.
     */
    ArrayList<HwRemarkItem> homeworkItems =new ArrayList<>();
    ArrayList<String> subjectNames =new ArrayList<>();
    ArrayList<String> subjectIds =new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    String dbFilePath;
    SQLiteDatabase database;
    /**
     * dbName is used both as the database file name and as the table queried in openDatabase.
     */
    private static String dbDirPath = "";
    private static String dbName = "SchoolParent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwremarks);



        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(HwRemarksActivity.this, R.color.ab_bg)));
        actionBar.setTitle("My HomeWork");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);



        // initViews must run first so the views exist when the reply handler touches them.
        initViews();
        openDatabase();
        // Index 0 is a placeholder with id "0". The reply handler clears both lists and adds it
        // back.
        subjectNames.add("Select Subject");
        subjectIds.add("0");
        loadHomework(studentId);


    }

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.rvHwRemarks);
        subjectSpinner= (Spinner) findViewById(R.id.spSubjects);
        homeButton = (Button) findViewById(R.id.btnHome);
        emptyLayout = (ConstraintLayout) findViewById(R.id.rllay);
        contentLayout = (LinearLayout) findViewById(R.id.liner_lay);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), GridActivity.class));
            }
        });
    }

    /**
     * Posts {student_id, school_id} to the base URL plus the submissions endpoint, and onResponse
     * receives the reply body as a string. The outer catch only covers the JSONException that put
     * can throw.
     */
    private void loadHomework(final String studentId) {

        JSONObject postBody = new JSONObject();
        try {
            postBody.put("student_id", studentId);
            postBody.put("school_id", schoolId);

        new JsonPostTask(this, postBody, preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.studentHomeworkSubmissions, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Both lists are cleared and refilled together, which keeps each name paired with
                // its id and the placeholder at index 0.
                subjectNames.clear();
                subjectIds.clear();
                Log.e("hwRemarks", response);
                if (response != null) {
                    subjectNames.add("Select Subject");
                    subjectIds.add("0");
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt and getString throw JSONException if the key is missing. The
                        // inner catch handles it, so the rest of the handler is skipped and the
                        // lists hold only the placeholder.
                        int count = jsonObject.getInt("count");
                        imagesPath = jsonObject.getString("images_path");
                        // A count of zero or less shows the empty layout. Otherwise the content
                        // stays visible even if status is not "success".
                        if (count > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            if (jsonObject.getString("status").equals("success")) {
                                // The subject list is optional. Without it, the spinner keeps any
                                // adapter and listener set by an earlier reply.
                                if(jsonObject.has("subjects")) {
                                    JSONArray subjectsArr = jsonObject.getJSONArray("subjects");
                                    for (int i = 0; i < subjectsArr.length(); i++) {
                                        JSONObject sub = subjectsArr.getJSONObject(i);
                                        subjectNames.add(sub.getString("subject_name"));
                                        subjectIds.add(sub.getString("subject_id"));
                                    }
                                    subjectSpinner.setAdapter(new ArrayAdapter(HwRemarksActivity.this, android.R.layout.simple_dropdown_item_1line, subjectNames));
                                    subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Position 0 ("Select Subject", id "0") passes "" as the
                                        // second argument, and any other position passes "1". For
                                        // example, picking the second real subject, at position 2,
                                        // passes subjectIds.get(2) and "1". The adapter field is
                                        // read when the selection happens, so it refers to the
                                        // adapter created further down in this handler.
                                        adapter.filterBySubject(subjectIds.get(position), (position==0?"":"1"));
                                        }
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }
                                JSONArray hworkArray = jsonObject.getJSONArray("homework");
                                // Cleared before refilling, so a repeated reply does not duplicate
                                // entries. Entries with a category other than "1" or "2" are
                                // skipped.
                                homeworkItems.clear();
                                if (hworkArray.length() != 0) {
                                    for (int j = 0; j < hworkArray.length(); j++) {
                                        JSONObject hworkObject = hworkArray.getJSONObject(j);
                                        if (hworkObject.getString("category").equals("1")) {
                                            HwRemarkItem hwRemarkItem = new HwRemarkItem();
                                            // files is a comma-separated list and its first name
                                            // becomes the thumbnail URL. For example, files
                                            // "a.jpg,b.jpg" with imagesPath "P" gives "P/a.jpg".
                                            // An empty files string splits to [""], which gives
                                            // "P/".
                                            String[] split = hworkObject.getString("files").split(",");
                                            hwRemarkItem.setThumbnail(imagesPath + "/" + split[0]);

                                            // The same formatter parses with the input pattern and
                                            // then, after applyPattern, formats with a 12-hour
                                            // output pattern, so a time of 14:05 shows as 02:05
                                            // with the locale's PM marker. If parsing fails, the
                                            // stack trace is printed and the item keeps no date.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");

                                            try {
                                                Date currentTimeStamp = sdf.parse(hworkObject.getString("created_date"));
                                                sdf.applyPattern("dd/MM/yyyy hh:mm a");
                                                String strCurrentDate = sdf.format(currentTimeStamp);
                                                hwRemarkItem.setDate(strCurrentDate);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            hwRemarkItem.setCategory("1");//category
                                            hwRemarkItem.setSubjectName(hworkObject.getString("subject_name"));
                                            hwRemarkItem.setComments(hworkObject.getString("comments"));
                                            hwRemarkItem.setFiles(hworkObject.getString("files"));//files
                                            hwRemarkItem.setSubjectId(hworkObject.getString("subject_id"));//subject id
                                            // Category "1" stores the raw comma-separated files
                                            // string here, while category "2" stores the full path
                                            // built from imagesPath.
                                            fileNames.add(hworkObject.getString("files"));
                                            homeworkItems.add(hwRemarkItem);
                                        } else if(hworkObject.getString("category").equals("2")) {
                                            HwRemarkItem hwRemarkItem = new HwRemarkItem();
                                            // A category "2" entry names a single file, and its
                                            // full path is imagesPath + "/" + files.
                                            hwRemarkItem.setFilePath(imagesPath + "/" + hworkObject.getString("files"));

                                            // The thumbnail holds a drawable resource id written
                                            // as text, not a URL.
                                            hwRemarkItem.setThumbnail(String.valueOf(R.drawable.pdf_bg));
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");

                                            try {
                                                Date currentTimeStamp = sdf.parse(hworkObject.getString("created_date"));
                                                sdf.applyPattern("dd/MM/yyyy hh:mm a");
                                                String strCurrentDate = sdf.format(currentTimeStamp);
                                                hwRemarkItem.setDate(strCurrentDate);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            hwRemarkItem.setSubjectName(hworkObject.getString("subject_name"));
                                            hwRemarkItem.setComments(hworkObject.getString("comments"));
                                            hwRemarkItem.setFiles(hworkObject.getString("files"));//files
                                            hwRemarkItem.setSubjectId(hworkObject.getString("subject_id"));//subject id
                                            hwRemarkItem.setCategory("2");//category
                                            homeworkItems.add(hwRemarkItem);
                                            fileNames.add(hwRemarkItem.getFilePath());
                                        }
                                    }
                                }else{
                                    // The reply reported a positive count but sent no homework
                                    // entries, so the empty layout is shown.
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }

                                // A new layout manager and adapter are built on every reply.
                                // setItems passes the same homeworkItems list that was given to
                                // the constructor.
                                layoutManager = new LinearLayoutManager(HwRemarksActivity.this, LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setHasFixedSize(true);
                                adapter = new HwRemarksAdapter(HwRemarksActivity.this, homeworkItems, fileNames, imagesPath);
                                recyclerView.setAdapter(adapter);
                                adapter.setItems(homeworkItems);
                            }
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 17 and later the directory comes from dataDir; earlier versions use the parent of the
     * files directory. Both point at the app's databases folder. Any exception, such as a missing
     * table or an empty result where getString fails, is caught and printed, and the identifier
     * fields stay null.
     */
    private void openDatabase() {
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                dbDirPath = getApplicationInfo().dataDir + "/databases/";
            } else {
                dbDirPath = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbFilePath = dbDirPath + dbName;
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);

            // Only the first row of the result is read.
            Cursor cursor = database.rawQuery("select uemail,student_name,class_id,school_id,student_id from " + dbName, null);
            cursor.moveToFirst();

            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back button, and the item is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
