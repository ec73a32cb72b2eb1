/*
 * Runs the launch screen. It first reads the stored login row from the local SchoolParent database
 * on a background task, then sets preference defaults, adds today's date entry, requests a push
 * token if none is stored and registers two notification channels before showing an animated logo.
 * When the stored login flag is "1" and the device is online, it posts the student record to the
 * server. Once the logo animation ends, it checks the school's status before routing. The fields
 * loginStatus, recordCount, schoolId and studentId are filled by DatabaseLoadTask and read by
 * every later step. navigateToNextScreen finishes this activity before starting the login screen,
 * the user switcher or the grid screen.
 */
package com.pridevio.velocity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pridevio.velocity.MobileLogin.MobileLogin_SingleSchool;
import com.pridevio.velocity.MobileLogin.UserSwitchActivity;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Number of rows the SchoolParent table held at launch. In syncStudentData, 0 inserts a new
     * row and any other value updates an existing one.
     */
    int recordCount;
    /**
     * Value of the ulogin column of the first stored row, or "0" when the table is empty. "0"
     * sends the user to login; "1" enables the server sync and the school-status check.
     */
    String loginStatus = "0";
    /**
     * Handle opened by DatabaseLoadTask and shared with syncStudentData, which closes it after its
     * write.
     */
    SQLiteDatabase database;
    /**
     * School and student ids from the first stored row. They stay empty when the table has no rows
     * or the read fails.
     */
    String schoolId = "";
    String studentId = "";

    /**
     * Token delivered by fetchFirebaseToken. It is written to preferences, but the gcmId field is
     * not refreshed from it.
     */
    String firebaseToken;
    /**
     * The preferences file named Users. It is assigned in onAnimationEnd just before
     * checkSchoolStatus, and that is how it becomes available when navigateToNextScreen reads
     * user_data.
     */
    SharedPreferences users;
    /**
     * Push id read from preferences in onCreate and sent as gcm_id by syncStudentData.
     */
    String gcmId;
    /**
     * Registers channel "1", whose sound is the bundled swiftly raw resource, addressed as an
     * android.resource URI built from the package name and resource id. Channels exist only from
     * Android O, so older devices skip the whole body. Creating a channel whose id already exists
     * keeps the sound and importance it already had, so calling this on every launch does not
     * reset them.
     */
    private void createResourceSoundChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            Uri packageUriString =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.swiftly);
            AudioAttributes soundAttributes = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel;
            mChannel = new NotificationChannel("1", name,NotificationManager.IMPORTANCE_HIGH);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("This is a Channel for " + name);
            mChannel.setLightColor(Color.RED);
            mChannel.setSound(packageUriString, soundAttributes);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
    /**
     * Does the same as createResourceSoundChannel but registers channel "2", using the device's
     * default ringtone as its sound instead of a bundled file.
     */
    private void createDefaultSoundChannel(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            CharSequence name =  getString(R.string.app_name);
            Uri packageUriString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            AudioAttributes soundAttributes = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel;
            mChannel = new NotificationChannel("2", name,NotificationManager.IMPORTANCE_HIGH);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("This is a Channel2 for " + name);
            mChannel.setLightColor(Color.RED);
            mChannel.setSound(packageUriString, soundAttributes);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
    /**
     * Routes the user according to the login flag. "0" opens the mobile login screen; "1" chooses
     * between user switching and the grid based on the stored user list; any other flag value
     * leaves this screen up. The isFinishing guard stops a later call, such as one from a late
     * callback, from starting another screen after this one has already finished.
     */
    private void navigateToNextScreen() {
        if (isFinishing()){
            return;
        }
        Intent i;
        if (loginStatus.equals("0")) {
            // finish removes the splash from the back stack, so pressing Back on the next screen
            // does not return here.
            finish();
            // Both branches open the one mobile login screen, MobileLogin_SingleSchool.
            if (getPackageName().equals("com.pridevio.parent")) {
                i = new Intent(this, MobileLogin_SingleSchool.class);
            } else {
                i = new Intent(this, MobileLogin_SingleSchool.class);
            }
            startActivity(i);
        }
        else if ((loginStatus.equals("1"))) {
            JSONArray storedUsers = null;
            try {
                // user_data holds a JSON array of saved accounts. A missing key yields "", which
                // fails to parse, so the catch below runs and no screen is opened.
                storedUsers = new JSONArray(users.getString("user_data", ""));

                // Two or more saved accounts (for example, an array of length 2) open
                // UserSwitchActivity. A single account, or an empty array, goes straight to
                // GridActivity.
                if (storedUsers.length()>1){
                    finish();

                    Intent userSwitch = new Intent(this, UserSwitchActivity.class);
                    startActivity(userSwitch);
                }
                else {
                    finish();
                    Intent grid = new Intent(this, GridActivity.class);
                    startActivity(grid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
    /**
     * Posts school_id, student_id and gcm_id to the student endpoint and, when the status is
     * "success", stores the returned class_id in SchoolParent. When called from onCreate,
     * loginStatus can only be "1" if the table had rows, so recordCount is at least 1 and the
     * update path is taken.
     */
    private void syncStudentData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("gcm_id",gcmId);
            String url = preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.student;
            new LoadingJsonPostTask(
                    this,
                    jsonObject,
                    url,
                    new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            Log.e("Sending_Data", jsonObject.toString());
                            try {
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    Log.e("response123",result);
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        String status = jo.getString("status");

                                        if (status.equals("success")) {
                                            // Reads every row only so it can be logged; the result
                                            // plays no part in the write below.
                                            Cursor cursor = database.rawQuery("select * from SchoolParent", null);

                                            Log.e("DataDb", DatabaseUtils.dumpCursorToString(cursor));
                                            JSONObject studentDetails = jo.getJSONObject("student_details");

                                            String class_id = studentDetails.getString("class_id");
                                            // This local variable shadows the studentId field, so
                                            // the update below is keyed on the id the server
                                            // returned, not the one that was sent.
                                            String studentId = studentDetails.getString("student_id");
                                            ContentValues cv = new ContentValues();
                                            cv.put("class_id", class_id);

                                            // recordCount comes from DatabaseLoadTask. If it is 0,
                                            // a row carrying only class_id is inserted; otherwise
                                            // the row whose student_id matches the server's id
                                            // receives the new class_id.
                                            if (recordCount == 0) {
                                                database.insert("SchoolParent", null, cv);
                                                // The shared handle is closed after either write, so
                                                // the database field must be reopened before it can
                                                // be used again.
                                                database.close();
                                            } else {
                                                String whereClause = "student_id" + "=?";
                                                database.update("SchoolParent", cv, whereClause, new String[]{studentId});
                                                database.close();
                                            }

                                        }
                                        else {
                                            Toast.makeText(SplashActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A null or empty response means the request produced no body,
                                    // which is reported as a failure to reach the server.
                                    Toast.makeText(
                                            SplashActivity.this,
                                            "Unable to contact server.Please Try Again",
                                            Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the instance id asynchronously. The listener is tied to this activity and is
     * removed when the activity stops, so a token that arrives after that point is not saved by
     * this call.
     */
    private void fetchFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                firebaseToken = instanceIdResult.getToken();
                preferences.setGcmId(firebaseToken);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden so the logo layout fills the screen.
        getSupportActionBar().hide();
        // get() waits for the read, so the login state is known before anything below decides on it.
        try { new DatabaseLoadTask().execute().get(); } catch (Exception e) { e.printStackTrace(); }
        // When the config flag is anything other than "1", the app mode, server URL and package
        // are reset to built-in defaults on each launch.
        if (!preferences.getConfigStatus().equals("1")) {
            preferences.setAppMode("0");
            preferences.setServerUrl("https://server.example/app-updated/");
            preferences.setAppPackage("com.pridevio.velocity");
        }
        Date date = new Date();
        // Keys use the dd/MM/yyyy format, so each calendar day gets exactly one entry in the
        // stored date map.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = formatter.format(date);
        JSONObject enterJson = null;
        // Make sure today's date is present in the stored date map
        try{
            if(preferences.getValue("date").equals("")){
                enterJson = new JSONObject();
                // A new day starts at "0". Entries from earlier days are kept, so the map grows by
                // one key for each day the app is opened.
                enterJson.put(formattedDate,"0");
                preferences.setValue("date", enterJson.toString());
            }else{
                enterJson = new JSONObject(preferences.getValue("date"));
                if(!enterJson.has(formattedDate)){
                    enterJson.put(formattedDate,"0");
                    preferences.setValue("date", enterJson.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty stored id triggers a token request. Its result goes to preferences, not to
        // gcmId, so this launch keeps sending the empty value.
        gcmId=preferences.getGcmId();
        if (gcmId.isEmpty()) {
            fetchFirebaseToken();
        }
        createResourceSoundChannel();
        createDefaultSoundChannel();

        // The layout is set only after the blocking database read, so the logo appears once the
        // login state is already known.
        setContentView(R.layout.activity_splash);
        final ImageView logo= (ImageView)findViewById(R.id.imageView);

        Animation myanim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        logo.startAnimation(myanim);
        logo.setVisibility(View.VISIBLE);

        // Being offline only shows a toast here. The routing decision waits until the animation
        // ends, when connectivity is checked again.
        ConnectivityChecker cc = new ConnectivityChecker(this);
        boolean isConnected = cc.isConnected();
        if (!isConnected) {
            Toast.makeText(getApplicationContext(), "No Internet Connection",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (loginStatus.equals("1")) {
                // onCreate already runs on the UI thread, so runOnUiThread calls syncStudentData
                // immediately instead of queueing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncStudentData();
                    }
                });
            }
        }
        // Although the listener is attached after startAnimation, it still receives the end event,
        // because the animation does not start until the view is next drawn.
        myanim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Logged-in users must pass the school-status check before being routed; anyone
                // else is routed at once.
                if (loginStatus.equals("1")) {
                    ConnectivityChecker cc = new ConnectivityChecker(SplashActivity.this);
                    boolean isConnected = cc.isConnected();

                    if (isConnected) {
                        try {
                            JSONObject statusRequest=new JSONObject();
                            statusRequest.put("school_id", schoolId);
                            // The Users preferences are opened and school_id is saved before the
                            // request, so navigateToNextScreen can later read user_data from this
                            // same file.
                            users=getSharedPreferences("Users",MODE_PRIVATE);
                            users.edit().putString("school_id",schoolId).apply();

                            checkSchoolStatus(statusRequest,preferences.getBaseUrl() + "school-status.php");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Logged-in users who are offline get a non-cancelable dialog. Its Retry
                        // button starts a fresh SplashActivity and finishes this one, which reruns
                        // the database read and the animation.
                        final AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                Intent in = new Intent(getApplicationContext(), SplashActivity.class);
                                startActivity(in);
                                finish();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                } else {
                    navigateToNextScreen();
                }

            }
        });




    }

    /**
     * Posts the school id to school-status.php and acts on the reply. A "success" status routes
     * the user onward; a status of "3", or any other status, shows the same administrator dialog,
     * whose OK button finishes this screen. An empty response does nothing, so the splash stays
     * visible.
     */
    public void checkSchoolStatus(JSONObject request,String url)
    {
        new LoadingJsonPostTask(this,
                request,
                url,
                new ResultCallback() {
                    @Override
                    public void onResult(String response)
                    {
                        if(!response.equals("")){
                            try
                            {
                                JSONObject jsonObject=new JSONObject(response);
                                String status=jsonObject.getString("status");
                                if (status.equals("success"))
                                {
                                    navigateToNextScreen();
                                }

                                else if(jsonObject.getString("status").equals("3")){
                                    // The dialog cannot be closed with Back or by touching outside
                                    // it, so OK is the only way out, and OK finishes this
                                    // activity.
                                    final Dialog dialog = new Dialog(SplashActivity.this);
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.getWindow().setGravity(Gravity.CENTER);
                                    dialog.setContentView(R.layout.ocnfrm_pop);
                                    Button ok= (Button)dialog.findViewById(R.id.ocp_button);
                                    Button no= (Button)dialog.findViewById(R.id.ignore);
                                    // Only the OK button is used; the ignore button in the shared
                                    // layout is hidden.
                                    no.setVisibility(View.GONE);
                                    TextView title= (TextView)dialog.findViewById(R.id.ocp_tv1);
                                    TextView msg= (TextView)dialog.findViewById(R.id.ocp_tv2);
                                    TextView support= (TextView)dialog.findViewById(R.id.ocp_tv3);
                                    msg.setText("Please Call School Administrator");
                                    ok.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            finish();
                                            dialog.dismiss();

                                        }
                                    });
                                    dialog.show();

                                }
                                else{
                                    // Same dialog as the status "3" branch; the only difference is
                                    // the order of dismiss and finish.
                                    Dialog dialog = new Dialog(SplashActivity.this);
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.getWindow().setGravity(Gravity.CENTER);
                                    dialog.setContentView(R.layout.ocnfrm_pop);
                                    Button ok= (Button)dialog.findViewById(R.id.ocp_button);
                                    Button no= (Button)dialog.findViewById(R.id.ignore);
                                    no.setVisibility(View.GONE);
                                    TextView title= (TextView)dialog.findViewById(R.id.ocp_tv1);
                                    TextView msg= (TextView)dialog.findViewById(R.id.ocp_tv2);
                                    TextView support= (TextView)dialog.findViewById(R.id.ocp_tv3);
                                    msg.setText("Please Call School Administrator");
                                    ok.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            dialog.dismiss();
                                            finish();

                                        }

                                    });

                                    dialog.show();

                                }
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Opens or creates the SchoolParent database, makes sure its table exists, and copies the
     * first row's ulogin, school_id and student_id into the activity fields. onCreate runs it with
     * get(), so these fields are set before any other code reads them. That is why onPostExecute
     * has nothing to do.
     */
    private class DatabaseLoadTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {

            try{

                database=openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
                // The schema covers every column the app reads. CREATE TABLE IF NOT EXISTS leaves
                // an existing table and its rows untouched.
                database.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT, school_id varchar, school_name varchar, student_name varchar, student_id varchar, uemail varchar, upwd varchar,utype varchar,class_type varchar, class_id varchar, mute varchar, ulogin varchar,gcm_id text)");

                Cursor cursor=database.rawQuery("select ulogin,school_id,student_id from SchoolParent", null);
                if(cursor==null){
                    Log.e("Cursor null", "Cursor null");
                }else if(cursor.getCount()==0){
                    loginStatus = "0";
                    recordCount = 0;
                }else {
                    //Record found.show the available records
                    cursor.moveToFirst();
                    recordCount = cursor.getCount();
                    loginStatus = cursor.getString(0);
                    schoolId =  cursor.getString(1);
                    studentId =cursor.getString(2);

                }
            }catch(Exception e){
                // If the read fails, the fields keep their defaults, so loginStatus stays "0" and
                // the user is treated as logged out.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }



}
