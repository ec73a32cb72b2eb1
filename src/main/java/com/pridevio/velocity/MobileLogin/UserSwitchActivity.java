/*
 * Builds a ChildStudentItem for each entry of the user_data preference and hands the list to
 * ChildSelectAdapter in a vertical RecyclerView. The list is read only once, in onCreate, so
 * entries stored while this screen is open appear only after it is recreated.
 */
package com.pridevio.velocity.MobileLogin;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the parent pick which of the saved students to open when more than one is stored. The list
 * is built from user_data; ChildSelectAdapter writes the chosen one into the SchoolParent row and
 * opens GridActivity.
 */
public class UserSwitchActivity extends BaseActivity {

    RecyclerView usersList;
    /**
     * The list is filled before the adapter is made, so the adapter gets a complete list at
     * construction.
     */
    ArrayList<ChildStudentItem> children = new ArrayList<>();
    ChildSelectAdapter childAdapter;
    SharedPreferences users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_switch);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("Choose Child");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        usersList = findViewById(R.id.rvUsers);
        users = getSharedPreferences("Users", MODE_PRIVATE);

        try {
            // Here a missing user_data is read as an empty string rather than SiblingActivity's
            // "[]". An empty string throws JSONException, and the catch leaves the list empty.
            JSONArray array = new JSONArray(users.getString("user_data", ""));
            for (int i = 0; i < array.length(); i++) {
                // A missing key in any entry throws and ends the loop. Entries added before that
                // one stay in the list.
                JSONObject user = array.getJSONObject(i);
                ChildStudentItem studentItem = new ChildStudentItem();
                // The keys read here are the ones SiblingActivity writes for each child.
                studentItem.setStudentName(user.getString("student_name"));
                studentItem.setStudentId(user.getString("student_id"));
                studentItem.setImageUrl(user.getString("student_profile"));
                studentItem.setSchoolId(user.getString("school_id"));
                studentItem.setEmail(user.getString("uemail"));
                studentItem.setUserType(user.getString("utype"));
                studentItem.setSchoolName(user.getString("school_name"));
                studentItem.setClassId(user.getString("class_id"));
                studentItem.setClassType(user.getString("class_type"));
                children.add(studentItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        usersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Fixed size tells the RecyclerView that its own size does not change with adapter
        // content, which saves a layout pass on changes.
        usersList.setHasFixedSize(true);
        childAdapter = new ChildSelectAdapter(this, children);
        usersList.setAdapter(childAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like Back, and the base handling still runs afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
