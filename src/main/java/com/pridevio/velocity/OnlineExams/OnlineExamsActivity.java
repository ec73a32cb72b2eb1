/*
 * Loads the school, class and student ids from the local SchoolParent table, then fires two
 * independent requests. One puts the exam instructions into rulesView; the other fills two
 * parallel lists, exams with the raw JSON objects and examRows with their display text, which back
 * the ListView. Tapping a row stores its exam in selectedExam and offers a picker.
 * onActivityResult encodes the picked files as base64, and submit posts them with the ids and the
 * exam's exam_id and subject_id. A successful upload reloads the timetable, so the submitted mark
 * can appear on the row.
 */
package com.pridevio.velocity.OnlineExams;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.HomeWorkReply.DisplayNameReader;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.api.ApiUrls.ExtendedApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that lists the student's online exams: the exam rules from the school's settings, the
 * timetable, and an answer sheet submitted for a tapped exam as photos or a PDF, the way the homework
 * pages submit theirs.
 */
public class OnlineExamsActivity extends BaseActivity {
    /**
     * Request codes that tell onActivityResult which picker answered: the Pix photo picker reports
     * back under PICK_PHOTOS, the document chooser under PICK_PDF.
     */
    private static final int PICK_PHOTOS = 1234;
    private static final int PICK_PDF = 1;

