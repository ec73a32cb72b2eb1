/*
 * Fragment that reads the school and class ids from the first row of the local SchoolParent SQLite
 * table. When the device is online and both ids are non-empty, it posts them to get-events.php
 * through JsonPostTask. The response fills parallel per-event lists and a two-line list of title
 * and start date. Tapping a row opens FulldescofEventsHolidays with that row's event id.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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

public class EventsFragment extends Fragment {

    ListView eventList;
    static ArrayList<Bitmap>  bitmaps = new ArrayList<Bitmap>();
    static ArrayList<String> eventTitles = new ArrayList<String>();
    static ArrayList<String> eventDates = new ArrayList<String>();

    /**
     * Parallel lists: index i in each refers to the same event, because onResponse appends to all
     * five together.
     */
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> descriptions = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();
    ArrayList<String> venues = new ArrayList<String>();
    ArrayList<String> eventIds = new ArrayList<String>();
    ConnectivityChecker checker;
    Boolean connected = false;
    SQLiteDatabase database;
    String databaseFile;
    /**
     * Static, so every instance shares it; it is recomputed on each onCreateView.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    /**
     * An empty string means the id was not read; loading runs only when both ids are non-empty, so
     * a failed database read skips the request.
     */
    String schoolId="";
    String classId="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.evholist, container, false);

        Cursor cursor = null;
        try {

            // Both branches give the app's own data directory; API 17 and later read it from
            // ApplicationInfo.dataDir.
            if (android.os.Build.VERSION.SDK_INT >= 17)
                databasePath = getActivity().getApplicationInfo().dataDir + "/databases/";
            else
                databasePath = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFile = databasePath + databaseName;
            // openOrCreateDatabase creates an empty file if none exists. The query then throws
            // because the table is missing, and the catch leaves both ids empty.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            cursor = database.rawQuery("select school_name,school_id,class_id from SchoolParent", null);

            // Only the first row is used. On an empty table moveToFirst() returns false, getString
            // throws, and the ids stay empty.
            cursor.moveToFirst();
            String schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
        } catch (Exception e) {e.printStackTrace();
        } finally {
            // Closed on every path, a failed read included.
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }

        eventList = (ListView) rootView.findViewById(R.id.evhlist);
        checker = new ConnectivityChecker(getActivity());
        // Connectivity is checked once, when the view is created; no later change triggers a load.
        connected = checker.isConnected();

        if (connected) {
            if(schoolId.length()>0) {
                if (classId.length() > 0) {
                    loadEvents();
                }
            }
        } else {

            // Offline, the list is left without an adapter, so it shows no rows.
            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

        }
        // The position indexes eventIds, so eventIds must stay in the same order and length as the
        // rows the list shows.
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), FulldescofEventsHolidays.class);
                intent.putExtra("event_id", eventIds.get(position));
                startActivity(intent);

            }
        });

        return rootView;
    }

    /**
     * The school's events for this class, one row each (title and date), in the order of eventIds.
     */
    public void loadEvents() {
        try {
            JSONObject json = new JSONObject();
            // Request body: {"school_id": ..., "class_id": ...}.
            json.put("school_id", schoolId);
            json.put("class_id", classId);
            // Endpoint is the configured base URL with get-events.php appended.
            String url = new ServerConfig(getActivity()).getBaseUrl() + "get-events.php";
            new JsonPostTask(getActivity(), json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The status field's key comes from the string resource resp. Any value
                        // other than "success" leaves the lists and the shown rows unchanged.
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            // Clearing first makes a repeat load replace the old entries instead
                            // of appending, which keeps eventIds aligned with the new rows.
                            titles.clear();
                            descriptions.clear();
                            dates.clear();
                            venues.clear();
                            eventIds.clear();
                            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                            JSONArray array = responseJson.getJSONArray("events");
                            for (int i = 0; i < array.length(); i++) {
                                // A missing title, description, start_date or event_id makes
                                // getString throw, ending the loop before setAdapter. venue uses
                                // optString, so an absent venue becomes an empty string.
                                JSONObject item = array.getJSONObject(i);
                                titles.add(item.getString("title"));
                                descriptions.add(item.getString("description"));
                                dates.add(item.getString("start_date"));
                                venues.add(item.optString("venue"));
                                eventIds.add(item.getString("event_id"));
                                HashMap<String, String> row = new HashMap<>();
                                row.put("title", item.getString("title"));
                                row.put("date", item.getString("start_date"));
                                rows.add(row);
                            }
                            // The "title" key maps to text1 and "date" to text2 of the built-in
                            // two-line item layout; row order equals eventIds order.
                            eventList.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                                    new String[]{"title", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        }
                    } catch (Exception e) {
                        // Parse failures are only printed; the user sees no message.
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
