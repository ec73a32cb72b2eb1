/*
 * Shows a student's homework grouped by date in an expandable list. When the view is created,
 * onCreateView reads the school, class and student ids from the first row of the local
 * SchoolParent database and keeps them in fields. If the device is online and both the school and
 * student ids are non-empty, it calls loadHomework, which posts the ids as JSON to the homework
 * endpoint. The response callback turns the date keys into sections ordered newest first and hands
 * them to HomeworkListAdapter. loadHomework relies on the id fields, so it only gives a useful
 * request after onCreateView has filled them.
 */
package com.pridevio.velocity.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.pridevio.velocity.Category;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.HomeWorkReply.HwReplyTabAct;
import com.pridevio.velocity.R;
import com.pridevio.velocity.adapters.HomeworkListAdapter;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.model.ItemDetail;
import com.pridevio.velocity.model.Section;
import com.pridevio.velocity.network.JsonPostTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the homework screen. Besides the list, its buttons open the reply screen or go back
 * to the grid screen.
 */
@SuppressLint("ValidFragment")
public class HomeWorkFragment extends Fragment {

    private LinearLayout listContainer;
    public static String[] senderNames = {"Ravi's Parents",
            "Meera Mam",
            "Vikram Sir",
            "Meera's Parents",
            "Ravi's Parents"};
    public static String[] dates = {"Mar 28", "Mar 25", "Mar 23", "Mar 20", "Mar 18"};


    ArrayList<String> cachedSubjects = new ArrayList<String>();
    ArrayList<String> cachedTeachers = new ArrayList<String>();
    ArrayList<String> cachedDates = new ArrayList<String>();
    ArrayList<String> cachedNotes = new ArrayList<String>();
    ArrayList<String> cachedStatuses = new ArrayList<String>();
    ArrayList<String> cachedTitles = new ArrayList<String>();
    /**
     * Holds one Section per response date, in display order, and is the data list given to
     * HomeworkListAdapter. loadHomework clears it before each request.
     */
    ArrayList<Section> subjectGroups = new ArrayList<Section>();
    /**
     * Created fresh in onCreateView. loadHomework appends one Category per date to it but does not
     * clear it, and it never reaches the adapter.
     */
    public ArrayList<Category> homeWorkGroups;
    public ArrayList<Category.Subcategory> groupItems = new ArrayList<Category.Subcategory>();
    /**
     * Drains the iterator into a new list in iteration order, so the keys of a JSONObject can be
     * walked by index. An empty iterator gives an empty list, and the iterator is used up
     * afterwards.
     */
    public static List<String> iteratorToList(Iterator<String> iterator) {
        List<String> list = new ArrayList<String>();

        while (iterator.hasNext()) {
            list.add(iterator.next());
        }

        return list;
    }
    ArrayList<String> subjectNames =new ArrayList<String>();
    ArrayList<Date> dateValues =new ArrayList<Date>();

    boolean loaded = false;
    boolean refreshed = false;
    Boolean isOnline = false;
    /**
     * Set from getActivity() in onCreateView and used there to locate the databases directory.
     * Because it is static, it holds the activity from the most recent onCreateView.
     */
    private static Context appContext;

    Button replyButton,replyHwButton,homeButton;
    ExpandableListView homeworkListView;
    /**
     * Filled in onCreateView with the app's databases directory, ending in a slash so the file
     * name can be appended directly.
     */
    private static String databasePath = "" ;
    /**
     * Serves as the database file name under databasePath. The query in onCreateView names the
     * same table literally, so renaming this changes only the file opened.
     */
    private static String tableName = "SchoolParent";
    String dbFilePath;
    SQLiteDatabase database;

    ServerConfig serverConfig;

    /**
     * These three start empty so that, if the database read throws before assigning them, the
     * length check in onCreateView skips the request.
     */
    String schoolId = "";
    String classId = "";
    String studentId = "";
    /**
     * Shown when the server reports a count of zero. listLayout is shown when the count is
     * positive.
     */
    ConstraintLayout emptyLayout;
    LinearLayout listLayout;

    ConnectivityChecker networkChecker;

    String[] colorCodes={"#c2185b","#ff9800","#00bcd4","#cddc39","#e91e63","#ffc107","#03a9f4","#39b885","#4caf50","#c2185b","#03a9f4","#673ab7","#00bcd4","#c2185b","#ff9800","#00bcd4","#cddc39","#e91e63","#ffc107","#03a9f4","#39b885","#4caf50","#c2185b","#03a9f4","#673ab7","#00bcd4"};

    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";



