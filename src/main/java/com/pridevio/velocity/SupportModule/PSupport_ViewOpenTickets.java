/*
 * Shows a parent's open support tickets. onCreate reads the school and student ids from the local
 * SchoolParent table and, when a connection exists, sends them in a JSON POST. fetchOpenTickets
 * turns the reply into SupportRecord objects for a TicketListAdapter and switches between the
 * loading, list and no-data layouts. The search box filters through the adapter, but only after a
 * successful reply has created it. The menu opens the closed-tickets screen, and back or up opens
 * the grid screen.
 */
package com.pridevio.velocity.SupportModule;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSupport_ViewOpenTickets extends BaseActivity {
    RecyclerView ticketList;
    SQLiteDatabase database;
    /**
     * Filled once in onCreate from the first SchoolParent row; if that read fails they stay null
     * and the request below still runs.
     */
    String databasePath, schoolId, userType, studentId;
    LinearLayoutManager layoutManager;
    LinearLayout shimmerLayout, noDataLayout, composeLayout;
    /**
     * Reused as the record being built for each array element; after the loop it refers to the
     * last ticket added.
     */
    SupportRecord currentTicket;
    ArrayList<String> stringItems = new ArrayList<String>();
    /**
     * Passed to the adapter and cleared and refilled on each successful reply, so it holds only
     * the latest server list.
     */
    ArrayList<SupportRecord> ticketItems = new ArrayList<SupportRecord>();
    TicketListAdapter ticketAdapter;
    EditText searchBox;
    /**
     * Static, so it is shared across instances; onCreate recomputes it each time before use.
     */
    private static String dbDirectory = "";
    private static String dbName = "SchoolParent";
    /**
     * Sent as the "create" extra when the menu opens the closed-tickets screen.
     */
    String createFlag = "true";
    Button homeButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.ps_view_open_tickets_new);
        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("OPEN TICKETS");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        composeLayout = (LinearLayout) findViewById(R.id.layCompose);
        homeButton = findViewById(R.id.homebutton);
        shimmerLayout = (LinearLayout) findViewById(R.id.shimmerFrame);
        noDataLayout = (LinearLayout) findViewById(R.id.nodataLay);
        searchBox = findViewById(R.id.search_box);
        ticketList = (RecyclerView) findViewById(R.id.rv_tickets);
        try {
            // API 17 and later take the data directory from ApplicationInfo; older versions use
            // the parent of the files directory, which is that same app data directory.
            if (Build.VERSION.SDK_INT >= 17) {
                dbDirectory = getApplicationInfo().dataDir + "/databases/";
            } else {
                dbDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databasePath = dbDirectory + dbName;
            // openOrCreateDatabase creates an empty file if none exists; the query then fails on
            // the missing table and the catch leaves the ids unset.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            Cursor cursor = database.rawQuery("select school_id,utype,student_id from SchoolParent", null);
            // Only the first row is read. If the table is empty, moveToFirst returns false,
            // getString throws, and the exception is only logged.
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            userType = cursor.getString(cursor.getColumnIndex("utype"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectivityChecker checker = new ConnectivityChecker(this);
        // With no connection only a toast is shown and no request is made, so the shimmer layout
        // stays on screen.
        if (checker.isConnected()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("school_id", schoolId);
                jsonObject.put("student_id", studentId);
                // The status value is sent as the string "2", not as a number.
                jsonObject.put("status", "2");
                Log.e("openTicketsJson", jsonObject.toString());
                String nUrl = preferences.getBaseUrl() + ApiUrls.parentSupportTickets;
                fetchOpenTickets(jsonObject, nUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before a successful reply the adapter is null, so typing does nothing; after it,
                // every change passes the full current text to the adapter.
                if (ticketAdapter != null) ticketAdapter.filterTickets(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The compose area opens the new-ticket form and home opens the grid screen; neither
        // finishes this activity.
        composeLayout.setOnClickListener(v -> startActivity(new Intent(PSupport_ViewOpenTickets.this, ParentSupportActivity.class)));
        homeButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), GridActivity.class)));
    }

    /**
     * Posts jsonObject to nUrl through LoadingJsonPostTask and, once the callback fires, waits
     * loader_delay before parsing the reply onto this activity's views. The reply must contain
     * status, support_queries and images_path; a missing key throws a JSONException that is only
     * logged.
     */
    private void fetchOpenTickets(final JSONObject jsonObject, final String nUrl) {
        LoadingJsonPostTask postTask = new LoadingJsonPostTask(PSupport_ViewOpenTickets.this, jsonObject, nUrl, new ResultCallback() {
            @Override
            public void onResult(final String result) {
                // The response is handled after the configured loader delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty reply shows a retry toast and leaves the loading layout
                        // as it was.
                        if (result != null && !result.equals("")) {
                            try {
                                JSONObject responseJson = new JSONObject(result);
                                Log.e("openticketsResponse", result);
                                String status = responseJson.getString("status");
                                // Any status other than "success" shows the no-data layout; the
                                // home button and compose area keep their current visibility.
                                if (status.equals("success")) {
                                    // Visibility is switched before the array is parsed. If
                                    // parsing fails below, the list and search box stay visible
                                    // with whatever adapter was set before.
                                    shimmerLayout.setVisibility(View.GONE);
                                    searchBox.setVisibility(View.VISIBLE);
                                    ticketList.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);
                                    homeButton.setVisibility(View.GONE);
                                    composeLayout.setVisibility(View.VISIBLE);
                                    JSONArray jsonArray = responseJson.getJSONArray("support_queries");
                                    // Clearing first keeps a repeat reply from appending to
                                    // earlier tickets.
                                    ticketItems.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // The record's id holds the category name. Anything
                                        // reading these records gets that value.
                                        currentTicket = new SupportRecord();
                                        // getString throws if any key is missing, so one bad
                                        // element stops the whole loop and no new adapter is set
                                        // for this reply.
                                        currentTicket.setTicketId(object.getString("id"));
                                        currentTicket.setDescription(object.getString("description"));
                                        currentTicket.setReferenceId(object.getString("reference_id"));
                                        currentTicket.setStatus(object.getString("status"));
                                        currentTicket.setStudentId(object.getString("student_id"));
                                        currentTicket.setSupportCategoryId(object.getString("support_category_id"));
                                        currentTicket.setFeedback(object.getString("feedback"));
                                        currentTicket.setFirstName(object.getString("first_name"));
                                        // Only the first comma-separated upload is kept:
                                        // "a.jpg,b.jpg" gives "a.jpg". An empty string splits into
                                        // one "" entry, so uploadFiles[0] always exists.
                                        String[] uploadFiles = object.getString("upload_file").split(",");
                                        currentTicket.setUploadFile(uploadFiles[0]);
                                        currentTicket.setClassName(object.getString("class_name"));
                                        currentTicket.setCustomDate(object.getString("custom_date"));
                                        currentTicket.setId(object.getString("category_name"));
                                        // Every record gets the same images_path, taken from the
                                        // top level of the reply.
                                        currentTicket.setImagesPath(responseJson.getString("images_path"));
                                        // With images_path "base" and image "p.png" this gives
                                        // "base/p.png". An empty image name sets the image url to ""
                                        // instead of a bare "base/".
                                        final String imgUrl = responseJson.getString("images_path") + "/" + object.getString("image");
                                        if (!object.getString("image").equals("")) {
                                            currentTicket.setImageUrl(imgUrl);
                                        } else {
                                            currentTicket.setImageUrl("");
                                        }
                                        ticketItems.add(currentTicket);
                                    }
                                    // A new layout manager and adapter are created on each
                                    // successful reply, replacing any earlier ones; the adapter is
                                    // built in "OPENED" mode over ticketItems.
                                    layoutManager = new LinearLayoutManager(PSupport_ViewOpenTickets.this, RecyclerView.VERTICAL, false);
                                    ticketList.setLayoutManager(layoutManager);
                                    // Tells the RecyclerView that its own size does not change
                                    // with the adapter's contents.
                                    ticketList.setHasFixedSize(true);
                                    ticketAdapter = new TicketListAdapter(PSupport_ViewOpenTickets.this, ticketItems, "OPENED");
                                    ticketList.setAdapter(ticketAdapter);
                                    ticketAdapter.updateTickets(ticketItems);
                                } else {
                                    shimmerLayout.setVisibility(View.GONE);
                                    searchBox.setVisibility(View.GONE);
                                    ticketList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, Long.parseLong(getString(R.string.loader_delay)));
            }
        });
        // execute starts the request; nothing on screen changes until the delayed runnable runs.
        postTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.closedtickets, menu);
        // The closed item uses a LinearLayout action view, so the click listener is set on that
        // view directly.
        MenuItem closedItem = menu.findItem(R.id.closed);
        LinearLayout linearLayout = (LinearLayout) closedItem.getActionView();
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PSupport_ViewOpenTickets.this, PSupport_ViewClosedTickets.class).putExtra("create", createFlag));
            }
        });
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back opens the grid screen instead of calling super, so the default back handling does
        // not run.
        Intent intent = new Intent(this, GridActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow reuses the back handling, and the item is still passed on to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
