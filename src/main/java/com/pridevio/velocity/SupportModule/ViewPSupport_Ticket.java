/*
 * Shows one support ticket's details, attachment, assigned staff and comments, and lets the user
 * add a comment or close the ticket. onCreate reads the school id, user type and student id from
 * the local SchoolParent SQLite table and takes the ticket id and view status from the launching
 * intent. It then posts a request, and loadTicketDetails unpacks the JSON reply into the header
 * views and two RecyclerViews. Both dialogs send through sendComment, which on success either
 * reopens this screen or goes to the closed-ticket list. Back navigation returns to the open or
 * closed list, chosen by the view status.
 */
package com.pridevio.velocity.SupportModule;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.Showcase_image_gallery;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;
import com.pridevio.velocity.views.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPSupport_Ticket extends BaseActivity {
    CircularImageView studentImage;
    Button closeButton,addCommentButton;
    TextView studentNameText,dateText,classText,statusText,issueText,descriptionText;
    /**
     * Filled in onCreate: schoolId, userType and studentId from the local database, ticketId and
     * viewStatus from the intent extras; viewStatus "OPENED" marks an open ticket.
     */
    String ticketId,schoolId,studentId,userType,viewStatus;
    /**
     * Comment rows reuse SupportRecord. firstName holds the commenter's first name, id holds the
     * comment text and customDate holds the date. CommentsAdapter reads the fields in this same
     * mapping.
     */
    ArrayList<SupportRecord> comments = new ArrayList<>();
    RecyclerView imagesRecycler,commentsRecycler,assignDetailsRecycler;
    LinearLayout attachmentLayout;
    /**
     * Strings of the form first name, two spaces, role in parentheses, shared by reference with
     * AssignedEmployeesAdapter.
     */
    List<String> assignedNames = new ArrayList<>();
    /**
     * Backs spinnerAdapter; the reassign spinner is hidden in onCreate.
     */
    List<String> spinnerItems = new ArrayList<>();
    AssignedEmployeesAdapter assignedAdapter;
    ArrayAdapter<String> spinnerAdapter;
    Spinner reassignSpinner;
    CommentsAdapter commentsAdapter;
    FloatingActionButton attachmentFab;
    /**
     * Names both the database file under dbDir and the table queried in onCreate.
     */
    private static String dbName = "SchoolParent";
    /**
     * Set in onCreate to the app's databases directory, ending in a slash so dbName can be
     * appended directly.
     */
    private static String dbDir = "";
    /**
     * Opened and closed inside onCreate's try block; it is not kept open afterwards.
     */
    SQLiteDatabase database;
    String dbPath;
    LinearLayoutManager assignedLayoutManager,commentsLayoutManager;


    /**
     * Posts jsonObject to url on a LoadingJsonPostTask and fills the screen from the reply in the
     * callback. The reply must carry status, ticket_details, images_path, assigned_employees and
     * comments. A missing key or malformed JSON throws inside the try and is only printed, so the
     * views keep whatever they showed before.
     */
    private void loadTicketDetails(JSONObject jsonObject, String url) {


        new LoadingJsonPostTask(this, jsonObject, url, new ResultCallback() {
            @Override
            public void onResult(String result) {
                Log.e("PSTicketDetails",result);
                if (result != null && !result.equals("")) {
                    try {
                        // Emptied first so the comment rows hold only this reply's entries;
                        // assignedNames is not cleared here and is only appended to.
                        comments.clear();

                        JSONObject json = new JSONObject(result);
                        if (json.getString("status").equals("success")) {

                            JSONObject details = json.getJSONObject("ticket_details");
                            // Joined with student_pic to make the picture URL, and passed with
                            // upload_file to the gallery.
                            String imagesPath = json.getString("images_path");
                            JSONArray assignedEmployees = json.getJSONArray("assigned_employees");
                            JSONArray commentsArray = json.getJSONArray("comments");
                            String description =  details.getString("description");
                            studentNameText.setText(details.getString("student_name"));
                            classText.setText(details.getString("class_name"));
                            dateText.setText(details.getString("custom_date"));
                            issueText.setText(details.getString("category_name"));
                            descriptionText.setText(details.getString("description"));

                            // "3" is the status sendComment sends to close a ticket; only that
                            // value shows CLOSED, and every other value shows ASSIGNED.
                            if (details.getString("status").equals("3")) {
                                statusText.setText("CLOSED");
                                statusText.setBackgroundColor(getResources().getColor(R.color.blue));
                            } else {
                                statusText.setText("ASSIGNED");
                                statusText.setBackgroundColor(getResources().getColor(R.color.green));
                            }

                            // details.get returns the raw JSON value, which is appended in its
                            // string form; e.g. images_path "base/" and student_pic "p.jpg" give
                            // "base/p.jpg".
                            String studentImgUrl = imagesPath + (details.get("student_pic"));
                            Glide.with(getApplicationContext()).asBitmap().load(studentImgUrl)
                                    .placeholder(R.drawable.duser)
                                    .into(new BitmapImageViewTarget(studentImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            super.setResource(resource);

                                        }
                                    });


                            String uploadFile = details.getString("upload_file");

                            // The fab shows only for a non-empty upload_file; the listener below
                            // is set either way but can only be tapped while the fab is visible.
                            if (uploadFile.equals("") || uploadFile.isEmpty()) {
                                attachmentFab.setVisibility(View.GONE);
                            } else {
                                attachmentFab.setVisibility(View.VISIBLE);
                            }

                            // Here the gallery title is the ticket description, while the list's
                            // download button uses the category name.
                            attachmentFab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getApplicationContext(), Showcase_image_gallery.class)
                                            .putExtra("images", uploadFile)
                                            .putExtra("Image_url", imagesPath)
                                            .putExtra("title_head", "TICKET IMAGE")
                                            .putExtra("title", description));
                                }
                            });


                            // The layout manager and adapter are attached only when at least one
                            // employee is assigned; with none, the recycler gets no adapter and
                            // shows nothing.
                            if (assignedEmployees.length() > 0) {
                                for (int i = 0; i < assignedEmployees.length(); i++) {
                                    JSONObject assignedDetails = assignedEmployees.getJSONObject(i);
                                    // first_name "N" and role_name "R" give "N  (R)", with two
                                    // spaces before the bracket.
                                    assignedNames.add((assignedDetails.getString("first_name")) + "  (" + assignedDetails.getString("role_name") + ")");
                                }
                                assignedLayoutManager = new LinearLayoutManager(ViewPSupport_Ticket.this, LinearLayoutManager.VERTICAL, false);
                                assignDetailsRecycler.setLayoutManager(assignedLayoutManager);
                                assignDetailsRecycler.setHasFixedSize(true);
                                assignedAdapter = new AssignedEmployeesAdapter(ViewPSupport_Ticket.this, assignedNames);
                                assignDetailsRecycler.setAdapter(assignedAdapter);
                            }




                            // Same rule as above: the comments recycler is set up only when the
                            // reply has one or more comments.
                            if (commentsArray.length() > 0 ) {
                                for (int i = 0; i < commentsArray.length(); i++) {
                                    // Each comment becomes a SupportRecord in the field mapping
                                    // documented on comments.
                                    SupportRecord record = new SupportRecord();
                                    JSONObject commentsDetails = commentsArray.getJSONObject(i);
                                    record.setFirstName(commentsDetails.getString("first_name"));
                                    record.setId(commentsDetails.getString("comments"));
                                    record.setCustomDate(commentsDetails.getString("custom_date"));
                                    comments.add(record);
                                }
                                commentsLayoutManager = new LinearLayoutManager(ViewPSupport_Ticket.this, LinearLayoutManager.VERTICAL, false);
                                commentsRecycler.setLayoutManager(commentsLayoutManager);
                                commentsRecycler.setHasFixedSize(true);
                                commentsAdapter = new CommentsAdapter(ViewPSupport_Ticket.this, comments);
                                commentsRecycler.setAdapter(commentsAdapter);
                            }
                       } else {
                            Toast.makeText(getApplicationContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Catching Exception also swallows runtime failures, so an error midway
                        // leaves the screen partly filled.
                        e.printStackTrace();
                    }
                } else {
                    // A null or empty reply only shows a retry toast.
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    // status "2" keeps the ticket open and reloads it, any other status closes it
    private void sendComment(String schoolId,String ticketId, String comment,String studentId,String status,String visibility) {
        // parent_support_query_id carries the ticket id and user_id the student id; type "2" is
        // the same value the details request in onCreate sends.
        JSONObject jsonObject = new JSONObject();
        final String url = preferences.getBaseUrl()+ ApiUrls.addSupportTicketComments;
        try {
            jsonObject.put("school_id", schoolId);
            jsonObject.put("parent_support_query_id", ticketId);
            jsonObject.put("comments", comment);
            jsonObject.put("user_id", studentId);
            jsonObject.put("status", status);
            jsonObject.put("type", "2");
            jsonObject.put("visibility", visibility);


            Log.e("sentCommentsJson", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs asynchronously; the callback below reads the status parameter to choose where to
        // navigate.
        new LoadingJsonPostTask(this, jsonObject, url, new ResultCallback() {


            @Override
            public void onResult(String result) {

                if (result != null && !result.equals("")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("status").equals("success")) {
                            if (status.equals("2")) {
                                // A new copy of this screen is started with the same id and view
                                // extras so it loads the ticket again with the new comment; this
                                // instance is not finished.
                                startActivity(new Intent(getApplicationContext(), ViewPSupport_Ticket.class).putExtra("id", ViewPSupport_Ticket.this.ticketId).putExtra("view", viewStatus));
                            } else {
                                Toast.makeText(getApplicationContext(), "Ticket Closed Successfully!", Toast.LENGTH_SHORT).show();
                                // After a close, navigation goes to the closed-ticket list
                                // whatever viewStatus was.
                                startActivity(new Intent(ViewPSupport_Ticket.this,PSupport_ViewClosedTickets.class));
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed; no toast is shown.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is handled, routed through onBackPressed so it gets the same
        // list-screen navigation; super is still called afterwards for every item.
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; the list screen is then started.
        super.onBackPressed();
        Intent intent;
        // viewStatus is set only when the launching intent carried an id extra; "OPENED" returns
        // to the open list, and any other value goes to the closed list.
        if(viewStatus.equals("OPENED")) {
            intent = new Intent(ViewPSupport_Ticket.this, PSupport_ViewOpenTickets.class);
        }
        else {
            intent = new Intent(ViewPSupport_Ticket.this, PSupport_ViewClosedTickets.class);
        }
        // CLEAR_TOP closes activities above a list screen already in the task, so that screen
        // comes forward instead of being stacked again.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_p_support__ticket_new);
        ActionBar actionBar = getSupportActionBar();
        // The theme is expected to supply an action bar, since every call below uses it directly.
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("VIEW TICKET");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        studentImage = findViewById(R.id.cirImageView);
        studentNameText = findViewById(R.id.tv_studentName);
        dateText = findViewById(R.id.tv_date);
        classText = findViewById(R.id.tv_classname);
        statusText = findViewById(R.id.t_status);
        issueText = findViewById(R.id.tv_issue);
        descriptionText = findViewById(R.id.tv_desc);
        attachmentLayout = findViewById(R.id.attachment);
        imagesRecycler = findViewById(R.id.rv_images);
        commentsRecycler = findViewById(R.id.rv_comments);
        assignDetailsRecycler = findViewById(R.id.assignDetails);
        attachmentFab = findViewById(R.id.fab);
        closeButton = findViewById(R.id.btn_close);
        addCommentButton = findViewById(R.id.btn_add);
        reassignSpinner = findViewById(R.id.btn_reassign);
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        try {
            // API 17 and later use applicationInfo.dataDir; older versions reach the same data
            // directory through the parent of getFilesDir.
            dbDir = ((Build.VERSION.SDK_INT >= 17) ? getApplicationInfo().dataDir + "/databases/" :
                    getFilesDir().getParentFile().getPath() + "/databases/");

            dbPath = dbDir + dbName;
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // Only the first row is read. With an empty table getString fails and the catch leaves
            // all three ids null, and JSONObject.put with a null value then leaves those keys out
            // of the requests.
            Cursor cursor = database.rawQuery("select school_id,utype,student_id from SchoolParent", null);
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
        // Without an id extra, none of the loading, visibility setup or listeners below run,
        // leaving an empty screen.
        if(intent.hasExtra("id")){
            ticketId = intent.getStringExtra("id");
            viewStatus = intent.getStringExtra("view");

            // For an open ticket both actions are shown; otherwise only the close button is hidden
            // and the add button keeps its visibility from the layout.
            if(viewStatus.equals("OPENED")){
                addCommentButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
            else{
                closeButton.setVisibility(View.INVISIBLE);
            }


            // Reassignment is hidden for every ticket.
            reassignSpinner.setVisibility(View.GONE);


            ConnectivityChecker checker = new ConnectivityChecker(this);

            // Offline, the ticket is not loaded, but the button listeners below are still
            // attached.
            if (checker.isConnected()) {

                try {
                    JSONObject jsonObject = new JSONObject();
                    // Same school, ticket, user and type fields as sendComment, without comments,
                    // status or visibility.
                    jsonObject.put("school_id", schoolId);
                    jsonObject.put("parent_support_query_id", ticketId);
                    jsonObject.put("user_id", studentId);
                    jsonObject.put("type", "2");

                    Log.e("ticketJSON", jsonObject.toString());

                    String url = preferences.getBaseUrl()+ ApiUrls.supportTicketDetails;
                    loadTicketDetails(jsonObject, url);

                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            } else {
                Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();

            }

            addCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a fresh dialog from custom_popup_addcomments, with
                    // R.id.button as confirm and R.id.button1 hidden.
                    final Dialog dialog = new Dialog(ViewPSupport_Ticket.this);
                    dialog.setContentView(R.layout.custom_popup_addcomments);
                    dialog.setCancelable(true);
                    TextView title = dialog.findViewById(R.id.text);
                    Button ok = dialog.findViewById(R.id.button);
                    Button cancel = dialog.findViewById(R.id.button1);
                    cancel.setVisibility(View.GONE);

                    final EditText commentsText = dialog.findViewById(R.id.et_comments);

                    title.setText("ADD COMMENTS");

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String comment = commentsText.getText().toString();

                            // Only an exactly empty comment is rejected; whitespace-only text is
                            // sent.
                            if(comment.equals("")){
                                commentsText.setError("Please add Comments");
                            }else {
                                // Status "2" keeps the ticket open and reopens this screen on
                                // success; visibility "1" is sent for both actions.
                                sendComment(schoolId, ticketId, comment, studentId, "2", "1");
                            }

                        }
                    });
                    dialog.show();

                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(ViewPSupport_Ticket.this);
                    dialog.setContentView(R.layout.custom_popup_addcomments);
                    dialog.setCancelable(true);
                    TextView title = dialog.findViewById(R.id.text);
                    Button cancel = dialog.findViewById(R.id.button);
                    // This dialog reverses the ids: R.id.button1 confirms and R.id.button is the
                    // one hidden.
                    Button ok = dialog.findViewById(R.id.button1);
                    cancel.setVisibility(View.GONE);

                    final EditText commentsText = dialog.findViewById(R.id.et_comments);

                    title.setText("CLOSING COMMENTS");

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String comment = commentsText.getText().toString();

                            if(comment.equals("")){
                                commentsText.setError("Please add Comments");
                            }else {
                                // Status "3" closes the ticket, the same value loadTicketDetails
                                // shows as CLOSED.
                                sendComment(schoolId, ticketId, comment, studentId, "3", "1");
                            }

                        }
                    });
                    dialog.show();
                }
            });

        }



    }
}
