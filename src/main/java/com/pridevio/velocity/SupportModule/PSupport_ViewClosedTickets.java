/*
 * Shows the parent's closed support tickets. On creation it reads the school id, user type and
 * student id from the first row of the SchoolParent table in a local SQLite file. If the device is
 * online, it then posts the school and student ids with status 3 to the support-tickets endpoint.
 * A successful reply is parsed into SupportRecord objects in the shared tickets list and handed to
 * a new TicketListAdapter, which the search box filters as the text changes. The other controls
 * only navigate: the compose area opens ParentSupportActivity, the home button opens GridActivity,
 * and Up acts as Back.
 */
package com.pridevio.velocity.SupportModule;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class PSupport_ViewClosedTickets extends BaseActivity {
    LinearLayout createLayout, shimmerLayout, noDataLayout;
    Button homeButton;
    EditText searchBox;
    RecyclerView ticketList;
    TicketListAdapter ticketAdapter;
    LinearLayoutManager layoutManager;
    SQLiteDatabase database;
    /**
     * Static, so all instances share databasePath. onCreate rebuilds the path each time before
     * using it.
     */
    private static String databaseName = "SchoolParent";
    private static String databasePath = "";
    String databaseFile,schoolId,studentId,userType;
    TextView titleView;
    /**
     * Cleared and refilled on each successful reply, then given to the adapter.
     */
    ArrayList<SupportRecord> tickets = new ArrayList<>();
    /**
     * Scratch reference to the record being built in the parse loop. After the loop it points at
     * the last record.
     */
    SupportRecord currentTicket;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_view_open_tickets_new);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));

        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("CLOSED TICKETS");
        actionBar.setDisplayShowHomeEnabled(true);
        // The Up arrow uses a custom drawable, and its click arrives in onOptionsItemSelected as
        // android.R.id.home.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        homeButton=(Button)findViewById(R.id.homebutton);
        createLayout = (LinearLayout) findViewById(R.id.layCompose);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("Closed Tickets Not Available");
        searchBox = (EditText) findViewById(R.id.search_box);
        ticketList = (RecyclerView) findViewById(R.id.rv_tickets);
        noDataLayout = (LinearLayout) findViewById(R.id.nodataLay);
        shimmerLayout = findViewById(R.id.shimmerFrame);

        try {
            // API 17 and later read the data directory from ApplicationInfo, while older levels
            // take the files directory's parent. Either way the path ends in /databases/.
            if (Build.VERSION.SDK_INT >= 17) {
                databasePath = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                databasePath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databaseFile = databasePath + databaseName;
            // openOrCreateDatabase creates an empty file if none exists. In that case the
            // SchoolParent query throws, and the catch below leaves the three ids null.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            Cursor cursor = database.rawQuery("select school_id,utype,student_id from SchoolParent", null);
            // Only the first row is read. If the table is empty, getString on the unpositioned
            // cursor throws and the ids stay null.
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            userType = cursor.getString(cursor.getColumnIndex("utype"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();

        } catch (Exception e) {

            e.printStackTrace();

        }

        Intent intent = getIntent();
        // The compose area follows the create extra only when that extra is present: exactly
        // "true" shows it and any other string hides it. Without the extra, the layout's own
        // visibility stays.
        if (intent.hasExtra("create")) {

            createLayout.setVisibility(intent.getStringExtra("create").equals("true") ? View.VISIBLE : View.GONE);

        }

        ConnectivityChecker checker = new ConnectivityChecker(this);
        // When offline, only a toast is shown, the list is never requested and the shimmer keeps
        // its initial state.
        if (checker.isConnected()) {
            try {
                JSONObject closedTicketsJson = new JSONObject();
                closedTicketsJson.put("school_id", schoolId);
                closedTicketsJson.put("student_id", studentId);
                closedTicketsJson.put("status", "3");
                Log.e("closedTicketsJson", closedTicketsJson.toString());
                // preferences is inherited from BaseActivity and supplies the server base that the
                // endpoint path is appended to.
                loadClosedTickets(closedTicketsJson, preferences.getBaseUrl() + ApiUrls.parentSupportTickets);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs on each keystroke, but only once an adapter exists. Text typed
                // before the first successful reply is not reapplied to the list that arrives
                // later.
                if (ticketAdapter != null) ticketAdapter.filterTickets(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PSupport_ViewClosedTickets.this, ParentSupportActivity.class);
                startActivity(intent);

            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the grid screen without finishing this one, so Back from there returns
                // here.
                Intent intent=new Intent(PSupport_ViewClosedTickets.this, GridActivity.class);
                startActivity(intent);

            }
        });
    }

    private void loadClosedTickets(JSONObject jsonObject, String url) {

        LoadingJsonPostTask postTask = new LoadingJsonPostTask(this, jsonObject, url, new ResultCallback() {
            @Override
            public void onResult(String result) {

                // A null or empty reply only shows a retry toast, and the views stay as they were.
                if (result != null && !result.equals("")) {

                    try {

                        JSONObject responseJson = new JSONObject(result);

                        Log.e("closedticketsResponse", result);
                        // A missing status key throws and is caught below, which leaves the
                        // shimmer visible. Any status other than success switches to the no-data
                        // layout.
                        if (responseJson.getString("status").equals("success")) {

                            searchBox.setVisibility(View.VISIBLE);
                            ticketList.setVisibility(View.VISIBLE);
                            shimmerLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.GONE);

                            JSONArray array = responseJson.getJSONArray("support_queries");
                            // Clearing first keeps a repeated load from appending duplicates to
                            // the shared list.
                            tickets.clear();
                            for (int j = 0; j < array.length(); j++) {

                                JSONObject ticketJson = array.getJSONObject(j);

                                // The record's id holds category_name here. TicketListAdapter
                                // must read it with the same mapping.
                                currentTicket = new SupportRecord();
                                currentTicket.setTicketId(ticketJson.getString("id"));
                                currentTicket.setDescription(ticketJson.getString("description"));
                                currentTicket.setReferenceId(ticketJson.getString("reference_id"));
                                currentTicket.setStatus(ticketJson.getString("status"));
                                currentTicket.setStudentId(ticketJson.getString("student_id"));
                                currentTicket.setSupportCategoryId(ticketJson.getString("support_category_id"));
                                currentTicket.setFeedback(ticketJson.getString("feedback"));
                                currentTicket.setFirstName(ticketJson.getString("first_name"));
                                // Only the first comma-separated name is kept, so "a.pdf,b.pdf"
                                // gives "a.pdf". An empty value gives an empty string, because
                                // split returns one empty element.
                                currentTicket.setUploadFile(ticketJson.getString("upload_file").split(",")[0]);
                                currentTicket.setClassName(ticketJson.getString("class_name"));
                                currentTicket.setCustomDate(ticketJson.getString("custom_date"));
                                currentTicket.setId(ticketJson.getString("category_name"));
                                // images_path comes from the top level of the response, so every
                                // record gets the same base.
                                currentTicket.setImagesPath(responseJson.getString("images_path"));

                                // Built before the emptiness check. With images_path "p" and image
                                // "t.png" it is "p/t.png". An empty image would give "p/", which
                                // is discarded in favour of an empty URL.
                                String url = responseJson.getString("images_path") + "/" + ticketJson.getString("image");

                                if (!ticketJson.getString("image").equals("")) {

                                    currentTicket.setImageUrl(url);

                                } else {

                                    currentTicket.setImageUrl("");

                                }

                                tickets.add(currentTicket);

                            }

                            // A new layout manager and adapter are attached on every successful
                            // reply, so the search box then filters the newest adapter.
                            layoutManager = new LinearLayoutManager(PSupport_ViewClosedTickets.this, RecyclerView.VERTICAL, false);
                            ticketList.setLayoutManager(layoutManager);
                            // Tells RecyclerView that item changes do not alter its own size, so
                            // it can skip a full relayout when items change.
                            ticketList.setHasFixedSize(true);
                            ticketAdapter = new TicketListAdapter(PSupport_ViewClosedTickets.this, tickets, "CLOSED");
                            ticketList.setAdapter(ticketAdapter);
                            ticketAdapter.updateTickets(tickets);

                        } else {

                            shimmerLayout.setVisibility(View.GONE);
                            searchBox.setVisibility(View.GONE);
                            ticketList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {

                        // Any parse error, such as a missing ticket field, aborts the whole list.
                        // Views already switched before the throw keep their new state.
                        e.printStackTrace();

                    }

                } else {

                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Nothing is sent until execute runs, and all view updates happen in the callback above.
        postTask.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up behaves like Back, returning to the previous screen rather than to a fixed parent.
        if (id == android.R.id.home) {

            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }

}
