/*
 * Lets a parent pick homework photos, preview them in a horizontal list and upload them for a
 * chosen subject. When the view is created it reads the stored student record (email, class,
 * student and school ids) from the local SchoolParent SQLite database. It then posts the school
 * and student ids to the subjects endpoint to fill the subject spinner. The Pix picker returns
 * file paths in onActivityResult; these are decoded to bitmaps and appended to selectedImages, the
 * same list the ImageAdapter displays. Pressing upload JPEG-encodes each bitmap to Base64, joins
 * the results with commas and posts them with the selected subject, and a success response
 * replaces the screen with HwRemarksActivity.
 */
package com.pridevio.velocity.HomeWorkReply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fxn.pix.Pix;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ViewHwRemarks.HwRemarksActivity;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.network.JsonPostTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class HomeWorkUploadFragment extends Fragment {
    ServerConfig serverConfig;
    TextView uploadButton,photoHint;
    ImageView cameraIcon,galleryIcon;
    TwoWayView imagesList;
     /**
      * Bitmaps picked so far; this same list instance is given to ImageAdapter. New picks are
      * appended and nothing here clears it, so repeated picks accumulate and all of them are
      * uploaded together.
      */
     ArrayList<Bitmap>selectedImages=new ArrayList<>();


    ImageAdapter imageAdapter;
    /**
     * Static, so the value is shared by every instance and is rewritten each time onCreateView
     * runs.
     */
    private static String dataDirPath = "";
    private static String databaseName="SchoolParent";
    String databasePath;
     SQLiteDatabase database;
    String  userEmail,studentName,mute,userLogin,classId,studentId,schoolId;


    Spinner subjectSpinner;
    ArrayList<String> subjectNames=new ArrayList<>();
    ArrayList<String> subjectIds=new ArrayList<>();
    /**
     * Assigned only by the spinner listener, which is registered after subjects load. If subjects
     * never arrive it stays null, and the upload then has no subject_id key, because
     * JSONObject.put with a null value removes the mapping.
     */
    String selectedSubjectId;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.uploadhwphotos,container,false);
        photoHint=rootView.findViewById(R.id.txtupphoto);
        uploadButton=rootView.findViewById(R.id.upload);
        serverConfig=new ServerConfig(getActivity());
        subjectSpinner=rootView.findViewById(R.id.spSubjects);

        imagesList = (TwoWayView) rootView.findViewById(R.id.users_list);
        // The adapter wraps selectedImages itself, so a later setData call with the grown list is
        // enough to show new picks.
        imageAdapter = new ImageAdapter(getActivity(), R.layout.selected_images_model_lay, selectedImages,"");




        imagesList.setAdapter(imageAdapter);
        imagesList.setItemMargin(10);


        cameraIcon=rootView.findViewById(R.id.imgcamera);
        galleryIcon=rootView.findViewById(R.id.imageupload);

        try {

            // On API 17 and later the data directory comes from ApplicationInfo; older devices
            // take the parent of getFilesDir(). Both resolve to the app's databases folder, where
            // ChooseStudentActivity creates the SchoolParent database.
            dataDirPath = android.os.Build.VERSION.SDK_INT >= 17 ? getActivity().getApplicationInfo().dataDir + "/databases/"
                    : getActivity().getFilesDir()
                    .getParentFile().getPath() + "/databases/";

            databasePath = dataDirPath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

            // Only the first row is read, so when several children are stored, the first row's ids
            // are used. If the table is empty or missing, the getString calls throw and the catch
            // below leaves every id null.
            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,student_id,school_id from SchoolParent", null);
            cursor.moveToFirst();
            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subjects are requested once per view creation. When offline, the spinner stays empty
        // until the view is created again.
        if (new ConnectivityChecker(getActivity()).isConnected()) {
            try {
                JSONObject object=new JSONObject();
                object.put("school_id",schoolId);
                object.put("student_id",studentId);


                String url=serverConfig.getBaseUrl()+ ApiUrls.subjects;
                fetchSubjects(object,url);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

        }

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(new ConnectivityChecker(getActivity()).isConnected()) {
                    // The dialog covers only the local Base64 encoding; it is dismissed before the
                    // network request is sent.
                    ProgressDialog progressDialog=new ProgressDialog(getActivity());

                    try {

                        progressDialog.setMessage("Uploading..");
                        progressDialog.show();

                        ArrayList<String>encodedImages=new ArrayList<>();
                        encodedImages.clear();
                        for (int i=0;i<selectedImages.size();i++){
                            encodedImages.add(encodeBitmap(selectedImages.get(i)));
                        }

                        progressDialog.dismiss();
                        JSONObject object=new JSONObject();

                        object.put("school_id",schoolId);
                        object.put("student_id",studentId);
                        object.put("subject_id",selectedSubjectId);
                        object.put("class_id",classId);
                        // ArrayList.toString gives "[P, Q]"; stripping brackets and spaces leaves
                        // "P,Q". NO_WRAP Base64 contains no brackets, spaces or commas, so only
                        // the list's own separators are affected. With no images the field is an
                        // empty string.
                        object.put("files",encodedImages.toString().replace("[","").replace("]","").replace(" ",""));
                        String url=serverConfig.getBaseUrl()+ApiUrls.addHomeworkImage;
                        submitHomework(object,url);



                    }catch (Exception e){
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(getActivity(), "Please Check Your Internet Connectivity !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });

        galleryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });

        return rootView;
    }



    /**
     * Used by both the camera and gallery icons. Request code 1234 must match the check in
     * onActivityResult, or picked images are ignored. Up to 100 items can be picked, and videos
     * are excluded.
     */
    private void openImagePicker() {
        Pix.start(this, com.fxn.pix.Options.init()
                .setRequestCode(1234) // request code
                .setCount(100)
                .setFrontfacing(false)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setPath("/pix/images"));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes fall through without touching the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {

            ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages",returnValue.toString());
            for (int i=0;i<returnValue.size();i++){

                // Paths that cannot be decoded yield null and are skipped, so the adapter only
                // receives real bitmaps.
                Bitmap bitmap = loadBitmap(returnValue.get(i));
                if (bitmap != null) selectedImages.add(bitmap);
            }
            // Hands the whole accumulated list, not just this batch, to the adapter.
            imageAdapter.setData(getActivity(),selectedImages);


        }
    }



    /**
     * Decodes the file at full resolution as ARGB_8888 with no downsampling. It returns null when
     * the file cannot be opened or decoded, because the exception is caught and bm keeps its
     * initial null.
     */
    public Bitmap loadBitmap(String path) {
        Bitmap bm = null;
        FileInputStream is = null;
        try {
            File file = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            is = new FileInputStream(file);
            bm = BitmapFactory.decodeStream(is, null, options);
            return bm;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return bm;
    }

    public String encodeBitmap(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        // Re-encodes every image as JPEG at quality 90. NO_WRAP keeps line breaks out of the
        // string, which matters because the strings are joined with commas into one field.
        bitmap.compress(Bitmap.CompressFormat.JPEG,90, byteArrayOutputStream);
        byte[] imageBytes= byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageBytes,Base64.NO_WRAP);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 24 reopens the picker whatever grantResults contain.
        switch (requestCode){
            case 24:
                openImagePicker();
                break;
        }
    }



    /**
     * Posts asynchronously through JsonPostTask. The listener fills subjectNames and subjectIds in
     * the same order, so spinner position i always maps to subjectIds.get(i).
     */
    private void fetchSubjects(JSONObject object, String targetUrl) {

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String status=jsonObject.getString("status");
                    Log.e("getSubjects",response);
                    // count is read before status is checked, so a response without "count" throws
                    // and nothing is shown. When count is above zero but status is not "success",
                    // nothing happens and no toast appears.
                    int subjectCount=jsonObject.getInt("count");
                    if ( subjectCount>0){

                        if (status.equals("success")){
                            JSONArray subjectsArray=jsonObject.getJSONArray("subjects");
                            for (int i=0;i<subjectsArray.length();i++){
                                String subjectId=subjectsArray.getJSONObject(i).getString("subject_id");
                                String subjectName=subjectsArray.getJSONObject(i).getString("subject_name");


                                subjectNames.add(subjectName);
                                subjectIds.add(subjectId);

                                // The adapter and listener are rebuilt on every iteration; only
                                // the last ones, covering all names, remain. The Spinner normally
                                // reports its initial position 0 once an adapter is set, so
                                // selectedSubjectId defaults to the first subject.
                                subjectSpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line,subjectNames));
                                subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        selectedSubjectId=subjectIds.get(i);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });


                            }




                        }

                    }else {
                        Toast.makeText(getActivity(), "Subjects Not Available", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        JsonPostTask jsonPostTask = new JsonPostTask(getActivity(),object,targetUrl,listener);
        jsonPostTask.execute();
    }

    /**
     * A null or empty response asks the user to try again, and a status other than "success" shows
     * a failure toast. Success shows a dialog that cannot be dismissed except by its button. Parse
     * errors are only logged.
     */
    public void submitHomework(JSONObject object, String targetUrl) {

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if(response==null || response.equals("")){
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();

                }else{
                    try {

                        JSONObject responseJson=new JSONObject(response);
                        String status=responseJson.getString("status");

                        if(status.equals("success")){

                            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                            builder.setMessage("Your HomeWork/Assignment is Submitted Successfully");
                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getActivity().finish();
                                    // Closes the host activity and opens the remarks screen in a
                                    // new task.
                                    startActivity(new Intent(getContext(), HwRemarksActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                }
                            });
                            builder.setCancelable(false);
                            builder.show();

                        }else{
                            Toast.makeText(getActivity(), "Failed to Upload", Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        };

        JsonPostTask jsonPostTask = new JsonPostTask(getActivity(),object,targetUrl,listener);
        jsonPostTask.execute();
    }

}