    TextView rulesView, noDataView;
    ListView examsList;
    String schoolId = "", classId = "", studentId = "";
    /**
     * exams and examRows keep the same length and order, so a ListView position indexes exams
     * directly. loadTimetable clears and refills both together.
     */
    ArrayList<JSONObject> exams = new ArrayList<>();
    ArrayList<String> examRows = new ArrayList<>();
    /**
     * Null until a row is tapped. onActivityResult ignores any result while it is null, and submit
     * reads exam_id and subject_id from it.
     */
    JSONObject selectedExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_exams);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("ONLINE EXAMS");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        rulesView = findViewById(R.id.tvRules);
        noDataView = findViewById(R.id.tvnoData);
        examsList = findViewById(R.id.lvExams);
        // The ArrayAdapter works on examRows itself, so the timetable callback edits that list and
        // calls notifyDataSetChanged rather than building a new adapter.
        examsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, examRows));
        examsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedExam = exams.get(position);
                chooseAnswerSheet();
            }
        });

        // Only the first row is read. If the table is empty or missing, the exception is logged
        // and the ids stay empty strings, which both requests below then send as they are.
        try {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/databases/SchoolParent", null);
            Cursor cursor = database.rawQuery("select school_id,class_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The two requests do not depend on each other, so their replies may arrive in either
        // order.
        loadSettings();
        loadTimetable();
    }

    /** The school's general settings for online exams: their rules are shown above the timetable. */
    private void loadSettings() {
        // Any failure, including an unparsable or empty reply, is only logged and rulesView keeps
        // its layout text. A status other than success is ignored silently.
        try {
            JSONObject body = new JSONObject();
            body.put("school_id", schoolId);
            new JsonPostTask(this, body, preferences.getBaseUrl() + ExtendedApiUrls.onlineExamGeneralSettings, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString(getString(R.string.resp)).equals("success")) {
                            rulesView.setText(json.getString("instructions"));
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

    private void loadTimetable() {
        try {
            JSONObject body = new JSONObject();
            body.put("school_id", schoolId);
            body.put("class_id", classId);
            body.put("student_id", studentId);
            new JsonPostTask(this, body, preferences.getBaseUrl() + ExtendedApiUrls.onlineExamTimetable, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // TextUtils.isEmpty also returns true for null, so null and empty replies both
                    // take this branch.
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(OnlineExamsActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString(getString(R.string.resp));
                        if (!status.equals("success")) {
                            // The status value itself is shown as the toast text.
                            Toast.makeText(OnlineExamsActivity.this, status, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both lists are cleared before refilling, so a reload after a submit does
                        // not duplicate rows.
                        exams.clear();
                        examRows.clear();
                        JSONArray array = json.getJSONArray("exams");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject exam = array.getJSONObject(i);
                            exams.add(exam);
                            // Each row is the exam name, then a line with the date and the start
                            // and end times joined by " - ". A third line is added only when
                            // submitted is exactly "yes"; submitted "no" yields two lines. A key
                            // missing from any exam throws, which skips the visibility and adapter
                            // updates below.
                            examRows.add(exam.getString("exam_name") + "\n" + exam.getString("exam_date") + "  "
                                    + exam.getString("start_time") + " - " + exam.getString("end_time")
                                    + (exam.getString("submitted").equals("yes") ? "\nAnswer Sheet Submitted" : ""));
                        }
                        // Exactly one of the empty-state text and the list is visible.
                        noDataView.setVisibility(exams.isEmpty() ? View.VISIBLE : View.GONE);
                        examsList.setVisibility(exams.isEmpty() ? View.GONE : View.VISIBLE);
                        ((ArrayAdapter<?>) examsList.getAdapter()).notifyDataSetChanged();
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
     * Both choices start another activity whose result comes back to onActivityResult under its
     * own request code, where the stored selectedExam is used.
     */
    private void chooseAnswerSheet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Submit Answer Sheet");
        builder.setItems(new String[]{"Photos", "Pdf"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Pix is set for up to 100 photos from the back camera, with no videos and
                    // portrait only.
                    Pix.start(OnlineExamsActivity.this, Options.init().setRequestCode(PICK_PHOTOS).setCount(100)
                            .setFrontfacing(false).setExcludeVideos(true).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).setPath("/pix/images"));
                } else {
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE and the PDF MIME type asks the
                    // system picker for openable PDF documents only.
                    Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                    chooseFile.setType("application/pdf");
                    startActivityForResult(Intent.createChooser(chooseFile, "Select PDF"), PICK_PDF);
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result arriving before any exam was chosen, does nothing.
        if (resultCode != RESULT_OK || selectedExam == null) {
            return;
        }
        try {
            if (requestCode == PICK_PHOTOS) {
                // Each photo as a base64 JPEG, joined by commas, as the homework photos are sent.
                ArrayList<String> paths = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                ArrayList<String> encoded = new ArrayList<>();
                for (String path : paths) {
                    // decodeFile returns null for a file it cannot decode. That makes compress
                    // throw and ends in the "Failed to Upload" toast, with nothing sent.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // NO_WRAP keeps each string free of line breaks, and the base64 alphabet has
                    // no comma. The joined string therefore splits back into one item per photo:
                    // three photos give "A,B,C".
                    encoded.add(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                }
                submit(TextUtils.join(",", encoded), ExtendedApiUrls.addAnswersheetImage);
            } else if (requestCode == PICK_PDF) {
                Uri uri = data.getData();
                String name = DisplayNameReader.getDisplayName(this, uri);
                // The check is on the display name and is case sensitive, so "sheet.PDF" is
                // refused like any non-PDF name.
                if (name == null || !name.endsWith(".pdf")) {
                    Toast.makeText(this, "Please Select .pdf file", Toast.LENGTH_LONG).show();
                    return;
                }
                InputStream in = getContentResolver().openInputStream(uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                // Copies the whole document into memory 1024 bytes at a time, until read returns
                // -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Base64.DEFAULT inserts line breaks into long output, unlike the NO_WRAP used for
                // photos.
                submit(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT), ApiUrls.addAnswersheetPdf);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to Upload", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Throws to its caller, onActivityResult, whose catch shows "Failed to Upload". This includes
     * an exam object that lacks exam_id or subject_id.
     */
    private void submit(String files, String endpoint) throws Exception {
        JSONObject body = new JSONObject();
        body.put("school_id", schoolId);
        body.put("class_id", classId);
        body.put("student_id", studentId);
        body.put("exam_id", selectedExam.getString("exam_id"));
        body.put("subject_id", selectedExam.getString("subject_id"));
        body.put("files", files);
        new JsonPostTask(this, body, preferences.getBaseUrl() + endpoint, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(OnlineExamsActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (new JSONObject(response).getString(getString(R.string.resp)).equals("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OnlineExamsActivity.this);
                        builder.setMessage("Your Answer Sheet is Submitted Successfully");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Reloading after the dialog is dismissed lets the row gain its
                                // "Answer Sheet Submitted" line once the server reports submitted
                                // as yes.
                                loadTimetable();
                            }
                        });
                        // The dialog is not cancelable, so Okay is the only way out and it always
                        // triggers the reload.
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        Toast.makeText(OnlineExamsActivity.this, "Failed to Upload", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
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
