/*
 * Shows a school spinner, a registration id field and a password field, and on a valid login
 * writes the returned student to two stores before opening GridActivity. onCreate makes sure the
 * SchoolParent table exists and counts its rows, then loadSchools fills the parallel schoolIds and
 * schoolNames lists. Picking a spinner item sets schoolId, which the login button requires. The
 * login callback builds one user JSON object and stores it in the "Users" preferences under
 * user_data. It then copies twelve of its fields into SchoolParent and closes the database opened
 * in onCreate.
 */
package com.pridevio.velocity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the normal login with registration id and password. The school is picked from
 * get-schools.php; parent-login.php answers the student, who is stored as the SchoolParent row and
 * in user_data, as the mobile login does, and GridActivity opens. Opened from the home screen's
 * student switcher (extra "home" "true"), the student is added to the stored ones.
 */
public class ParentLogin extends BaseActivity implements AdapterView.OnItemSelectedListener {
    Spinner schoolSpinner;
    EditText regIdEditText, passwordEditText;
    Button loginButton;
    /**
     * schoolId stays null until the spinner reports a selection. gcmId is read once in onCreate,
     * sent with the login and saved with the user.
     */
    String schoolId, gcmId;
    /**
     * Both lists are filled together in the same order, so a spinner position is an index into
     * schoolIds.
     */
    ArrayList<String> schoolNames = new ArrayList<>();
    ArrayList<String> schoolIds = new ArrayList<>();
    ArrayAdapter<String> adapter;
    SharedPreferences users;
    SQLiteDatabase database;
    /**
     * Row count taken once in onCreate. Zero means the login inserts the first row; anything else
     * means it overwrites row id 1.
     */
    int rowCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_login);
        getSupportActionBar().hide();
        users = getSharedPreferences("Users", MODE_PRIVATE);
        gcmId = preferences.getGcmId();
        schoolSpinner = findViewById(R.id.SpSchools);
        regIdEditText = findViewById(R.id.etRegId);
        passwordEditText = findViewById(R.id.etPassword);
        loginButton = findViewById(R.id.btnLogin);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, schoolNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schoolSpinner.setAdapter(adapter);
        schoolSpinner.setOnItemSelectedListener(this);
        try {
            // Context.openOrCreateDatabase places the file in the app's databases directory, the
            // same path the other screens open directly. The table is created here if absent, so
            // the count query and the later write find it.
            database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
            Cursor cursor = database.rawQuery("select count(*) from SchoolParent", null);
            cursor.moveToFirst();
            rowCount = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadSchools();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported: registration id,
                // then password, then school.
                if (regIdEditText.getText().toString().isEmpty()) {
                    regIdEditText.setError("Cannot Be Empty");
                } else if (passwordEditText.getText().toString().isEmpty()) {
                    passwordEditText.setError("Cannot Be Empty");
                } else if (schoolId == null || schoolId.equals("")) {
                    Toast.makeText(ParentLogin.this, "Please Choose School", Toast.LENGTH_SHORT).show();
                } else {
                    login(regIdEditText.getText().toString(), passwordEditText.getText().toString());
                }
            }
        });
    }

    private void loadSchools() {
        String url = preferences.getBaseUrl() + ApiUrls.schools;
        new JsonPostTask(this, new JSONObject(), url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply without a schools array, or an entry lacking either key, shows the
                    // toast. Entries read before the bad one stay in the lists.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("schools");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        schoolIds.add(jsonArray.getJSONObject(i).getString("school_id"));
                        schoolNames.add(jsonArray.getJSONObject(i).getString("school_name"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(ParentLogin.this, "Branches Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions come from the adapter over schoolNames, which matches schoolIds index for
        // index.
        schoolId = schoolIds.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void login(String regId, String password) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_reg_id", regId);
            jsonObject.put("password", password);
            jsonObject.put("gcm_id", gcmId);
            String url = preferences.getBaseUrl() + ApiUrls.parentLogin;
            new JsonPostTask(this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject answer = new JSONObject(response);
                        if (!answer.getString(getString(R.string.resp)).equals("success")) {
                            Toast.makeText(ParentLogin.this, answer.getString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the first entry of student_details is used.
                        JSONObject student = answer.getJSONArray("student_details").getJSONObject(0);
                        JSONObject user = new JSONObject();
                        user.put("school_id", student.getString("school_id"));
                        // uemail holds the registration id and upwd the password, both the values
                        // typed on this screen rather than fields from the reply.
                        user.put("uemail", regId);
                        user.put("upwd", password);
                        user.put("utype", student.getString("user_type"));
                        user.put("mute", "1");
                        user.put("ulogin", "1");
                        user.put("school_name", student.getString("school_name"));
                        user.put("student_name", student.getString("first_name"));
                        user.put("student_id", student.getString("student_id"));
                        user.put("class_id", student.getString("class_id"));
                        user.put("class_type", student.getString("class_type"));
                        user.put("gcm_id", gcmId);
                        // The picture path is images_path and image joined by a slash; for
                        // example, "img" and "7.jpg" give "img/7.jpg".
                        user.put("student_profile", answer.getString("images_path") + "/" + student.getString("image"));
                        JSONArray userData = new JSONArray();
                        // With the home extra, the new user is appended to the existing array
                        // ("[]" if there is none). Otherwise all Users preferences are cleared, so
                        // user_data ends up holding just this user. apply updates the in-memory
                        // values at once, so the clear takes effect before the put below.
                        if ("true".equals(getIntent().getStringExtra("home"))) {
                            userData = new JSONArray(users.getString("user_data", "[]"));
                        } else {
                            users.edit().clear().apply();
                        }
                        userData.put(user);
                        users.edit().putString("user_data", userData.toString())
                                .putString("school_id", student.getString("school_id")).apply();

                        // student_profile is left out because the table has no such column; the
                        // other twelve keys map one to one onto columns.
                        ContentValues cv = new ContentValues();
                        for (String column : new String[]{"school_id", "uemail", "upwd", "utype", "mute", "ulogin",
                                "school_name", "student_name", "student_id", "class_id", "class_type", "gcm_id"}) {
                            cv.put(column, user.getString(column));
                        }
                        // SchoolParent holds a single current student, so an added student
                        // replaces the row, while user_data keeps every stored one.
                        if (rowCount == 0) {
                            database.insert("SchoolParent", null, cv);
                        } else {
                            database.update("SchoolParent", cv, "id=1", null);
                        }
                        // The database has stayed open since onCreate and is closed only here. The
                        // login screen finishes, and NEW_TASK starts GridActivity.
                        database.close();
                        finish();
                        startActivity(new Intent(ParentLogin.this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
