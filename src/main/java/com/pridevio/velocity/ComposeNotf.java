/*
 * Lets a parent send a message to one of the child's teachers. onCreate reads the school and
 * student ids from the local SchoolParent database and asks the server for the teachers. The reply
 * fills a spinner whose first entry is a placeholder. The send button checks the teacher choice,
 * subject and message, then maps the spinner position to a teacher id and posts the message. A
 * success reply closes the screen.
 */
package com.pridevio.velocity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing a new notification to the school.
 */
public class ComposeNotf extends BaseActivity {
    Spinner teacherSpinner;
    EditText subjectBox, messageBox;
    Button sendButton;
    /**
     * Read once in onCreate; they stay null if the database read fails.
     */
    String schoolId, studentId;
    /** Spinner labels, the placeholder first; teacherIds holds the id of each later label. */
    ArrayList<String> teacherNames = new ArrayList<>();
    /**
     * Filled in step with teacherNames but without the placeholder, so teacherIds.get(i) belongs
     * to spinner position i + 1.
     */
    ArrayList<String> teacherIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_notf);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        bar.setTitle("Compose");
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        bar.setDisplayShowTitleEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        bar.setDisplayHomeAsUpEnabled(true);

        teacherSpinner = (Spinner) findViewById(R.id.spTeachers);
        subjectBox = (EditText) findViewById(R.id.etSubject);
        messageBox = (EditText) findViewById(R.id.etMessage);
        sendButton = (Button) findViewById(R.id.btnSend);

        try {
            // Opens the database by its full path inside the app's data directory.
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/databases/SchoolParent", null);
            Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The send listener does not wait for this reply; it relies on the spinner position check
        // instead.
        loadTeachers();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the placeholder, and -1 means nothing is selected, e.g. before the
                // teacher list arrives; both fail the first check.
                int position = teacherSpinner.getSelectedItemPosition();
                // Both texts are trimmed, so text made only of spaces counts as empty.
                String subject = subjectBox.getText().toString().trim();
                String message = messageBox.getText().toString().trim();
                if (position <= 0) {
                    Toast.makeText(ComposeNotf.this, "Please Select Teacher", Toast.LENGTH_SHORT).show();
                } else if (subject.isEmpty()) {
                    subjectBox.setError("Cannot be Empty");
                } else if (message.isEmpty()) {
                    messageBox.setError("Cannot be Empty");
                } else {
                    // Shifts by one past the placeholder: position 2 sends teacherIds.get(1), the
                    // second teacher.
                    sendNotification(teacherIds.get(position - 1), subject, message);
                }
            }
        });
    }

    /** Fills the spinner with the teachers of the student's class. */
    private void loadTeachers() {
        try {
            JSONObject data = new JSONObject();
            data.put("school_id", schoolId);
            data.put("student_id", studentId);
            new JsonPostTask(this, data, preferences.getBaseUrl() + ApiUrls.teachers, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The lists are rebuilt from scratch on each reply, with the placeholder
                    // first.
                    teacherNames.clear();
                    teacherIds.clear();
                    teacherNames.add("Select Teacher");
                    try {
                        JSONArray teachers = new JSONObject(response).getJSONArray("teachers");
                        for (int i = 0; i < teachers.length(); i++) {
                            JSONObject teacher = teachers.getJSONObject(i);
                            teacherNames.add(teacher.getString("first_name") + " " + teacher.getString("last_name"));
                            teacherIds.add(teacher.getString("id"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply keeps the placeholder and any teachers parsed before
                        // the error, and the spinner is still set below.
                        e.printStackTrace();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ComposeNotf.this, android.R.layout.simple_spinner_item, teacherNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    teacherSpinner.setAdapter(adapter);
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends the message from the student's parent to the teacher; success closes this screen. */
    private void sendNotification(String teacherId, String subject, String message) {
        try {
            JSONObject data = new JSONObject();
            data.put("school_id", schoolId);
            // The student id goes out as the sender.
            data.put("sender_id", studentId);
            data.put("receiver_id", teacherId);
            data.put("subject", subject);
            data.put("message_body", message);
            new JsonPostTask(this, data, preferences.getBaseUrl() + ApiUrls.composeNotificationsParent, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Only a "success" status closes the screen. Any other status, or a parse
                        // error, falls through to the retry toast below.
                        if (new JSONObject(response).getString(getString(R.string.resp)).equals("success")) {
                            Toast.makeText(getApplicationContext(), "Message Sent Successfully", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(ComposeNotf.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