    /**
     * Inflates the layout, wires the buttons, reads the ids and, when online with ids present,
     * starts the request. The view is returned at once and is filled later, when the response
     * callback sets the adapter.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View viewHome = inflater.inflate(R.layout.p_homework, container,
                false);
        listContainer = (LinearLayout) viewHome.findViewById(R.id.linear_listview);
        homeworkListView = (ExpandableListView) viewHome.findViewById(R.id.list);
        replyButton=viewHome.findViewById(R.id.btnReplyHw);
        emptyLayout=viewHome.findViewById(R.id.rllay);
        listLayout=viewHome.findViewById(R.id.linerLay2);
        homeButton=viewHome.findViewById(R.id.btnHome);
        replyHwButton=viewHome.findViewById(R.id.ReplyHw);

        serverConfig=new ServerConfig(getActivity());

        // This button and replyButton below both open the same reply screen.
        replyHwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HwReplyTabAct.class));
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GridActivity.class));
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),HwReplyTabAct.class));
            }
        });


        // Must be set before the database path is built below, which reads it.
        appContext=getActivity();
        homeWorkGroups=new ArrayList<Category>();
        homeWorkGroups.clear();

        cachedSubjects.clear();
        cachedTeachers.clear();
        cachedDates.clear();
        cachedNotes.clear();


        Cursor c = null;
        try{
            // On API 17 and above the data directory comes from ApplicationInfo. Older releases
            // use the parent of the files directory, and both give the same databases folder.
            if(Build.VERSION.SDK_INT >= 17)
            {
                databasePath=appContext.getApplicationInfo().dataDir + "/databases/";
            }
            else
            {
                databasePath = appContext.getFilesDir().getParentFile().getPath() + "/databases/";
            }

            dbFilePath = databasePath + tableName;
            // openOrCreateDatabase creates an empty file if none exists. The query then fails for
            // lack of the table, and the catch leaves the ids empty.
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);


            c = database.rawQuery("select school_name,school_id,student_id,class_id from SchoolParent", null);

            // Only the first row is used. With no rows, moveToFirst returns false and the
            // getString calls throw, which the catch absorbs, leaving the ids unchanged.
            c.moveToFirst();

            String schoolName = c.getString(c.getColumnIndex("school_name"));
            schoolId= c.getString(c.getColumnIndex("school_id"));
            studentId=c.getString(c.getColumnIndex("student_id"));
            Log.e("Details",studentId);
            classId= c.getString(c.getColumnIndex("class_id"));




        }catch (Exception exception) {
            exception.printStackTrace();

        }finally {
            // The database is closed straight away, a failed read included, because only the
            // three ids are needed from it.
            if (c != null) {
                c.close();
            }
            if (database != null) {
                database.close();
            }
        }

        networkChecker=new ConnectivityChecker(getActivity());
        // Checked once, when the view is created. Connectivity gained later does not trigger a
        // load by itself.
        isOnline=networkChecker.isConnected();

        if(isOnline){

            // The school and student ids must both be non-empty. The class id is sent as read,
            // even if it is empty.
            if(schoolId.length()>0 && studentId.length()>0){
                loadHomework();
            }
        }
        else{
            // When offline, only this toast appears and the list stays empty.
            Toast.makeText(getActivity(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
        }





        return viewHome;
    }
    /**
     * Replaced by a new adapter on each successful parse that yields at least one date.
     */
    HomeworkListAdapter homeWorkAdapter;


