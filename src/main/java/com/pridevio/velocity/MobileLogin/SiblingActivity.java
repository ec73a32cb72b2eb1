/*
 * Lists the children linked to the stored mobile number and school that are not yet in user_data,
 * then stores the ones the parent chooses. loadChildren fills two structures together: children,
 * which backs the list, and details, which keeps each child's server JSON by student id.
 * addChildren later reads details for each chosen id. The activity is its own ChildSelectListener,
 * so every change in selection re-arms the add button with the latest id list. After storing, it
 * finishes and brings GridActivity forward.
 */
package com.pridevio.velocity.MobileLogin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds another child (a sibling) to a mobile-number login from the student switcher. The stored
 * mobile's children come from getbulkStudentDetails.php; those not stored yet are listed, and the
 * chosen ones are added to user_data and SchoolParent as ChooseStudentActivity stores them.
 */
public class SiblingActivity extends BaseActivity implements ChildSelectListener {

    RecyclerView childrenList;
    Button addButton;
    ArrayList<ChildStudentItem> children = new ArrayList<>();
    /**
     * Maps a student id to the server's JSON for that child, with the built student_profile added.
     * Only children shown in the list are put here.
     */
    HashMap<String, JSONObject> details = new HashMap<>();
    SharedPreferences users;
    String gcmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_student);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("Add Child");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        childrenList = findViewById(R.id.rvChildslist);
        childrenList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        addButton = findViewById(R.id.btnChoose);
        // The button stays hidden until the first tap on a child, because showLoginButton is what
        // reveals it.
        addButton.setVisibility(View.GONE);

        users = getSharedPreferences("Users", MODE_PRIVATE);
        // preferences is inherited from the base activity. The GCM id is copied into each stored
        // user.
        gcmId = preferences.getGcmId();
        loadChildren();
    }

    /** The student ids already in user_data. */
    private ArrayList<String> storedIds() throws JSONException {
        ArrayList<String> ids = new ArrayList<>();
        // A missing user_data parses as an empty array, so nothing counts as stored. An entry
        // without student_id throws JSONException to the caller.
        JSONArray array = new JSONArray(users.getString("user_data", "[]"));
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getJSONObject(i).getString("student_id"));
        }
        return ids;
    }

    private void loadChildren() {
        try {
            JSONObject postData = new JSONObject();
            // Missing keys are sent as empty strings.
            postData.put("mobile", users.getString("mobile", ""));
            postData.put("school_id", users.getString("school_id", ""));
            String url = preferences.getBaseUrl() + ApiUrls.bulkStudentDetails;
            new JsonPostTask(this, postData, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Any resp value other than "success" ends here with a toast. No adapter
                        // is set, so the list stays blank.
                        if (!json.getString(getString(R.string.resp)).equals("success")) {
                            Toast.makeText(SiblingActivity.this, "No Children Found", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<String> stored = storedIds();
                        JSONArray array = json.getJSONArray("student_details");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject child = array.getJSONObject(i);
                            // Children already stored are skipped, so this screen never lists or
                            // adds them twice.
                            if (stored.contains(child.getString("student_id"))) {
                                continue;
                            }
                            // The profile URL joins image_url, school_id, a slash and image. A
                            // base ending in "/", school 4 and image "a.jpg" give the base
                            // followed by "4/a.jpg".
                            child.put("student_profile", json.getString("image_url") + child.getString("school_id") + "/" + child.getString("image"));
                            details.put(child.getString("student_id"), child);

                            ChildStudentItem item = new ChildStudentItem();
                            item.setStudentName(child.getString("first_name"));
                            item.setClassName(child.getString("class_name"));
                            item.setStudentId(child.getString("student_id"));
                            item.setImageUrl(child.getString("student_profile"));
                            item.setStatus(child.getString("status"));
                            item.setSchoolTel(child.getString("school_tel"));
                            children.add(item);
                        }
                        if (children.isEmpty()) {
                            Toast.makeText(SiblingActivity.this, "All Children are Added", Toast.LENGTH_SHORT).show();
                        }
                        // The adapter is set even when the list is empty, after the toast.
                        childrenList.setAdapter(new ChildListAdapter(SiblingActivity.this, children, SiblingActivity.this));
                    } catch (JSONException e) {
                        // A parse failure here leaves any children added so far in the field, but
                        // no adapter is set.
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoginButton(String studentselected) {
        addButton.setVisibility(View.VISIBLE);
        // The click listener is replaced on each call, so a click always uses the latest selection
        // string.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (studentselected.equals("[]")) {
                    Toast.makeText(SiblingActivity.this, "Please Choose a Child to Add", Toast.LENGTH_SHORT).show();
                } else {
                    // This turns the list string back into ids. "[12, 15]" loses its brackets to
                    // become "12, 15", then splits on ", " into 12 and 15, matching the separator
                    // ArrayList.toString uses.
                    addChildren(studentselected.replace("[", "").replace("]", "").split(", "));
                }
            }
        });
    }

    /** Appends the chosen children to user_data, writes them into SchoolParent and reopens the grid. */
    private void addChildren(String[] ids) {
        try {
            JSONArray userData = new JSONArray(users.getString("user_data", "[]"));
            SQLiteDatabase database = openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
            // The row count is read once before the loop and is not updated inside it.
            Cursor cursor = database.rawQuery("select count(*) from SchoolParent", null);
            cursor.moveToFirst();
            int existingRowCount = cursor.getInt(0);
            cursor.close();

            for (String id : ids) {
                JSONObject child = details.get(id);
                JSONObject user = new JSONObject();
                // These keys match the ones UserSwitchActivity reads from user_data. uemail takes
                // the registration id and upwd takes the date of birth.
                user.put("school_id", child.getString("school_id"));
                user.put("uemail", child.getString("student_reg_id"));
                user.put("upwd", child.getString("dob"));
                user.put("utype", child.getString("user_type"));
                user.put("mute", "1");
                user.put("ulogin", "1");
                user.put("school_name", child.getString("school_name"));
                user.put("student_name", child.getString("first_name"));
                user.put("student_id", child.getString("student_id"));
                user.put("class_id", child.getString("class_id"));
                user.put("class_type", child.getString("class_type"));
                user.put("gcm_id", gcmId);
                user.put("student_profile", child.getString("student_profile"));
                // put appends, so existing entries stay and the new child goes last.
                userData.put(user);

                ContentValues cv = new ContentValues();
                // Every key except student_profile is copied, so each name listed must be a column
                // of SchoolParent.
                for (String column : new String[]{"school_id", "uemail", "upwd", "utype", "mute", "ulogin", "school_name",
                        "student_name", "student_id", "class_id", "class_type", "gcm_id"}) {
                    cv.put(column, user.getString(column));
                }
                // With no rows, each chosen child is inserted. Otherwise each child overwrites row
                // id=1 in turn, so choosing 12 then 15 leaves row 1 holding 15.
                if (existingRowCount == 0) {
                    database.insert("SchoolParent", null, cv);
                } else {
                    database.update("SchoolParent", cv, "id=1", null);
                }
            }
            database.close();
            // user_data is saved only after all children are written to the table. apply writes it
            // in the background.
            users.edit().putString("user_data", userData.toString()).apply();

            finish();
            // CLEAR_TOP removes any activities above an existing GridActivity in the task.
            startActivity(new Intent(SiblingActivity.this, GridActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
