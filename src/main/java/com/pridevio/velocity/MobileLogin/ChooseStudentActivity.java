/*
 * Lists the children returned by a mobile login, and once the parent picks some, registers them
 * with the server and stores their records on the device. onCreate makes sure the SchoolParent
 * table exists, counts its rows, and builds ChildStudentItem rows from the "student_data" intent
 * extra for the RecyclerView. The adapter reports the selection through showLoginButton as a list
 * string. The button then posts the school id, the comma-joined student ids and the GCM id to
 * parentLoginUpdateToken.php. A success response is saved twice, as a JSON array in the "Users"
 * preferences and as rows of the SchoolParent table, before GridActivity replaces this screen.
 */
package com.pridevio.velocity.MobileLogin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.pridevio.velocity.MobileLogin.ChildListAdapter;
import com.pridevio.velocity.MobileLogin.ChildSelectListener;
import com.pridevio.velocity.MobileLogin.ChildStudentItem;
import com.pridevio.velocity.R;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseStudentActivity extends BaseActivity implements ChildSelectListener{

    RecyclerView childrenList;
    Button loginButton;
    LinearLayoutManager layoutManager;
    /**
     * Holds children in the same order the adapter shows them.
     */
    ArrayList<ChildStudentItem> children =new ArrayList<>();
    ChildListAdapter childAdapter;
    String schoolId,gcmId,mobile,databaseFullPath,imageUrl;
    /**
     * Number of SchoolParent rows before this login; it decides whether sendTokenUpdate inserts
     * new rows or overwrites existing ones.
     */
    int existingRowCount;
    private static String dataDirPath = "";
    private static String databaseName = "SchoolParent";

    Cursor cursor;
    JSONObject studentData;
    /**
     * Two handles to one file: writeDatabase is opened through the Context and creates the table,
     * while database is opened by explicit path and receives the rows. Both point to
     * databases/SchoolParent.
     */
    SQLiteDatabase writeDatabase,database;
    SharedPreferences users;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_student);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg)));
        actionBar.setTitle("Choose Child");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        childrenList=findViewById(R.id.rvChildslist);

        loginButton=findViewById(R.id.btnChoose);
        loginButton.setVisibility(View.GONE);

        users =getSharedPreferences("Users",MODE_PRIVATE);


        try {

            writeDatabase=this.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
            // IF NOT EXISTS keeps existing rows and guarantees the table exists before the count
            // below and the later insert or update.
            writeDatabase.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");


            String query = "select count(*) from SchoolParent";

            cursor = writeDatabase.rawQuery(query, null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(cursor));
            cursor.moveToFirst();

            // If any step above throws, this stays 0 and the later storage loop inserts instead of
            // updating.
            existingRowCount = cursor.getInt(0); //get count of existing records of user in databse

            cursor.close();

        }catch(Exception e){
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dataDirPath = getApplicationInfo().dataDir + "/databases/";
        } else {
            dataDirPath = getFilesDir().getParentFile()
                    .getPath() + "/databases/";
        }

        databaseFullPath = dataDirPath + databaseName;

        database = SQLiteDatabase.openOrCreateDatabase(databaseFullPath, null);


        // preferences is inherited from BaseActivity and supplies both the GCM id and the base
        // URL.
        gcmId=preferences.getGcmId();

        Intent intent=getIntent();
        String childrenData=intent.getStringExtra("student_data");
        schoolId=intent.getStringExtra("school_id");
        mobile=intent.getStringExtra("mobile");
        imageUrl=intent.getStringExtra("image_url");

        try {

            studentData =new JSONObject(childrenData);
            int childrenCount=studentData.getInt("count");
            // The list only receives an adapter when count is positive; otherwise the screen stays
            // empty.
            if(childrenCount>0){
                JSONArray childrenArray=studentData.getJSONArray("student_details");
                for (int i=0;i<childrenArray.length();i++){
                    String first_name=childrenArray.getJSONObject(i).getString("first_name");
                    String class_name=childrenArray.getJSONObject(i).getString("class_name");
                    String studentId=childrenArray.getJSONObject(i).getString("student_id");
                    String status=childrenArray.getJSONObject(i).getString("status");
                    String schoolTel=childrenArray.getJSONObject(i).getString("school_tel");
                    // The URL is built by plain concatenation; for example, imageUrl "base/",
                    // schoolId "7" and image "a.jpg" give "base/7/a.jpg".
                    String image=imageUrl+schoolId+"/"+childrenArray.getJSONObject(i).getString("image");

                    ChildStudentItem studentItem=new ChildStudentItem();
                    studentItem.setStudentName(first_name);
                    studentItem.setClassName(class_name);
                    studentItem.setStudentId(studentId);
                    studentItem.setImageUrl(image);
                    studentItem.setStatus(status);
                    studentItem.setSchoolTel(schoolTel);

                    children.add(studentItem);



                }
                layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
                childrenList.setLayoutManager(layoutManager);
                childrenList.setHasFixedSize(true);
                // The activity itself is passed as the ChildSelectListener, so selection changes
                // come back through showLoginButton.
                childAdapter=new ChildListAdapter(this,children,this);
                childrenList.setAdapter(childAdapter);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void showLoginButton(String studentselected) {
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(studentselected.equals("[]")){
                    Toast.makeText(ChooseStudentActivity.this, "Please Choose a Child to Login", Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        // Turns a list string such as "[12, 15]" into "12,15", the comma-separated
                        // form posted as student_id.
                        String selectedStudents=studentselected.replace("[","").replace("]","").replace(" ","");
                        JSONObject postData=new JSONObject();
                        postData.put("school_id",schoolId);
                        postData.put("student_id",selectedStudents);
                        postData.put("gcm_id",gcmId);

                        // The mobile number and school id are saved before the request is sent, so
                        // they stay stored even when the update fails.
                        users.edit().putString("mobile", mobile)
                                .apply();
                        users.edit()
                                .putString("school_id", schoolId)
                                .apply();

                        String url=preferences.getBaseUrl()+"parentLoginUpdateToken.php";
                        sendTokenUpdate(postData,url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void sendTokenUpdate(JSONObject jsonObject, String targetUrl) {

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("TokenUpdate","Sending__"+jsonObject.toString());
                Log.e("TokenResponse",response);

                try {


                    JSONObject responseJson=new JSONObject(response);
                    // The status key name is read from the string resource R.string.resp, not
                    // written as a literal.
                    String status=responseJson.getString(getString(R.string.resp));
                    if(status.equals("success")){

                        try {

                            JSONArray jsonArray=responseJson.getJSONArray("student_details");


                            // This array is written to the "Users" preferences under "user_data".
                            // Each entry carries the same fields as the table rows, plus
                            // student_profile, which has no table column.
                            JSONArray userData =new JSONArray();
                            SharedPreferences.Editor userEditor=users.edit();

                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject childObject=jsonArray.getJSONObject(i);

                                String firstName=childObject.getString("first_name");
                                String dbSchoolId=childObject.getString("school_id");
                                String classId=childObject.getString("class_id");
                                String userType=childObject.getString("user_type");
                                String classType=childObject.getString("class_type");
                                String studentId=childObject.getString("student_id");
                                String regId=childObject.getString("student_reg_id");;
                                String schoolName=childObject.getString("school_name");
                                String dob=childObject.getString("dob");
                                String studentImageUrl=imageUrl+dbSchoolId+"/"+childObject.getString("image");

                                JSONObject user_details=new JSONObject();
                                user_details.put("school_id",dbSchoolId);
                                user_details.put("uemail",regId);
                                user_details.put("upwd",dob);
                                user_details.put("utype",userType);
                                user_details.put("mute","1");
                                user_details.put("ulogin","1");
                                user_details.put("school_name",schoolName);
                                user_details.put("student_name",firstName);
                                user_details.put("student_id",studentId);
                                user_details.put("class_id",classId);
                                user_details.put("class_type",classType);
                                user_details.put("gcm_id",gcmId);
                                user_details.put("student_profile",studentImageUrl);

                                userData.put(user_details);
                            }

                            userEditor.putString("user_data", userData.toString());
                            userEditor.apply();



                            // Reads the same response array a second time to fill table rows;
                            // index i refers to the same child in both loops.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject childObject=jsonArray.getJSONObject(i);

                                String firstName=childObject.getString("first_name");
                                String dbSchoolId=childObject.getString("school_id");
                                String classId=childObject.getString("class_id");
                                String userType=childObject.getString("user_type");
                                String classType=childObject.getString("class_type");
                                String studentId=childObject.getString("student_id");
                                String regId=childObject.getString("student_reg_id");;
                                String schoolName=childObject.getString("school_name");
                                String dob=childObject.getString("dob");

                                ContentValues cv = new ContentValues();
                                cv.put("school_id", dbSchoolId);
                                cv.put("uemail",regId);
                                cv.put("upwd",dob);
                                cv.put("utype", userType);
                                cv.put("mute", "1");
                                cv.put("ulogin", "1");
                                cv.put("school_name", schoolName);
                                cv.put("student_name", firstName);
                                cv.put("student_id", studentId);
                                cv.put("class_id", classId);
                                cv.put("class_type", classType);
                                cv.put("gcm_id", gcmId);
                                // With an empty table, each child is inserted. Otherwise child i
                                // overwrites the row at position i in id order. For example, with
                                // rows 4, 5 and 6 and two children, rows 4 and 5 are replaced and
                                // row 6 keeps its old data. If there are more children than rows,
                                // the subquery matches nothing for the extra children, so they are
                                // not written.
                                if (existingRowCount == 0) {
                                    database.insert("SchoolParent", null, cv);
                                } else {
                                    database.update("SchoolParent", cv, "id=(select id from SchoolParent order by id limit 1 offset ?)", new String[]{String.valueOf(i)});
                                }



                            }

                            if(cursor !=null){
                                cursor.close();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A status other than "success" returns without a message and leaves this
                        // screen open.
                        return;
                    }

                    // The dashboard opens once the token update succeeded
                    finish();
                    // Also reached when the storage block above threw, since that exception is
                    // caught inside the success branch.
                    startActivity(new Intent(ChooseStudentActivity.this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        };

        // The listener runs once the POST response arrives; until then the screen stays as it is.
        JsonPostTask jsonPostTask = new JsonPostTask(this,jsonObject,targetUrl,listener);
        jsonPostTask.execute();
    }

}
