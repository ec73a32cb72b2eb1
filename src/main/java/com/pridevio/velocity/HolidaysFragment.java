/*
 * Fragment that looks up the school and class ids in the first row of the local SchoolParent
 * database. If the device has a network and both ids are set, it sends them to get-holidays.php
 * through JsonPostTask. The fields of each returned holiday go into parallel lists, and title and
 * start date are shown in a two-line ListView. A tap starts Full_desc_holidays with the holiday_id
 * at that position.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolidaysFragment extends Fragment {

    ListView holidayList;
    static ArrayList<Bitmap>  bitmaps = new ArrayList<Bitmap>();
    /**
     * These lists and holidayIds are appended together per holiday, so one index addresses the
     * same holiday in each.
     */
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> descriptions = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();
    ArrayList<String> venues = new ArrayList<String>();

    ArrayList<String> holidayIds = new ArrayList<String>();
    ConnectivityChecker checker;
    Boolean connected = false;
    SQLiteDatabase database;
    String databaseFile;
    /**
     * Shared by all instances because it is static; onCreateView sets it again each time.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    /**
     * Left empty when the database read fails, which makes the length checks below skip
     * loadHolidays().
     */
    String schoolId="";
    String classId="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.evholist, container, false);

        try{

            // On API 17 and later the data directory comes from ApplicationInfo; earlier builds
            // reach it as the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17)
                databasePath = getActivity().getApplicationInfo().dataDir + "/databases/";
            else
                databasePath = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFile = databasePath + databaseName;
            // A missing file is created empty, after which the select fails on the absent table
            // and the ids keep their empty defaults.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            Cursor cursor = database.rawQuery("select school_name,school_id,class_id from SchoolParent", null);

            // Reads only the first row. With no rows the cursor is not on a row, getString throws
            // and the catch below handles it.
            cursor.moveToFirst();
            String schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));


            cursor.close();
            database.close();
        } catch (Exception e) {e.printStackTrace();
        }

        holidayList = (ListView) rootView.findViewById(R.id.evhlist);
        checker = new ConnectivityChecker(getActivity());
        // Checked only here, so connecting later does not fetch holidays until the view is
        // recreated.
        connected = checker.isConnected();

        if (connected) {
            if(schoolId.length()>0) {
                if (classId.length() > 0) {
                    loadHolidays();
                }
            }
        } else {

            // With no network the ListView gets no adapter and stays blank.
            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

        }
        // The position indexes holidayIds, so that list must match the displayed rows one to one and
        // in order.
        holidayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), Full_desc_holidays.class);
                intent.putExtra("holiday_id", holidayIds.get(position));
                startActivity(intent);

            }
        });

        return rootView;
    }

    /**
     * The school's holidays for this class, one row each (title and date), in the order of holidayIds.
     */
    public void loadHolidays() {
        try {
            JSONObject json = new JSONObject();
            // Same request body as the events call: the two ids read from the database.
            json.put("school_id", schoolId);
            json.put("class_id", classId);
            // get-holidays.php appended to the base URL from ServerConfig.
            String url = new ServerConfig(getActivity()).getBaseUrl() + "get-holidays.php";
            new JsonPostTask(getActivity(), json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The response key is named by the resp string resource. Only "success"
                        // rebuilds the list; anything else keeps what was shown.
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            titles.clear();
                            descriptions.clear();
                            dates.clear();
                            venues.clear();
                            // Emptied before refilling, so holidayIds again matches the rows the
                            // new adapter shows.
                            holidayIds.clear();
                            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                            JSONArray array = responseJson.getJSONArray("holidays");
                            for (int i = 0; i < array.length(); i++) {
                                // getString throws if title, description, start_date or holiday_id
                                // is absent, which stops the loop before the adapter is replaced.
                                // optString turns a missing venue into "".
                                JSONObject item = array.getJSONObject(i);
                                titles.add(item.getString("title"));
                                descriptions.add(item.getString("description"));
                                dates.add(item.getString("start_date"));
                                venues.add(item.optString("venue"));
                                holidayIds.add(item.getString("holiday_id"));
                                HashMap<String, String> row = new HashMap<>();
                                row.put("title", item.getString("title"));
                                row.put("date", item.getString("start_date"));
                                rows.add(row);
                            }
                            // Each row map feeds the built-in simple_list_item_2: "title" goes to
                            // text1, "date" to text2.
                            holidayList.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                                    new String[]{"title", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        }
                    } catch (Exception e) {
                        // Errors are logged only; no toast is shown.
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
