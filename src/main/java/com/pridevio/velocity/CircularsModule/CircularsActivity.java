/*
 * Shows the list of circulars for a student. onCreate reads school, class and student ids from the
 * first row of a local SQLite table and posts them as JSON to the getCirculars endpoint. The
 * response callback turns each post into a CircularItem and hands the list to CircularsAdapter.
 * The same ArrayList instance is held here as circulars and inside the adapter as its visible
 * rows, so the adapter's filtering rewrites it in place. The search box filters nothing until a
 * successful response has created the adapter.
 */
package com.pridevio.velocity.CircularsModule;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircularsActivity extends BaseActivity {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CircularsAdapter adapter;
    Button homeButton;
    ArrayList<CircularItem> circulars;
    EditText searchBox;
    LinearLayout noDataLayout;
    LinearLayout shimmerLayout;
    /**
     * Used both as the database file name and as the table name queried in onCreate.
     */
    private static String databaseName = "SchoolParent";
    /**
     * Filled from the local table. If that read fails, the three ids stay null while mute and
     * userLogin keep their empty defaults.
     */
    String studentId, schoolId, classId, mute = "", userLogin = "";
    /**
     * Base URL for post files, taken from each response's images_path and prefixed to the first
     * file name of each post.
     */
    String imagesPath;
    /**
     * Gets one entry per accepted post of either category and is appended to on each response. The
     * adapter uses only its size, as the gallery's Total.
     */
    ArrayList<String> fileNames = new ArrayList<>();
    /**
     * Static, but recomputed on each onCreate before use.
     */
    private static String databaseDir = "";
    String  databasePath;
    SQLiteDatabase database;



    /**
     * Reapplies the layout_anim entrance animation. The controller is set first, then the adapter
     * is told its whole data set changed so every row is rebound, then the animation is scheduled
     * for the next layout pass. The RecyclerView must already have an adapter, which
     * fetchCirculars sets just before calling this.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts json to url through LoadingJsonPostTask and handles the reply in its callback. A null
     * or empty reply only shows a retry toast and leaves the shimmer as it was. A non-empty reply
     * is parsed after the loader_delay string resource's number of milliseconds, so the shimmer
     * stays up at least that long.
     */
    private void fetchCirculars(JSONObject json, String url) {
        new LoadingJsonPostTask(this, json, url, new ResultCallback() {
            @Override
            public void onResult(final String response) {
                if (response != null && !response.equals("")) {
                    Log.e("CircularsResponse", response);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any JSON error in this block lands in the catch at its end,
                                // including a missing status or images_path. The shimmer is hidden
                                // only after both keys are read, so in that case it keeps showing.
                                JSONObject responseJsonObject = new JSONObject(response);
                                String status = responseJsonObject.getString("status");
                                imagesPath = responseJsonObject.getString("images_path");
                                shimmerLayout.setVisibility(View.GONE);
                                if (status.equals("success")) {
                                    JSONArray posts = responseJsonObject.getJSONArray("posts");
                                    // Clears the same list object rather than replacing it, so the
                                    // adapter built below and any earlier one share the new
                                    // contents.
                                    circulars.clear();
                                    if (posts.length() != 0) {
                                        noDataLayout.setVisibility(View.GONE);
                                        searchBox.setVisibility(View.VISIBLE);
                                        // Posts whose category is neither "1" nor "2" are skipped
                                        // and add nothing to either list.
                                        for (int i = 0; i < posts.length(); i++) {
                                            JSONObject jsonObject = posts.getJSONObject(i);

                                            // Category "1" holds image files, category "2" a document link
                                            if (jsonObject.getString("category").equals("1")) {
                                                CircularItem circular = new CircularItem();
                                                // Only the first name in the comma-separated files
                                                // list becomes the thumbnail. Files "a.jpg,b.jpg"
                                                // gives imagesPath + "/a.jpg", while the whole
                                                // string is kept in files for the gallery.
                                                circular.setImageUrl(imagesPath + "/" + jsonObject.getString("files").split(",")[0]);
                                                circular.setTitle(jsonObject.getString("title"));
                                                // Reparses created_date from its 24-hour form into a
                                                // day/month/year, 12-hour display form; a time of
                                                // 14:05:7 shows as 02:05 PM. applyPattern switches
                                                // the same formatter to output. On a parse failure
                                                // the item's date is left unset.
                                                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
                                                try {
                                                    Date d = f.parse(jsonObject.getString("created_date"));
                                                    f.applyPattern("dd/MM/yyyy hh:mm a");
                                                    circular.setDate(f.format(d));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                circular.setCategory("1");
                                                circular.setFiles(jsonObject.getString("files"));
                                                fileNames.add(jsonObject.getString("files"));
                                                circulars.add(circular);
                                            } else if (jsonObject.getString("category").equals("2")) {
                                                CircularItem circular = new CircularItem();
                                                // As in category 1, only the first file becomes the
                                                // link. Here it is the link, not the raw files
                                                // string, that goes into fileNames.
                                                circular.setLink(imagesPath + "/" + jsonObject.getString("files").split(",")[0]);
                                                // The image field holds a drawable resource id as
                                                // text. The adapter does not read it for this
                                                // category and loads pdf_bg itself.
                                                circular.setImageUrl(String.valueOf(R.drawable.pdf_bg));
                                                circular.setTitle(jsonObject.getString("title"));
                                                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
                                                try {
                                                    Date d = f.parse(jsonObject.getString("created_date"));
                                                    f.applyPattern("dd/MM/yyyy hh:mm a");
                                                    circular.setDate(f.format(d));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                circular.setCategory("2");
                                                circulars.add(circular);
                                                fileNames.add(circular.getLink());
                                            }

                                        }

                                    } else {
                                        // An empty posts array shows the no-data view and hides
                                        // search, but still falls through to build an empty
                                        // adapter below.
                                        noDataLayout.setVisibility(View.VISIBLE);
                                        searchBox.setVisibility(View.GONE);
                                    }

                                    // A new layout manager and adapter are built on each
                                    // successful response, so the list shows only the latest
                                    // posts.
                                    layoutManager = new LinearLayoutManager(CircularsActivity.this, LinearLayoutManager.VERTICAL, false);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setHasFixedSize(true);
                                    // imagesPath is passed on so the adapter can hand it to the
                                    // gallery as Image_url alongside the raw file names.
                                    adapter = new CircularsAdapter(CircularsActivity.this, circulars, fileNames, imagesPath);
                                    recyclerView.setAdapter(adapter);
                                    // setItems fills the adapter's full copy that filter rebuilds
                                    // from. Without this call, any search would empty the list.
                                    adapter.setItems(circulars);
                                    runLayoutAnimation(recyclerView);

                                } else {
                                    // A non-success status shows the empty state and hides search,
                                    // but keeps any adapter from an earlier response.
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    searchBox.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));
                } else {
                    Toast.makeText(CircularsActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();

    }


    /**
     * Hides the soft keyboard. When nothing has focus, a fresh View stands in so getWindowToken
     * can still be called.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                0);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than calling super, so back closes this screen.
        CircularsActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow is treated as back, and the item is still passed on to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circulars);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("CIRCULARS");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        hideKeyboard(this);
        recyclerView = (RecyclerView) findViewById(R.id.circularlist);
        homeButton = (Button) findViewById(R.id.homebutton);
        noDataLayout = (LinearLayout) findViewById(R.id.laynoData);
        searchBox = (EditText) findViewById(R.id.search_box);
        shimmerLayout = (LinearLayout) findViewById(R.id.shimmerFrame);
        searchBox.clearFocus();
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        circulars = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Both branches resolve to the app's private databases folder. The dataDir field is
            // used from API 17 on, and the files dir's parent before that.
            databaseDir = Build.VERSION.SDK_INT >= 17 ?
                    getApplicationInfo().dataDir + "/databases/" :
                    getFilesDir().getParentFile().getPath() + "/databases/";
            databasePath = databaseDir + databaseName;
            // openOrCreateDatabase makes an empty file if none exists. The query then fails and
            // the catch absorbs it.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Only the first row is read. If the table is empty, moveToFirst returns false and the
            // getString calls throw, which the catch absorbs, leaving the ids unset.
            cursor = database.rawQuery("select mute,ulogin,school_id,student_id,class_id from " + databaseName, null);
            cursor.moveToFirst();
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closed on every path, a failed read included.
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        // The request is sent only when connected. Otherwise a toast appears and the shimmer is
        // left in place.
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(CircularsActivity.this);
        if (connectivityChecker.isConnected() == true) {
            try {
                JSONObject json = new JSONObject();
                json.put("school_id", schoolId);
                json.put("class_id", classId);
                json.put("student_id", studentId);
                // The endpoint is the base URL from preferences plus getCirculars.php, and the
                // body carries the three ids read above.
                fetchCirculars(json, preferences.getBaseUrl() + "getCirculars.php");
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {
            Toast.makeText(CircularsActivity.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edt) {
                // Every change is passed to the filter; clearing the box restores every row.
                if (adapter != null) {
                    adapter.filter(searchBox.getText().toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }


}
