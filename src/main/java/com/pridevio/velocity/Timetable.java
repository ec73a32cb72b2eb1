/*
 * Shows the class timetable as an expandable list. onCreate reads school_id and class_id from the
 * first row of the local SchoolParent database. Only when the device is online and both ids are
 * non-empty does fetchTimetable post them to the class timetable endpoint. Each key of the
 * returned class_timetable object becomes a Category group whose children are Lesson entries built
 * from that key's array. The groups are collected in days and passed to
 * ExpandableTimetableAdapter. Back and the up arrow both finish this screen and open GridActivity.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.adapters.ExpandableTimetableAdapter;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.model.Category;
import com.pridevio.velocity.model.Lesson;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timetable extends BaseActivity {

    /**
     * Connectivity helper created in onCreate; isOnline holds its single result for this screen.
     */
    ConnectivityChecker connection;
    Boolean isOnline=false;
    String schoolId="";
    /**
     * Directory of the app's databases, filled in onCreate. Combined with databaseName, it points
     * at the same SchoolParent file that SplashActivity opens.
     */
    private static String databaseDirectory = "";
    private static String databaseName = "SchoolParent";
    String databasePath = "";
    SQLiteDatabase database;
    ExpandableListView timetableList;
    String classId="";
    /**
     * Groups shown in the list. The list is created empty in onCreate, and each successful fetch
     * appends to it.
     */
    ArrayList<Category> days;
    /**
     * Posts school_id and class_id. When the response field named by R.string.resp equals
     * "success", class_timetable is turned into list groups. For example, a key whose array holds
     * two lessons adds one Category with two Lesson entries, each carrying subject, teacher, start
     * time and end time. A null or empty response shows a toast; any other status leaves the list
     * empty.
     */
    public void fetchTimetable() {

        try {
            JSONObject postData = new JSONObject();
            postData.put("school_id", schoolId);
            postData.put("class_id", classId);

            String url = preferences.getBaseUrl() + ApiUrls.classTimetable;
            Log.e("url",url);
            Log.e("sending",postData.toString());

            new JsonPostTask(
                    this,
                    postData,
                    url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    Log.e("response",result);
                                    try {

                                        JSONObject resp=new JSONObject(result);
                                        final String resp_string=resp.getString(getString(R.string.resp));
                                        ArrayList<String> timetableData=new ArrayList<>();
                                        if(resp_string.equals("success")){
                                            JSONObject timetable=resp.getJSONObject("class_timetable");
                                            // Groups appear in the order in which the JSONObject
                                            // returns its keys.
                                            Iterator<String> keys = timetable.keys();
                                            while(keys.hasNext()){
                                                String key=keys.next();
                                                Category category = new Category();
                                                category.setLabel(key);

                                                JSONArray jsonArray = timetable.getJSONArray(key);
                                                ArrayList<Lesson> data=new ArrayList<>();

                                                for(int i=0;i<jsonArray.length();i++){
                                                    JSONObject dataObj = jsonArray.getJSONObject(i);
                                                    Lesson lesson = new Lesson();
                                                    lesson.setSubject(dataObj.getString("subject_name"));
                                                    lesson.setTeacher(dataObj.getString("teacher_name"));
                                                    lesson.setStartTime(dataObj.getString("start_time"));
                                                    lesson.setEndTime(dataObj.getString("end_time"));
                                                    data.add(lesson);
                                                }

                                                Log.e("data",data.size()+"");
                                                category.setEntries(data);
                                                days.add(category);

                                            }
                                            // The adapter is created only after every key has been
                                            // parsed. If a JSON error occurs partway through, the
                                            // earlier groups stay in days but no adapter is set.
                                            ExpandableTimetableAdapter adapter = new ExpandableTimetableAdapter(Timetable.this, days);
                                            timetableList.setAdapter(adapter);
                                        }
                                    }
                                    catch (JSONException e)
                                    {

                                    }
                                } else {
                                    Toast.makeText(
                                            Timetable.this,
                                            "Unable to contact server.Please Try Again",
                                            Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).execute();

        }catch (Exception e){
            e.printStackTrace();

        }

    }

    /**
     * Back always finishes this screen and starts a GridActivity, instead of returning to whatever
     * was below it in the stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent i = new Intent(this, GridActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_img);
        // days must exist before fetchTimetable runs, because the response callback appends to it.
        days=new ArrayList<>();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("TIME TABLE");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon((new ColorDrawable(Color.TRANSPARENT)));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        timetableList=(ExpandableListView)findViewById(R.id.expandlist);

        try {

            // From API 17, the data directory comes from ApplicationInfo; on older versions it is
            // taken from the parent of the files directory. Both paths end in the app's databases
            // folder.
            if (Build.VERSION.SDK_INT >= 17) {
                databaseDirectory = getApplicationInfo().dataDir
                        + "/databases/";
            } else {
                databaseDirectory = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            databasePath = databaseDirectory + databaseName;

            // The database is opened by its full path. If the table does not exist yet, rawQuery
            // throws, and the catch leaves both ids empty.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            Cursor cursor = database
                    .rawQuery("select school_name,school_id,class_id from SchoolParent", null);

            // On an empty table, moveToFirst returns false and getString throws, so the ids stay
            // "" and no fetch is made.
            cursor.moveToFirst();
            cursor.getString(cursor
                    .getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor
                    .getColumnIndex("school_id"));
            classId= cursor.getString(cursor
                    .getColumnIndex("class_id"));
            cursor.close();
            database.close();


        }catch (Exception e){
            e.printStackTrace();
        }
        connection=new ConnectivityChecker(getApplicationContext());
        isOnline=connection.isConnected();
        if(isOnline)
        {
            // Both ids must be non-empty; otherwise no request is sent and the list stays blank
            // without any message.
            if((classId.length()>0)  && (schoolId.length()>0)){
                fetchTimetable();
            }


        }
        else{
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow goes through onBackPressed, so it behaves exactly like Back and opens
            // GridActivity.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