    /**
     * Sends school_id, class_id and student_id and fills the list from the reply. The reply is
     * expected to carry a status under the key named by R.string.resp and an optional count. On
     * success it should also carry a subjects object that maps date strings to arrays of entries
     * with subject_name, notes and class_notes.
     */
    public void loadHomework(){
        try{


            // Cleared before the request, so a reload replaces the sections instead of adding to
            // them.
            subjectGroups.clear();

            JSONObject json=new JSONObject();
            json.put("school_id",schoolId);
            json.put("class_id",classId);
            json.put("student_id",studentId);

            String url=serverConfig.getBaseUrl()+ApiUrls.ExtendedApiUrls.homework;
            Log.e("url",url);
            Log.e("sending",json.toString());

            // JsonPostTask shows a blocking dialog and posts off the main thread. It then calls
            // onResponse on the main thread, so the view changes below are made on the UI thread.
            new JsonPostTask(getActivity(), json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try{
                        // The task returns an empty string on any network error or non-200 status,
                        // so that case leads to the 'Unable to contact server' toast.
                        if(response!=null && !TextUtils.isEmpty(response)){


                            Log.e("responseHW",response);

                            try{
                                JSONObject jsonResponse=new JSONObject(response);
                                // getString throws if the status key is missing. The inner catch
                                // then logs the error and nothing on screen changes.
                                String responseString=jsonResponse.getString(getString(R.string.resp));

                                // The count decides which pane is visible, whatever the status.
                                // When count is absent, neither pane's visibility changes.
                                if(jsonResponse.has("count")){
                                    int count=jsonResponse.getInt("count");
                                    if(count>0){
                                        emptyLayout.setVisibility(View.GONE);
                                        listLayout.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        listLayout.setVisibility(View.GONE);


                                    }

                                }

                                ArrayList<Date> datesList=new ArrayList<>();

                                if(responseString.equals("success")){
                                    //success

                                    if(jsonResponse.has("subjects")){

                                        // keys of "subjects" are dates in dd/MM/yyyy form
                                        JSONObject subjects=jsonResponse.getJSONObject("subjects");

                                        // JSONObject key order is not reliable, which is why the
                                        // keys are parsed into dates and sorted instead of being
                                        // used in the order received.
                                        List<String> dateKeys = iteratorToList(subjects.keys());




                                        for(int i=0;i<dateKeys.size();i++){
                                            String dateKey=dateKeys.get(i);
                                            // A key that does not match dd/MM/yyyy throws
                                            // ParseException. That abandons the whole response in
                                            // the catch, and no sections are shown.
                                            Date parsedDate=new SimpleDateFormat("dd/MM/yyyy").parse(dateKey);
                                            datesList.add(parsedDate);


                                        }

                                        // With an empty subjects object no adapter is set, so the
                                        // list keeps whatever it showed before.
                                        if(!datesList.isEmpty()){

                                            // newest date first
                                            Collections.sort(datesList,Collections.reverseOrder());

                                            // Formatting the sorted date with the same pattern
                                            // must reproduce the original key for getJSONArray to
                                            // find it. A zero-padded key round-trips exactly. A
                                            // key whose day lacks its leading zero parses but
                                            // formats back padded, so the lookup throws.
                                            for(int i=0;i<datesList.size();i++){
                                                DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                                                String date = format.format(datesList.get(i));

                                                Section section=new Section();
                                                section.setHeading(date);



                                                JSONArray homework=subjects.getJSONArray(date);

                                                ArrayList<Category.Subcategory> subCategoryItems=new ArrayList<>();
                                                ArrayList<ItemDetail>itemDetails=new ArrayList<>();

                                                // Each entry in the date's array becomes one
                                                // ItemDetail under that date's heading.
                                                for(int j=0;j<homework.length();j++){
                                                    JSONObject homeworkJson=homework.getJSONObject(j);

                                                    ItemDetail itemDetail=new ItemDetail();
                                                    String subjectName=homeworkJson.getString("subject_name");
                                                    String note=homeworkJson.getString("notes");
                                                    String classNotes=homeworkJson.getString("class_notes");
                                                    // The literal text 'null', which getString yields
                                                    // for a JSON null, is treated like an empty string
                                                    // and shows no note. Any other text gets the
                                                    // 'HomeWork - ' prefix.
                                                    if(note.equals("null") || note.equals("")){
                                                        itemDetail.setFirstNote("");
                                                    }
                                                    else{
                                                        itemDetail.setFirstNote("HomeWork - " + note);

                                                    }
                                                    // class_notes follows the same rule with the
                                                    // 'ClassWork - ' prefix.
                                                    if(classNotes.equals("null") || classNotes.equals("")){
                                                        itemDetail.setSecondNote("");

                                                    }
                                                    else{
                                                        itemDetail.setSecondNote("ClassWork - " + classNotes);

                                                    }
                                                    itemDetail.setSubject(subjectName);
                                                    itemDetail.setFileFlag("1");
                                                    itemDetails.add(itemDetail);


                                                }

                                                section.setItems(itemDetails);
                                                // This Category gets an empty subcategory list. Only
                                                // subjectGroups is passed to the adapter.
                                                homeWorkGroups.add(new Category(date,subCategoryItems));
                                                subjectGroups.add(section);

                                            }





                                            // Set only after every date has been processed, so an
                                            // exception part-way through leaves the adapter unset
                                            // for this response.
                                            homeWorkAdapter = new HomeworkListAdapter(getActivity(),subjectGroups);
                                            homeworkListView.setAdapter(homeWorkAdapter);

                                        }


                                    }

                                }
                                else{
                                    // Any status other than success is shown to the user with '
                                    // else' appended.
                                    Toast.makeText(getActivity(), responseString + " else", Toast.LENGTH_SHORT).show();

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e("exception ",e.toString());
                            }


                        }
                        else{
                            Toast.makeText(getActivity(),"Unable to contact server.Please Try Again",Toast.LENGTH_LONG).show();

                        }
                    }catch (Exception e){
                        e.printStackTrace();

                    }
                }
            }).execute();
        }catch (Exception e){
            e.printStackTrace();

        }

    }

}
