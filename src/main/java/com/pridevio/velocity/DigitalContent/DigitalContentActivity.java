/*
 * Shows a student's digital content as a filterable list. onCreate reads the school and student
 * ids from the local SchoolParent table and waits for the loader_delay. If a connection is
 * present, it then posts both ids to the digital-content endpoint. The reply fills items and
 * filePaths by category and fills the subject spinner, and the RecyclerView adapter is built over
 * those lists. Picking a subject filters the adapter with key 1 and, for a real subject, posts to
 * the chapters endpoint, whose reply refills the chapter spinner. Picking a chapter then filters
 * with key 2.
 */
package com.pridevio.velocity.DigitalContent;

import android.content.DialogInterface;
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.api.ApiUrls.ExtendedApiUrls;
import com.pridevio.velocity.network.JsonPostTask;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitalContentActivity extends BaseActivity {
    /**
     * Opened only for the single settings read in onCreate and closed again in that method's
     * finally block.
     */
    SQLiteDatabase database;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArrayList<DigitalContentItem> items;
    /**
     * Set in onCreate from the app's data directory before the database path is built from it.
     */
    private static  String databaseDir ="";
    private static  String databaseName="SchoolParent";
    /**
     * Filled from the first SchoolParent row in onCreate; they stay null if that read throws.
     */
    String databasePath,studentId,schoolId,classId;
    /**
     * Filled in step with items, one entry per parsed content row, and handed to the adapter
     * together with items.
     */
    ArrayList<String> filePaths;
    DigitalContentAdapter adapter;
    String mute = "";
    Spinner subjectSpinner,chapterSpinner;
    LinearLayout contentLayout,listLayout,noDataLayout,shimmerLayout;
    Button homeButton;
    String imagesPath;
    /**
     * These four lists pair up by index: names[i] matches ids[i], and index 0 holds a placeholder
     * with an empty id, so a spinner position maps straight to an id.
     */
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> chapterNames = new ArrayList<>();
    ArrayList<String> subjectIds = new ArrayList<>();
    ArrayList<String> chapterIds = new ArrayList<>();
    String userLogin="";
    /**
     * Must run after setContentView, because each lookup reads the inflated activity_digital
     * layout.
     */
    private void initViews(){
        recyclerView = (RecyclerView)findViewById(R.id.rvDigitalContent);
        subjectSpinner = (Spinner)findViewById(R.id.spSubjects);
        chapterSpinner = (Spinner)findViewById(R.id.spChapters);
        contentLayout = (LinearLayout) findViewById(R.id.ll_DigitalContent);
        listLayout = (LinearLayout)findViewById(R.id.liner_lay);
        noDataLayout = (LinearLayout) findViewById(R.id.laynoData);
        homeButton = (Button) findViewById(R.id.homebutton);
        shimmerLayout = (LinearLayout) findViewById(R.id.shimmerFrame);
    }

    /**
     * Expects the view to already hold an adapter, which it notifies so that the layout animation
     * plays over the refreshed rows.
     */
    private void animateRecyclerView(RecyclerView recyclerView){

        int resId = R.anim.layout_anim;
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(),resId);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts the school id and the chosen subject id to the chapters endpoint. The reply rebuilds
     * the chapter lists as placeholder-then-chapters and installs a new spinner adapter and a
     * listener that filters content by chapter.
     */
    private void loadChapters(String subjectId){
        final JSONObject body = new JSONObject();
        try{
            body.put("school_id",schoolId);
            body.put("master_class_subject_id",subjectId);

            JsonPostTask postTask = new JsonPostTask(this,body,preferences.getBaseUrl()+ExtendedApiUrls.subjectChapters,new ResponseListener() {
                @Override
                public void onResponse(String response) {

                    Log.e("getChapters",response);
                    // Cleared first so that repeated subject picks don't stack chapters from
                    // earlier replies.
                    chapterNames.clear();
                    chapterIds.clear();
                    chapterNames.add("Select Chapters");
                    chapterIds.add("");
                    try{
                        // For example, chapters [{id 7, chapter_name "A"}] give names [Select
                        // Chapters, A] and ids ["", "7"].
                        final String chaptersJson = new JSONObject(response).getJSONArray("chapters").toString();
                        JSONArray jsonArray = new JSONArray(chaptersJson);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject data = jsonArray.getJSONObject(i);
                            chapterNames.add(data.getString("chapter_name"));
                            chapterIds.add(data.getString("id"));

                        }
                        ArrayAdapter<String> chapterAdapter = new ArrayAdapter<>(DigitalContentActivity.this,android.R.layout.simple_dropdown_item_1line,chapterNames);
                        chapterSpinner.setAdapter(chapterAdapter);
                        chapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Position i indexes chapterIds directly because both lists share
                                // the placeholder at 0; picking the placeholder filters with an
                                // empty id.
                                String id = chapterIds.get(i);
                                // Key 2 marks the chapter module, as in the key legend inside
                                // loadDigitalContent.
                                adapter.filter(id,"2");
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                    catch(JSONException e){
                        // A malformed reply is only logged; by then the chapter lists hold just
                        // the placeholder.
                        e.printStackTrace();
                    }

                }
            });
            postTask.execute();
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Posts the body through the loading task. The callback turns the reply into content items and
     * subject options, then rebuilds the layout manager and adapter over items and filePaths
     * whichever branch ran.
     */
    private void loadDigitalContent(JSONObject body, String url){
        LoadingJsonPostTask postTask = new LoadingJsonPostTask(DigitalContentActivity.this, body, url, new ResultCallback() {
            @Override
            public void onResult(String response) {
                Log.e("DigitalContentResponse",response);
                // Added on each callback run before any parsing, so on the first reply index 0 of
                // the subject lists is the empty-id choice.
                subjectNames.add("Select Subjects");
                subjectIds.add("");
                // A null or empty response hides the shimmer and shows a toast; execution still falls through to
                // the adapter setup below, so the list is built from whatever items already holds.
                if(response==null || response.equals("")){
                    shimmerLayout.setVisibility(View.GONE);
                    Toast.makeText(DigitalContentActivity.this,"Please Retry",Toast.LENGTH_SHORT).show();

                }
                else{
                    try{
                        JSONObject data = new JSONObject(response);
                        // Each of these three keys is required: a missing one throws
                        // JSONException, which the catch below logs, leaving the shimmer visible
                        // and skipping content and subjects.
                        String status = data.getString("status");
                        String vimeoUrl = data.getString("vimeo_url");
                        imagesPath = data.getString("images_path");
                        shimmerLayout.setVisibility(View.GONE);
                        // Any other status skips content and subject parsing and leaves the
                        // layouts unchanged; the adapter below is still built.
                        if(status.equals("success")){

                            /*MODULE KEY
                            1 - FOR SUBJECTS
                            2 - FOR CHAPTERS
                             */
                            if(data.has("digital_content")){
                                // A missing digital_content key and an empty array both end in the
                                // no-data layout with the drawable background.
                                JSONArray dataArray = data.getJSONArray("digital_content");
                                if(dataArray.length()!=0){
                                    // Cleared only once a non-empty array arrives, so an empty
                                    // reply leaves the earlier items in place.
                                    items.clear();
                                    contentLayout.setBackgroundColor(getResources().getColor(R.color.digital_content_bg));
                                    listLayout.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);
                                    for(int i=0;i<dataArray.length();i++){
                                        JSONObject obj = dataArray.getJSONObject(i);
                                        // Category 1 takes its thumbnail from imagesPath plus the
                                        // first comma-separated name in files. For example,
                                        // images_path "img" and files "a.jpg,b.jpg" give
                                        // "img/a.jpg", while the whole trimmed files string goes
                                        // to the item and to filePaths.
                                        if(obj.getString("category").equals("1")){
                                            DigitalContentItem item = new DigitalContentItem();
                                            item.setThumbnail(imagesPath+"/"+obj.getString("files").split(",")[0]);
                                            item.setTitle(obj.getString("title"));
                                            item.setCategory("1");
                                            item.setDescription("");
                                            item.setId(obj.getInt("id"));
                                            item.setDescription("");
                                            item.setVimeoUrl(vimeoUrl);
                                            item.setUpdatedBy(obj.getString("updated_by"));
                                            item.setChapterId(String.valueOf(obj.getInt("chapter_id")));
                                            item.setSubjectId(String.valueOf(obj.getInt("master_class_subject_id")));
                                            item.setFiles(obj.getString("files").trim());
                                            filePaths.add(obj.getString("files").trim());
                                            items.add(item);
                                        }
                                        else if(obj.getString("category").equals("2")){
                                            DigitalContentItem item = new DigitalContentItem();
                                            // The document's first file goes into the file path,
                                            // while the thumbnail holds a drawable resource id
                                            // written as a string.
                                            item.setFilePath(imagesPath+"/"+obj.getString("files").split(",")[0]);
                                            item.setThumbnail(String.valueOf(R.drawable.pdf_bg));
                                            item.setTitle(obj.getString("title"));
                                            item.setFiles(obj.getString("files").trim());
                                            item.setCategory("2");
                                            item.setId(obj.getInt("id"));
                                            item.setVimeoUrl(vimeoUrl);
                                            item.setDescription("");
                                            item.setUpdatedBy(obj.getString("updated_by"));
                                            item.setChapterId(String.valueOf(obj.getInt("chapter_id")));
                                            item.setSubjectId(String.valueOf(obj.getInt("master_class_subject_id")));

                                            items.add(item);
                                            // Here filePaths receives the built path, whereas the
                                            // other categories add the raw trimmed files string.
                                            filePaths.add(item.getFilePath());
                                        }
                                        else if(obj.getString("category").equals("3")){
                                            DigitalContentItem item = new DigitalContentItem();
                                            if(obj.getString("video_type").equals("1")){
                                                String img = "http://img.youtube.com/vi/"+obj.getString("files")+"/0.jpg";
                                                item.setThumbnail(img);
                                            }
                                            else if(obj.getString("video_type").equals("2")){
                                                String img = "https://vimeo.com/video/"+obj.getString("files");
                                                item.setThumbnail(img);
                                            }


                                            item.setTitle(obj.getString("title"));
                                            item.setVideoType(obj.getString("video_type"));
                                            item.setCategory("3");
                                            item.setId(obj.getInt("id"));
                                            item.setVimeoUrl(vimeoUrl);
                                            item.setDescription("");
                                            item.setUpdatedBy(obj.getString("updated_by"));
                                            item.setChapterId(String.valueOf(obj.getInt("chapter_id")));
                                            item.setSubjectId(String.valueOf(obj.getInt("master_class_subject_id")));
                                            item.setFiles(obj.getString("files").trim());
                                            filePaths.add(obj.getString("files").trim());
                                            items.add(item);
                                        }
                                        else if(obj.getString("category").equals("4")){
                                            DigitalContentItem item = new DigitalContentItem();
                                            item.setThumbnail("");
                                            item.setTitle(obj.getString("title"));
                                            item.setCategory("4");
                                            item.setDescription("");
                                            item.setVimeoUrl(vimeoUrl);
                                            item.setId(obj.getInt("id"));
                                            item.setDescription("");
                                            item.setUpdatedBy(obj.getString("updated_by"));
                                            item.setChapterId(String.valueOf(obj.getInt("chapter_id")));
                                            item.setSubjectId(String.valueOf(obj.getInt("master_class_subject_id")));
                                            item.setFiles(obj.getString("files").trim());
                                            filePaths.add(obj.getString("files").trim());
                                            items.add(item);
                                        }
                                    }
                                }
                                else{
                                    contentLayout.setBackgroundResource(R.drawable.digital_content_bg);
                                    listLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            else{
                                contentLayout.setBackgroundResource(R.drawable.digital_content_bg);
                                listLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            // Subjects are appended after the placeholder; these lists are not
                            // cleared, so a later reply would add after the earlier entries.
                            if(data.has("subjects")){

                                JSONArray subjectArray = data.getJSONArray("subjects");

                                for(int i=0;i<subjectArray.length();i++){
                                    JSONObject subject = subjectArray.getJSONObject(i);
                                    subjectNames.add(subject.getString("subject_name"));
                                    subjectIds.add(subject.getString("master_class_subject_id"));
                                }
                                ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(DigitalContentActivity.this,android.R.layout.simple_dropdown_item_1line,subjectNames);
                                subjectSpinner.setAdapter(subjectAdapter);
                                subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                        // Position i maps to subjectIds because names and ids were
                                        // filled in step; key 1 marks the subject module.
                                        String subjectId = subjectIds.get(i);
                                        adapter.filter(subjectId,"1");
                                        // A real subject fetches its chapters. The placeholder
                                        // instead resets the chapter spinner to its own
                                        // placeholder.
                                        if(!subjectId.equals("")){
                                            loadChapters(subjectId);
                                        }
                                        else{
                                            // The lists are cleared in place, and the chapter
                                            // spinner's adapter, built over chapterNames, is told
                                            // of the reset as the content adapter is.
                                            chapterNames.clear();
                                            chapterIds.clear();
                                            chapterNames.add("Select Chapters");
                                            chapterIds.add("");
                                            ((ArrayAdapter) chapterSpinner.getAdapter()).notifyDataSetChanged();
                                            // Returns the chapter spinner to the placeholder entry
                                            // at index 0.
                                            chapterSpinner.setSelection(0);


                                            adapter.notifyDataSetChanged();
                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });


                            }
                        }

                    }
                    catch(Exception e){
                        // Any parsing failure, such as a missing key or a non-numeric id, is only
                        // logged; the adapter setup below still runs.
                        e.printStackTrace();
                    }
                }

                // Runs on every callback, successful or not, and replaces the layout manager and
                // adapter each time.
                layoutManager = new LinearLayoutManager(DigitalContentActivity.this,LinearLayoutManager.VERTICAL,false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                // Built after parsing, so imagesPath holds this reply's value, or its earlier
                // value if parsing stopped before that key.
                adapter = new DigitalContentAdapter(getApplicationContext(),items,filePaths,imagesPath);
                recyclerView.setAdapter(adapter);
                adapter.setItems(items);
                // Called after setAdapter, because animateRecyclerView reads the adapter back from
                // the view to notify it.
                animateRecyclerView(recyclerView);
            }
        });
        postTask.execute();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the action bar and reads ids from the local table, then wires views and
        // schedules the network load after the delay. The chapter spinner gets a placeholder
        // adapter at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("DIGITAL CONTENT");
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        // Created before the load is posted, so the callback has lists to fill.
        items = new ArrayList<>();
        filePaths = new ArrayList<>();
        Cursor cursor = null;
        try{

            // API 17 and newer read dataDir from ApplicationInfo; older levels use the parent of
            // the files directory.
            if (Build.VERSION.SDK_INT >= 17)
                databaseDir = getApplicationInfo().dataDir + "/databases/";
            else
                databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
            databasePath = databaseDir+databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath,null);
            // Only the first row is read. If the table is missing or empty, the exception is
            // logged and the ids stay null, and JSONObject.put with a null value removes the key,
            // so the request then lacks it.
            cursor = database.rawQuery("select mute,ulogin,school_id,student_id,class_id from SchoolParent",null);
            cursor.moveToFirst();
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            // Both are closed here, and database is not used again after onCreate.
            if(cursor!=null) cursor.close();
            if(database!=null) database.close();
        }
        // Must come after setContentView and before the listener below, which needs homeButton.
        initViews();
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The delay is the loader_delay string parsed as milliseconds; a value that is not a whole
        // number makes Long.parseLong throw before anything is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectivityChecker checker = new ConnectivityChecker(DigitalContentActivity.this);
                // Connectivity is checked when the delayed task runs, not when the activity is
                // created.
                if(checker.isConnected()){
                    try{
                        JSONObject body = new JSONObject();
                        body.put("student_id",studentId);
                        body.put("school_id",schoolId);
                        loadDigitalContent(body,preferences.getBaseUrl()+ExtendedApiUrls.digitalContent);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    // Without a connection the dialog can't be cancelled, and its only button
                    // closes the activity.
                    AlertDialog.Builder alert = new AlertDialog.Builder(DigitalContentActivity.this);
                    alert.setMessage("Internet Connection Not Available");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });

                    alert.show();
                }

            }


        },Long.parseLong(getString(R.string.loader_delay)));




        // Seeds the chapter spinner so it shows the placeholder before any subject is picked. Its
        // listener ignores selections until loadChapters replaces both the adapter and the
        // listener.
        chapterNames.add("Select Chapters");
        chapterIds.add("");
        ArrayAdapter<String> chapterAdapter = new ArrayAdapter<>(DigitalContentActivity.this,android.R.layout.simple_dropdown_item_1line,chapterNames);
        chapterSpinner.setAdapter(chapterAdapter);
        chapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The action bar's up arrow goes through onBackPressed, and the call still returns the
        // superclass result.
        if(id== android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
