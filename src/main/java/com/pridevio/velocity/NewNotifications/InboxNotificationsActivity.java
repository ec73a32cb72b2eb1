/*
 * Shows the parent's inbox of notifications. onCreate reads the school and student ids from the
 * first row of the local SchoolParent SQLite database and keeps them in fields. After the
 * loader_delay interval, it posts those ids to the notifications endpoint if the device is online.
 * fetchInbox turns the JSON reply into NotificationItem objects, which a freshly built
 * NotificationAdapter displays; the search box then filters that adapter. onRestart repeats the
 * same delayed check and fetch, so the list reloads whenever the user comes back to this screen.
 * When offline, a dialog that cannot be dismissed sends the user back to SplashActivity.
 */
package com.pridevio.velocity.NewNotifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ComposeNotf;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.SplashActivity;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxNotificationsActivity extends BaseActivity {
    CardView cardView;
    LinearLayout shimmerFrame;
    RecyclerView inboxList;
    RelativeLayout noDataLayout;
    /**
     * Reused across fetches. It is cleared before each refill so repeated loads do not duplicate
     * rows.
     */
    ArrayList<NotificationItem> notifications = new ArrayList<>();
    NotificationAdapter adapter;
    /**
     * Holds the item being built on the current pass of the parse loop.
     */
    NotificationItem currentItem;
    LinearLayoutManager layoutManager;

    String schoolId,studentId;
    SQLiteDatabase database;
    private static String databaseName = "SchoolParent";
    /**
     * Recomputed in onCreate before use. The empty initial value is never read.
     */
    private static String databaseDir = "";
    String databasePath;
    LinearLayout composeLayout;
    EditText searchBox;
    Button homeButton;


    /**
     * Must run after setContentView, because the lookups search the layout_inbox_latest view tree.
     */
    private void bindViews() {
        cardView = (CardView) findViewById(R.id.cardv);
        shimmerFrame = (LinearLayout) findViewById(R.id.shimmerFrame);
        inboxList = (RecyclerView)findViewById(R.id.rvInbox);
        noDataLayout = (RelativeLayout)findViewById(R.id.laynoData);
        composeLayout = (LinearLayout)findViewById(R.id.layCompose);
        searchBox = (EditText)findViewById(R.id.search_box);
        homeButton =(Button) findViewById(R.id.homebutton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_inbox_latest);

        // Gives the bar a transparent icon and a custom back arrow; that arrow's clicks reach
        // onOptionsItemSelected as android.R.id.home.
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        bar.setTitle("Notifications");
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        bar.setDisplayShowTitleEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        bar.setDisplayHomeAsUpEnabled(true);

        bindViews();

        // When the extra is "yes", the home button finishes this screen and opens GridActivity.
        // Any other value just finishes, returning to whichever screen is underneath.
        final String inboxFlag=getIntent().getStringExtra("inbox");

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(inboxFlag.equals("yes")){
                    finish();
                    startActivity(new Intent(getApplicationContext(), GridActivity.class));
                }
                else{
                    finish();
                }
            }
        });


        // Tapping the box requests focus and raises the keyboard through showSoftKeyboard.
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSoftKeyboard(searchBox);
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence query, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // the adapter exists only once notifications have been loaded
                if(adapter!=null){
                    // The query is trimmed before filtering; an empty box restores every row.
                    adapter.filter(searchBox.getText().toString().trim());
                }

            }
        });

        Cursor cursor = null;
        try{

            // Both branches point at the app's data directory plus "/databases/". This is the
            // default location used by Context.openOrCreateDatabase, so the same SchoolParent file
            // is opened.
            databaseDir = Build.VERSION.SDK_INT >= 17 ? getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
            databasePath = databaseDir + databaseName;

            //chexk for database
            database= SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Only the first row is read. If the table is empty, moveToFirst fails, the getString
            // calls throw, the catch logs it and both ids stay null.
            cursor=database.rawQuery("select school_name,school_id,student_id from SchoolParent",null);
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId=cursor.getString(cursor.getColumnIndex("school_id"));
            studentId=cursor.getString(cursor.getColumnIndex("student_id"));
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            // Closed on every path, a failed read included.
            if(cursor!=null) cursor.close();
            if(database!=null) database.close();
        }

        composeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ComposeNotf.class));
            }
        });

        // The delay comes from the loader_delay string resource, parsed as milliseconds. The
        // shimmer placeholder stays visible until fetchInbox hides it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ConnectivityChecker con_check=new ConnectivityChecker(InboxNotificationsActivity.this);

                // Connectivity is checked when the delayed task runs, not when onCreate runs.
                if(con_check.isConnected()){

                    // Request body is {"school_id": …, "student_id": …} built from the ids read
                    // above.
                    JSONObject data=new JSONObject();
                    try{
                        data.put("school_id",schoolId);
                        data.put("student_id",studentId);

                        // The endpoint is the base URL stored in preferences with the
                        // parentNotifications path appended.
                        String url= preferences.getBaseUrl()+ApiUrls.parentNotifications;

                        fetchInbox(data,url);
                    }catch(JSONException ex){
                        ex.printStackTrace();
                    }


                }
                else{
                    // Offline path: the dialog cannot be cancelled, so Retry is the only way out.
                    // It restarts the app at SplashActivity and finishes this screen.
                    AlertDialog.Builder builder=new AlertDialog.Builder(InboxNotificationsActivity.this);
                    AlertDialog dialog=builder.create();
                    dialog.setTitle("Info");
                    dialog.setMessage("Internet not available, Please check your internet connectivity and try again");
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent=new Intent(InboxNotificationsActivity.this, SplashActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();

                }
            }
        }, Long.parseLong(getString(R.string.loader_delay)));

    }

    /**
     * The Attendance item's action view is relabelled "Sent Items". A click listener on the whole
     * layout opens SentItemsActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_attendance, menu);

        MenuItem item = menu.findItem(R.id.Attendance);
        LinearLayout layout = (LinearLayout)item.getActionView();


        TextView tvAttendance = (TextView)layout.findViewById(R.id.tvAttendance);
        tvAttendance.setText("Sent Items");


        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InboxNotificationsActivity.this, SentItemsActivity.class));
            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes to GridActivity with CLEAR_TOP and CLEAR_TASK set, then still
                // falls through to the superclass handler.
                Intent intent = new Intent(getApplicationContext(), GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * LoadingJsonPostTask posts data to url and hands the reply string to onResult, where the
     * whole response is parsed.
     */
    private void fetchInbox(JSONObject data,String url) {
        new LoadingJsonPostTask(InboxNotificationsActivity.this, data, url, new ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // The shimmer is hidden before parsing, so it disappears even when the reply
                    // turns out to be malformed.
                    shimmerFrame.setVisibility(View.GONE);
                    JSONObject jobj=new JSONObject(result);
                    // The status key name comes from the resp string resource. Only the value
                    // "success" leads to the list; any other value shows the no-data layout.
                    String resp=jobj.getString(getString(R.string.resp));
                    Log.e("Inboxnotifs",result);
                    if(resp.equals("success")){
                        String count=jobj.getString("count");
                        // count is compared as text, so only the exact string "0" counts as empty.
                        // "00" or a missing array would not.
                        if(!count.equals("0")){
                            inboxList.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            JSONArray array=jobj.getJSONArray("notifications");
                            notifications.clear();
                            for(int i=0;i<array.length();i++){
                                JSONObject notification=array.getJSONObject(i);
                                currentItem=new NotificationItem();
                                String sender=notification.getString("first_name");
                                String time=notification.getString("time");
                                currentItem.setTime(time);
                                String subject=notification.getString("subject");
                                currentItem.setSubject(subject);
                                String body=notification.getString("message_body");
                                currentItem.setBody(body);
                                int type=notification.getInt("status");
                                currentItem.setType(type);
                                String senderId=notification.getString("sender_id");
                                currentItem.setSenderId(senderId);
                                String receiverId=notification.getString("receiver_id");
                                // The item's fields are filled as the code maps them: receiver_id
                                // goes into setSender, first_name into setAddress, upload_file
                                // into setExtra and images_path into setLabel.
                                currentItem.setSender(receiverId);
                                String notifId=notification.getString("id");
                                currentItem.setNotificationId(notifId);
                                currentItem.setAddress(sender);
                                String img=notification.getString("upload_file");
                                currentItem.setExtra(img);
                                String path=jobj.getString("images_path");
                                currentItem.setLabel(path);
                                // Attachment URL is images_path + "/" + the first comma-separated
                                // name in upload_file. For example, "files" with "a.pdf,b.jpg"
                                // gives "files/a.pdf". It is kept only when upload_file is not
                                // empty; otherwise the URL is "".
                                String urlAttachment=jobj.getString("images_path")+"/"+notification.getString("upload_file").split(",")[0];

                                if(!notification.getString("upload_file").equals("")) {
                                    currentItem.setAttachmentUrl(urlAttachment);
                                }
                                else{
                                    currentItem.setAttachmentUrl("");
                                }

                                String pictureUrl = jobj.getString("images_path")+"/"+notification.getString("sender_profile_pic");
                                // Both an empty value and the literal text "null" mean no picture,
                                // and an empty image URL is stored.
                                if(notification.getString("sender_profile_pic").equals("") || notification.getString("sender_profile_pic").equals("null")){
                                    currentItem.setImageUrl("");
                                }
                                else{
                                    currentItem.setImageUrl(pictureUrl);
                                }

                                // Tags each item as coming from the inbox rather than sent items.
                                currentItem.setFolder("inbox");
                                notifications.add(currentItem);
                            }
                            // Each successful fetch builds a new layout manager and adapter around
                            // the shared list. The search filter then acts on this latest adapter.
                            layoutManager = new LinearLayoutManager(InboxNotificationsActivity.this,RecyclerView.VERTICAL,false);
                            inboxList.setLayoutManager(layoutManager);
                            inboxList.setHasFixedSize(true);
                            adapter=new NotificationAdapter(InboxNotificationsActivity.this,notifications,schoolId);
                            inboxList.setAdapter(adapter);
                            adapter.setItems(notifications);
                            // The view cache is sized to the row count, so up to that many
                            // off-screen rows are kept instead of being rebound while scrolling.
                            inboxList.setItemViewCacheSize(notifications.size());

                        }
                        else{
                            // An empty inbox hides the card and the list and shows the no-data
                            // layout, the same outcome as a non-success reply.
                            cardView.setVisibility(View.GONE);
                            inboxList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        cardView.setVisibility(View.GONE);
                        inboxList.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing key is only logged. The list and no-data
                    // views keep whatever state they had before.
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Runs when the user returns here, for example from ComposeNotf or SentItemsActivity. It
     * refetches with the ids read in onCreate; the database is not read again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectivityChecker con_check=new ConnectivityChecker(InboxNotificationsActivity.this);

                if(con_check.isConnected()){

                    JSONObject data=new JSONObject();
                    try{
                        data.put("school_id",schoolId);
                        data.put("student_id",studentId);

                        String url= preferences.getBaseUrl()+ApiUrls.parentNotifications;

                        fetchInbox(data,url);
                    }catch(JSONException ex){
                        ex.printStackTrace();
                    }


                }
                else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(InboxNotificationsActivity.this);
                    AlertDialog dialog=builder.create();
                    dialog.setTitle("Info");
                    dialog.setMessage("Internet not available, Please check your internet connectivity and try again");
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent=new Intent(InboxNotificationsActivity.this, SplashActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();

                }
            }
        }, Long.parseLong(getString(R.string.loader_delay)));
    }


    //to show keyboard
    public void showSoftKeyboard(View view) {

        // The keyboard is requested only if the view actually took focus. SHOW_IMPLICIT marks it
        // as not explicitly requested by the user.
        if(view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }


}
