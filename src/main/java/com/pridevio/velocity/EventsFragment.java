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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Events list. It reads school and class ids from the local SchoolParent database before checking
 * connectivity.
 */
public class EventsFragment extends Fragment {

    ListView eventList;
    static ArrayList<Bitmap>  bitmaps = new ArrayList<Bitmap>();
    static ArrayList<String> eventTitles = new ArrayList<String>();
    static ArrayList<String> eventDates = new ArrayList<String>();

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
     * Static, so every instance shares it; it is rewritten on each onCreateView.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    String schoolId="";
    String classId="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.evholist, container, false);

        try {

            // Both branches point to the app's databases folder; from API 17 on it is taken from
            // dataDir.
            if (android.os.Build.VERSION.SDK_INT >= 17)
                databasePath = getActivity().getApplicationInfo().dataDir + "/databases/";
            else
                databasePath = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFile = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // Only the first row is read. If opening, the query or the row read throws, the trace
            // is printed and schoolId and classId keep their empty defaults.
            Cursor cursor = database.rawQuery("select school_name,school_id,class_id from SchoolParent", null);

            cursor.moveToFirst();
            String schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));

            cursor.close();
            database.close();
        } catch (Exception e) {e.printStackTrace();
        }

        eventList = (ListView) rootView.findViewById(R.id.evhlist);
        checker = new ConnectivityChecker(getActivity());
        connected = checker.isConnected();

        // With no connection, only a toast is shown, and the list and click handler are still set
        // up.
        if (connected) {
            if(schoolId.length()>0) {
                if (classId.length() > 0) {
                }
            }
        } else {

            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

        }
        // Position i indexes eventIds, so eventIds must stay in the same order and length as the
        // rows the list shows.
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                Intent in = new Intent(getActivity(), FulldescofEventsHolidays.class);
                in.putExtra("event_id", eventIds.get(i));
                startActivity(in);

            }
        });

        return rootView;
    }
}
