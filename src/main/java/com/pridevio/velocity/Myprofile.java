/*
 * Shows the current student's profile. onCreate reads the school and student ids from the first
 * row of the local SchoolParent table. Then, when online and both ids are non-empty, loadProfile
 * posts them to the student-info endpoint, and its callback writes the returned fields into ten
 * labelled TextViews. The two ids are the only state shared between these steps, so loadProfile
 * depends on the database read having run first.
 */
package com.pridevio.velocity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import org.json.JSONObject;

/**
 * Screen that shows the profile of the selected child.
 */
public class Myprofile extends BaseActivity {

    /**
     * File name under the app's databases directory; it is the same SchoolParent file that
     * ParentLogin creates and fills.
     */
    private static String databaseName = "SchoolParent";
    /**
     * Both ids start empty, so a failed read leaves zero-length values and loadProfile is never
     * called.
     */
    String schoolId = "", studentId = "";
    TextView nameView, regIdView, classView, dobView, genderView, parentView, mobileView, emailView,
            addressView, bloodGroupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Myprofile.this, R.color.ab_bg)));
        actionBar.setTitle("PROFILE");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(0x00000000));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        nameView = (TextView) findViewById(R.id.profile_name);
        regIdView = (TextView) findViewById(R.id.profile_reg_id);
        classView = (TextView) findViewById(R.id.profile_class);
        dobView = (TextView) findViewById(R.id.profile_dob);
        genderView = (TextView) findViewById(R.id.profile_gender);
        parentView = (TextView) findViewById(R.id.profile_parent);
        mobileView = (TextView) findViewById(R.id.profile_mobile);
        emailView = (TextView) findViewById(R.id.profile_email);
        addressView = (TextView) findViewById(R.id.profile_address);
        bloodGroupView = (TextView) findViewById(R.id.profile_blood_group);

        // Both branches build <data dir>/databases/. Below API 17 the data directory is taken as
        // the parent of getFilesDir().
        try {
            String dataDirPath;
            if (Build.VERSION.SDK_INT >= 17)
                dataDirPath = this.getApplicationInfo().dataDir + "/databases/";
            else
                dataDirPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dataDirPath + databaseName, null);
            Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null);
            // Only the first row is read. On an empty table the getString calls throw; on a
            // freshly created file with no table, rawQuery throws. Either way the catch logs it
            // and both ids stay empty.
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline shows a toast and sends no request. Online with an empty id does nothing at all,
        // so the layout's default texts remain.
        if (new ConnectivityChecker(getApplicationContext()).isConnected()) {
            if (schoolId.length() > 0 && studentId.length() > 0) {
                loadProfile();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the two ids as a JSON body to the base URL plus ApiUrls.studentInfo. The result
     * arrives through the ResponseListener, not as a return value.
     */
    public void loadProfile() {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", schoolId);
            json.put("student_id", studentId);
            String url = preferences.getBaseUrl() + ApiUrls.studentInfo;
            Log.e("url", url);
            Log.e("sending", json.toString());
            new JsonPostTask(this, json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // A null or empty body is treated as no contact with the server.
                    if (response == null || TextUtils.isEmpty(response)) {
                        Toast.makeText(Myprofile.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The status key's name comes from the R.string.resp resource. Each field
                        // uses getString, so a missing key throws part way through: labels set
                        // before it keep their new text, the rest keep the old, and the catch only
                        // logs.
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            JSONObject info = responseJson.getJSONObject("student_info");
                            nameView.setText(info.getString("first_name") + " " + info.getString("last_name"));
                            regIdView.setText("Reg. No : " + info.getString("student_reg_id"));
                            classView.setText("Class : " + info.getString("class_name"));
                            dobView.setText("Date of Birth : " + info.getString("dob"));
                            genderView.setText("Gender : " + info.getString("gender"));
                            parentView.setText("Parent : " + info.getString("parent_name"));
                            mobileView.setText("Mobile : " + info.getString("parent_mobile"));
                            emailView.setText("Email : " + info.getString("parent_email"));
                            addressView.setText("Address : " + info.getString("address"));
                            bloodGroupView.setText("Blood Group : " + info.getString("blood_group"));
                        } else {
                            // optString gives an empty toast when the reply has no message.
                            Toast.makeText(Myprofile.this, responseJson.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button. super is still called for every item and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
