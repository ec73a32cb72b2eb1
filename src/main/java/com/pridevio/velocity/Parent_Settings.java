/*
 * Reads the school and student ids from the first SchoolParent row, then wires two buttons that
 * post them to the server: one changes the password after local checks, the other logs out. A
 * successful logout wipes the device's stored state: the Users preferences, every notification and
 * all SchoolParent rows. The app then restarts at SplashActivity. databaseFile, kept from
 * onCreate, is the path that logout reopens.
 */
package com.pridevio.velocity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import org.json.JSONObject;

/**
 * Screen for the parent's app settings.
 */
public class Parent_Settings extends BaseActivity {

    private static String databaseName = "SchoolParent";
    /**
     * databaseFile is set before the read can fail, so logout can always reopen the file. The ids
     * stay empty if the read throws, and are then sent as they are.
     */
    String databaseFile = "", schoolId = "", studentId = "";
    EditText oldPasswordText, newPasswordText, confirmPasswordText;
    Button changeButton, logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_settings);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Parent_Settings.this, R.color.ab_bg)));
        actionBar.setTitle("SETTINGS");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(0x00000000));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        oldPasswordText = (EditText) findViewById(R.id.old_password);
        newPasswordText = (EditText) findViewById(R.id.new_password);
        confirmPasswordText = (EditText) findViewById(R.id.confirm_password);
        changeButton = (Button) findViewById(R.id.change_password);
        logoutButton = (Button) findViewById(R.id.logout);

        // Both branches build <data dir>/databases/. Below API 17 the data directory is taken as
        // the parent of getFilesDir().
        try {
            String dataDirPath;
            if (Build.VERSION.SDK_INT >= 17)
                dataDirPath = this.getApplicationInfo().dataDir + "/databases/";
            else
                dataDirPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFile = dataDirPath + databaseName;
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null);
            // Only the first row is read. An empty or missing table is logged and leaves the ids
            // empty.
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordText.getText().toString();
                String newPassword = newPasswordText.getText().toString();
                // Checks run in order and only the first failure is reported: old password, new
                // password, a confirmation equal to the new one (an empty confirmation fails
                // here), then connectivity.
                if (oldPassword.isEmpty()) {
                    oldPasswordText.setError("Cannot Be Empty");
                } else if (newPassword.isEmpty()) {
                    newPasswordText.setError("Cannot Be Empty");
                } else if (!newPassword.equals(confirmPasswordText.getText().toString())) {
                    confirmPasswordText.setError("Passwords do not match");
                } else if (new ConnectivityChecker(getApplicationContext()).isConnected()) {
                    changePassword(oldPassword, newPassword);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Posts both ids and both passwords to the base URL plus ApiUrls.parentChangePassword.
     */
    public void changePassword(String oldPassword, String newPassword) {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", schoolId);
            json.put("student_id", studentId);
            json.put("old_password", oldPassword);
            json.put("new_password", newPassword);
            String url = preferences.getBaseUrl() + ApiUrls.parentChangePassword;
            Log.e("url", url);
            new JsonPostTask(this, json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (response == null || TextUtils.isEmpty(response)) {
                        Toast.makeText(Parent_Settings.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The message is read before the status. A reply without a message
                        // therefore throws and is logged, and the fields are not cleared even on
                        // success.
                        Toast.makeText(Parent_Settings.this, responseJson.getString("message"), Toast.LENGTH_LONG).show();
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            // Clearing only on success leaves the typed values in place for
                            // another try after a failure.
                            oldPasswordText.setText("");
                            newPasswordText.setText("");
                            confirmPasswordText.setText("");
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

    /**
     * Logs this device out and, on "success", clears the store as GridActivity's logout does and
     * returns to the splash.
     */
    public void logout() {
        // Sends the stored ids and the current gcm id to ApiUrls.parentLogout. Nothing local
        // changes until the reply's status is success.
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", schoolId);
            json.put("student_id", studentId);
            json.put("gcm_id", preferences.getGcmId());
            String url = preferences.getBaseUrl() + ApiUrls.parentLogout;
            Log.e("url", url);
            new JsonPostTask(this, json, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // There is no empty check here: a null or empty reply fails to parse and is
                    // only logged, so the user stays logged in.
                    try {
                        String account = new JSONObject(response).getString(getString(R.string.resp));
                        if (account.equals("success")) {
                            SharedPreferences.Editor editor = getSharedPreferences("Users", Context.MODE_PRIVATE).edit();
                            // Clearing all of Users removes user_data and the school_id that the
                            // login stored.
                            editor.clear();
                            editor.apply();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // cancelAll removes every notification this app has posted.
                            notificationManager.cancelAll();
                            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
                            // Deletes every row but keeps the table, so a later login counts zero
                            // rows and inserts again.
                            database.execSQL("delete from SchoolParent");
                            database.close();
                            finish();
                            // CLEAR_TASK with NEW_TASK removes every activity in the task, so back
                            // cannot return to the logged-in screens.
                            startActivity(new Intent(Parent_Settings.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            // The non-success status value itself becomes the toast text.
                            Toast.makeText(getApplicationContext(), "" + account, Toast.LENGTH_LONG).show();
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
        // The up arrow acts as back. super still runs for every item and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
