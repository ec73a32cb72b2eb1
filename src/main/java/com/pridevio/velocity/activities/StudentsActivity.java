/*
 * Lists earlier admission enquiries, which arrive as a JSON array string in the "enquiry" extra.
 * Each array element becomes a UserInfo holding the ward name, class opted for, enquiry id, school
 * id and mobile. The list is shown in a vertical RecyclerView through AdmissionListAdapter.
 */
package com.pridevio.velocity.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;
import com.pridevio.velocity.adapters.AdmissionListAdapter;
import com.pridevio.velocity.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StudentsActivity extends AppCompatActivity {
    LinearLayoutManager layoutManager;
    RecyclerView studentList;
    AdmissionListAdapter studentAdapter;
    ArrayList<UserInfo> students;


    private void initViews() {
        this.studentList = (RecyclerView) findViewById(R.id.recycler_student);
    }
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_students);
        getSupportActionBar().hide();
        initViews();
        students = new ArrayList<>();
        String enquiryJson = getIntent().getStringExtra("enquiry");
        Log.e("enquiries_array", enquiryJson);
        try {
            JSONArray array = new JSONArray(enquiryJson);
            // Each element must carry all five keys; at the first missing key the loop stops, and
            // the list keeps only the entries already built.
            for (int i = 0; i < array.length(); i++) {
                String wardName = array.getJSONObject(i).getString("ward_name");
                String admissionOptedFor = array.getJSONObject(i).getString("admission_opted_for");
                // The id is read as an int and stored as a string.
                String id = String.valueOf(array.getJSONObject(i).getInt("id"));
                String mobile = array.getJSONObject(i).getString("mobile");
                String schoolId = array.getJSONObject(i).getString("school_id");
                UserInfo userInfo = new UserInfo();
                userInfo.setName(wardName);
                userInfo.setClassOptedFor(admissionOptedFor);
                userInfo.setEnquiryId(id);
                userInfo.setSchoolId(schoolId);
                userInfo.setMobile(mobile);

                students.add(userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.studentList.setLayoutManager(this.layoutManager);
        this.studentList.setHasFixedSize(true);
        // The adapter is given the application context rather than this activity.
        studentAdapter = new AdmissionListAdapter(getApplicationContext(), students);
        this.studentList.setAdapter(this.studentAdapter);
    }
}
