/*
 * Lets a student pick a PDF, choose a subject and submit the file as homework. On creation it
 * reads the student's ids from the first row of a local SQLite table, then, if online, posts the
 * school and student ids to fetch subjects for the spinner, whose selection sets subjectId.
 * Picking a document stores its Uri and shows its display name in the label. The upload button
 * checks that label, Base64-encodes the whole file from the Uri, and posts it with the ids as JSON
 * through Volley; on success a dialog leads to HwRemarksActivity in a fresh task.
 */
package com.pridevio.velocity.HomeWorkReply;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ViewHwRemarks.HwRemarksActivity;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;
import com.pridevio.velocity.request.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadHwPdfFragment extends Fragment {
    View rootView;
    File file;
    String uriString;
    ImageView choosePdfView;
    TextView pdfNameView;
    Button uploadButton;
    ConnectivityChecker networkChecker;
    /**
     * Null until a document is picked in onActivityResult; the upload click passes it to
     * encodeFileToBase64.
     */
    private Uri fileUri; // uri of the picked PDF
    String fileName = null;
    Boolean connected = false;
    /**
     * All but subjectId come from the local database; subjectId comes from the spinner. A null
     * value given to JSONObject.put leaves that key out of the request body.
     */
    String studentId, classId, studentName, email, schoolId, subjectId,login,mute;
    com.pridevio.velocity.config.ServerConfig serverSettings;
    /**
     * Parallel lists: index i in subjectNames and subjectIds is the same subject, which is how a
     * spinner position maps back to an id.
     */
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> subjectIds= new ArrayList<>();
    /**
     * databasePath is static, so all instances share it and each onCreateView rewrites it;
     * databaseName names both the database file and the table queried below.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    SQLiteDatabase database;
    String databaseFilePath;
    Spinner subjectSpinner;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.uploadhwpdf, container, false);
        choosePdfView = (ImageView) rootView.findViewById(R.id.choosePdf);
        uploadButton = (Button) rootView.findViewById(R.id.btnupPdf);
        pdfNameView = (TextView) rootView.findViewById(R.id.pdf_name);
        subjectSpinner = (Spinner) rootView.findViewById(R.id.spSubjects);

        serverSettings = new com.pridevio.velocity.config.ServerConfig(getActivity());
        //Connectivity Checker
        networkChecker = new ConnectivityChecker(getActivity());
        connected = networkChecker.isConnected();
        try {
            // Both branches point at the app's private databases directory; API 17 and later read
            // it from ApplicationInfo.dataDir.
            if (Build.VERSION.SDK_INT >= 17) {
                databasePath = getActivity().getApplicationInfo().dataDir + "/databases/";
            } else {
                databasePath = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
/**
 * getting database path and openOrCreateDatabase
 */
            databaseFilePath = databasePath + databaseName;
            // If no file exists, an empty database is created, the query below fails because the
            // table is missing, the catch logs it, and every id stays null.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            Cursor c;
                c = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,student_id,school_id from " + databaseName, null);
                // Only the first row is read; with no rows moveToFirst returns false and getString
                // throws into the same catch.
                c.moveToFirst();
                email = c.getString(c.getColumnIndex("uemail"));
                studentName = c.getString(c.getColumnIndex("student_name"));
                mute = c.getString(c.getColumnIndex("mute"));
                login = c.getString(c.getColumnIndex("ulogin"));
                classId = c.getString(c.getColumnIndex("class_id"));
                studentId = c.getString(c.getColumnIndex("student_id"));
                schoolId = c.getString(c.getColumnIndex("school_id"));
                c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If offline at this point, the spinner stays empty until the view is created again.
        if (new ConnectivityChecker(getActivity()).isConnected()) {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("school_id", schoolId);
                jsonObject.put("student_id", studentId);
                loadSubjects(jsonObject, serverSettings.getBaseUrl() + ApiUrls.subjects);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
        choosePdfView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (new ConnectivityChecker(getActivity()).isConnected()) {
                    Intent chooseFile;
                    Intent intent;
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE offers only PDFs that can be
                    // opened as a stream, which encodeFileToBase64 needs; request code 1 is
                    // matched in onActivityResult.
                    chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                    chooseFile.setType("application/pdf");
                    intent = Intent.createChooser(chooseFile, "Select PDF");
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (new ConnectivityChecker(getActivity()).isConnected()) {
                    // The label holds the picked document's display name, so this passes only when
                    // that name ends in .pdf, case-sensitively: report.pdf passes, while
                    // report.PDF or an empty label shows the toast.
                    if (pdfNameView.getText().toString().trim().equals(" ") || !pdfNameView.getText().toString().endsWith(".pdf")) {

                        Toast.makeText(getActivity(), "Please Select .pdf file", Toast.LENGTH_LONG).show();
                    } else {
                        if (new ConnectivityChecker(getActivity()).isConnected()) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("school_id", schoolId);
                                jsonObject.put("class_id", classId);
                                jsonObject.put("subject_id", subjectId);
                                jsonObject.put("student_id", studentId);
                                // The whole file is read into memory and encoded at click time;
                                // Base64 grows it by a third, so a 3 MB PDF becomes about 4 MB of
                                // text. If reading fails the field is an empty string.
                                jsonObject.put("files", encodeFileToBase64(fileUri));
                                Log.e("JsonObj", jsonObject.toString());


                                submitHomework(jsonObject, serverSettings.getBaseUrl() + ApiUrls.addHomeworkPdf);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }

    /**
     * Posts the ids through JsonPostTask and handles the reply in the listener. The reply must
     * carry status and count, and on success a subjects array of objects with subject_id and
     * subject_name; a missing field throws JSONException, which is only logged.
     */
    private void loadSubjects(JSONObject jsonObject, String url) {
        JsonPostTask loadSubjectTask = new JsonPostTask(getActivity(), jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String status = responseJson.getString("status");
                    Log.e("getSubjects", response);
                    int count = responseJson.getInt("count");
                    // count is checked before status: zero shows the toast whatever the status,
                    // while a positive count with a status other than success leaves the spinner
                    // unchanged.
                    if (count > 0) {
                        if (status.equals("success")) {
                            JSONArray jsonArray = responseJson.getJSONArray("subjects");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String id = jsonArray.getJSONObject(j).getString("subject_id");
                                String name = jsonArray.getJSONObject(j).getString("subject_name");
                                subjectNames.add(name);
                                subjectIds.add(id);
                                // Adapter and listener are set again on each pass, so after the
                                // last pass one adapter covers the full list.
                                subjectSpinner.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_dropdown_item_1line,subjectNames));
                                subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // A Spinner also reports its first selection after the
                                        // adapter is set, so the first subject's id is normally
                                        // set before the user touches the spinner.
                                        subjectId = subjectIds.get(i);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                            }

                        }
                    } else {
                        Toast.makeText(getActivity(), "Subjects Not Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loadSubjectTask.execute();
    }

    /**
     * Sends the body with Volley, caching off. Only a status of success gets a response: a dialog
     * that can only be closed with Okay. Any other status shows nothing, and a network or server
     * error shows its text in a toast.
     */
    private void submitHomework(JSONObject jsonObject, String url) {
        Request<JSONObject> jsonObjectRequest = new JsonRequest(url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {


                try {
                    if (jsonObject.getString("status").equals("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Your HomeWork/Assignment is Submitted Successfully");

                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing first and starting with NEW_TASK and CLEAR_TASK
                                // replaces the whole task with HwRemarksActivity, so back does not
                                // lead to the upload screens.
                                getActivity().finish();
                                startActivity(new Intent(getContext(), HwRemarksActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();

            }
        });

        jsonObjectRequest.setShouldCache(false);
        // Each submission builds its own request queue.
        Volley.newRequestQueue(getContext()).add(jsonObjectRequest);
    }

    /**
     * Returns Base64 text of the whole document, wrapped every 76 characters as Base64.DEFAULT
     * does, or an empty string on any read error; a 300-byte file gives 400 characters plus line
     * breaks.
     */
    public String encodeFileToBase64(Uri pdfUri) {
        String encodedFile = "";
        uriString = pdfUri.toString();
        try {
            encodedFile=Base64.encodeToString(readStream(getActivity().getContentResolver().openInputStream(pdfUri)),Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedFile;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte stream takes three reads of
     * 1024, 1024 and 452 bytes.
     */
    public byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int readBytes = -1;
        while ((readBytes = in.read(b)) != -1) {
            bo.write(b, 0, readBytes);
        }
        return bo.toByteArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the earlier fileUri and label as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                fileUri = data.getData();
                uriString = fileUri.toString();
                file = new File(uriString);
                pdfNameView.setText("");
                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        // A null projection returns every column; the name found here only fills
                        // fileName and the log, since the label is set below from
                        // DisplayNameReader.
                        cursor = getContext().getContentResolver().query(fileUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", fileName);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (uriString.startsWith("file://")) {
                    fileName = file.getName();
                    Log.d("pdfFilenameeeee>>>>  ", fileName);
                }
                // The upload check reads this label, not fileName, so this name decides whether
                // upload is allowed; a null name shows as empty and fails the check.
                pdfNameView.setText(DisplayNameReader.getDisplayName(getActivity(), fileUri));

                // Encodes the whole file once just for the log; the upload encodes it again from
                // fileUri.
                Log.e("ConvertedDATA", encodeFileToBase64(fileUri));
            }
        }
    }
}
