/*
 * Home screen for a logged-in student: it reads the current school and student ids from the first
 * row of the local SchoolParent database, and every server call it makes uses those ids. onCreate
 * builds moduleMap from the parallel menu arrays, resumes pending payment checks, loads student
 * details and the server menu, and ends with checkAppUpdate, which also fills and starts the
 * banner slider. Both the server menu (loadMenu) and the fixed fallback (setupGridMenu) feed
 * MenuAdapter and route taps to other screens, while restricted tiles open the fee-due dialog
 * through loadFeeDue and showFeeDueDialog. Switching to a sibling rewrites the database row and
 * restarts the activity, and a successful logout wipes stored login data.
 */
package com.pridevio.velocity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.pridevio.velocity.AppointmentModuleNew.AppointmentActivity;
import com.pridevio.velocity.CircularsModule.CircularsActivity;
import com.pridevio.velocity.DigitalContent.DigitalContentActivity;
import com.pridevio.velocity.MobileLogin.SiblingActivity;
import com.pridevio.velocity.NewNotifications.InboxNotificationsActivity;
import com.pridevio.velocity.OnlineAssesments.SubjectsListActivity;
import com.pridevio.velocity.OnlineClasses.OnlineActivity;
import com.pridevio.velocity.OnlineExams.OnlineExamsActivity;
import com.pridevio.velocity.Products.CategoriesPage;
import com.pridevio.velocity.SupportModule.PSupport_ViewOpenTickets;
import com.pridevio.velocity.activities.HomeWorkTabsActivity;
import com.pridevio.velocity.activities.ProgressnewActivity;
import com.pridevio.velocity.adapters.StudentListAdapter;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.calenderModule.Callendar_updated;
import com.pridevio.velocity.model.MenuTile;
import com.pridevio.velocity.model.ItemRecord;
import com.pridevio.velocity.model.UserInfo;
import com.pridevio.velocity.request.JsonRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * Uses preferences (base URL, GCM id and a key-value store read with getValue and set with
 * setValue) and context from BaseActivity. The prefs field here is a separate SharedPreferences
 * store named Users. The class is registered as an OnClickListener, but each view in this screen
 * gets its own anonymous listener instead.
 */
public class GridActivity extends BaseActivity implements OnClickListener {

    static {
        // Lets AppCompat load vector drawables referenced from resources on API levels that lack
        // native vector support. A static block runs once when the class loads, so the setting is
        // in place before any instance inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Cursor cursor;
    /**
     * Opened and closed around each read or write rather than kept open for the activity's
     * lifetime. onCreate, the sibling switch, logout and loadStudents each reopen it from
     * databaseFile.
     */
    SQLiteDatabase database;
    /**
     * Primary key of the SchoolParent row read in onCreate. The sibling switch updates exactly
     * this row with the chosen account's data, using the selection id= followed by this value. It
     * stays empty when the onCreate read fails.
     */
    String rowId = "";
    /**
     * The Users store. It holds user_data (a JSON array of sibling accounts), mobile,
     * isNormalLogin, mer_txns and launchTime, and logout clears all of it.
     */
    SharedPreferences prefs;
    ImageView profileImage;
    TwoWayView userList;
    RelativeLayout dismissLayout;
    StudentListAdapter userAdapter;
    LinearLayout rootLayout;
    String profileUrl;
    /**
     * Created by checkAppUpdate after the banner adapter is set, and cancelled in onDestroy. It
     * stays null when no school details arrive.
     */
    Timer bannerTimer;
    ViewPager bannerPager;
    com.pridevio.velocity.adapters.ImagePagerAdapter bannerAdapter;
    /**
     * Index of the next banner page to select. The slide runnable resets it to 0 when it reaches
     * the adapter count, so the slider cycles through the pages.
     */
    int bannerPosition = 0;
    /**
     * Delays in milliseconds for bannerTimer: the first slide step comes 600 ms after scheduling,
     * and later steps follow every 4000 ms.
     */
    final long bannerInitialDelay = 600;
    final long bannerPeriod = 4000;
    ExpandableHeightGridView1 menuGrid;
    /**
     * databasePath is static and is recomputed before each open. databaseFile joins it with
     * databaseName, and loadStudents also uses databaseName as the table name in its query.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    private String databaseFile;
    /**
     * menuTitles, menuIcons, menuColors and moduleIds are parallel arrays with 23 entries each,
     * and index i of each describes one module. The fixed menu reads them directly by position,
     * and the server menu reaches them through moduleMap. loadMenu's click handler matches these
     * titles as literals, so renaming a title here changes which screen the matching server tile
     * opens.
     */
    String[] menuTitles = {"HOMEWORK", "NOTIFICATIONS", "SHOWCASE", "TIME TABLE", "EXAM TIMETABLE", "PROFILE", "CALENDAR", "ATTENDANCE", "SETTINGS", "TRANSPORT", "FEES", "PROGRESS REPORT", "MENU", "CIRCULARS", "SUPPORT", "ONLINE CLASSES", "DIGITAL CONTENT", "ONLINE ASSESMENTS", "ONLINE EXAMS", "SOCIAL MEDIA", "PRODUCTS", "CHAT SUPPORT", "APPOINTMENTS"};
    /**
     * Drawable resources in menuTitles order. MenuAdapter passes each one straight to
     * setImageResource for the tile at the same index.
     */
    Integer[] menuIcons = {
            R.drawable.ic_homework, R.drawable.notific, R.drawable.ic_showcase, R.drawable.ic_timetable, R.drawable.ic_exam_timetable, R.drawable.ic_suser,
            R.drawable.ic_icalendar, R.drawable.ic_attendance, R.drawable.ic_ssettings, R.drawable.ic_school_bus, R.drawable.rupee,
            R.drawable.ic_preport, R.drawable.menu, R.drawable.circular_icon, R.drawable.support_icon, R.drawable.parent_online,
            R.drawable.digital_content, R.drawable.history, R.drawable.online_exams, R.drawable.connect, R.drawable.products, R.drawable.chaticon, R.drawable.ic_appointment
    };

    /**
     * Title text colours as #RRGGBB strings. Color.parseColor reads each one while a tile is bound
     * in getView and throws on a malformed value, which would stop that tile from rendering.
     */
    String[] menuColors = {"#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#03a9f4",
            "#39b885", "#4caf50", "#4caf50", "#673ab7", "#3f51b5", "#673ab7",
            "#1894ED", "#910691", "#018E42", "#ff9800", "#ff9800", "#ff9800",
            "#ff9800", "#ff9800", "#ff9800", "#ff9800", "#ff9800"};

    /**
     * Badge counts for the fixed menu, handed to MenuAdapter by setupGridMenu. While it is null
     * every badge stays hidden. Once set, it must hold at least as many non-null entries as
     * menuTitles, because getView indexes it by position.
     */
    String menuCounts[];
    /**
     * Rows for the sibling picker. A tap on the profile image clears and refills it from
     * user_data, and loadStudents appends every database row to it as well.
     */
    ArrayList<UserInfo> students = new ArrayList<>();
    /**
     * Banner image URLs added by checkAppUpdate and shown by ImagePagerAdapter. onCreate creates
     * the list once, and nothing in this class clears it.
     */
    ArrayList<String> bannerImages;
    String schoolName = "", schoolId = "";
    String studentId = "";
    /**
     * Payment ids still awaiting a final status, parsed from the mer_txns preference in onCreate.
     * loadTransactions removes each id that the server reports as success or removed, then writes
     * the remainder back.
     */
    ArrayList<String> pendingTxns = new ArrayList<>();
    TextView schoolNameView;
    TextView studentNameView;
    /**
     * Fee due records filled by loadFeeDue and shown by showFeeDueDialog. A new response clears
     * the list only when its feeDetails array has a first element.
     */
    ArrayList<ItemRecord> feeDues = new ArrayList<>();
    DueAdapter feeDueAdapter;
    /**
     * One restriction flag per tile of the server-built menu, in the same order as the tile arrays
     * built in loadMenu. A value of yes turns a tap into the fee-due dialog instead of opening the
     * module.
     */
    ArrayList<String> restrictions = new ArrayList<>();
    /**
     * Server module_id values as strings. Entry i selects menuTitles[i], menuIcons[i] and
     * menuColors[i] through moduleMap. A module id the server sends that is not in this list gets
     * no tile in the server menu.
     */
    String[] moduleIds = {
            "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "39",
            "50", "48", "54", "62", "0", "65", "40", "52", "92", "60"
    };
    /**
     * Maps module id to its tile. onCreate fills it before it calls loadMenu, so the response
     * handler can look tiles up. If an id appeared twice, the later index would overwrite the
     * earlier tile.
     */
    HashMap<String, MenuTile> moduleMap = new HashMap<>();

    /**
     * Holds the three child views of a grid cell so getView can rebind a recycled row without
     * calling findViewById again.
     */
    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView countView;
    }

    /**
     * Binds parallel arrays to grid cells: position i shows icons[i], titles[i] in colors[i], plus
     * a badge from counts[i]. getCount returns titles.length, so every other array must be at
     * least that long. Both callers pass R.layout.gridview_layout, which is also the layout
     * getView inflates.
     */
    private class MenuAdapter extends BaseAdapter {
        Context context;
        String[] titles, colors, counts;
        Integer[] icons;
        int layoutResId;

        public MenuAdapter(Context context, String[] titles, int layoutResourceId, Integer[] icons, String[] colors, String[] counts) {
            this.context = context;
            this.titles = titles;
            this.colors = colors;
            this.counts = counts;
            this.icons = icons;
            layoutResId = layoutResourceId;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself. Both click handlers index their own arrays with the
            // clicked position and never read the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new cell, so its views are inflated and cached in a
            // ViewHolder stored as the row's tag. Otherwise the row is recycled and the holder is
            // read back from the tag, which is why every view below is reset for the current
            // position.
            View row = convertView;
            ViewHolder holder = null;
            if (row == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.gridview_layout, parent, false);
                holder.iconView = (ImageView) row.findViewById(R.id.images);
                holder.nameView = (TextView) row.findViewById(R.id.imgnames);
                holder.countView = row.findViewById(R.id.tvNotifCount);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // icons, titles and colors are indexed by the same position, so the three arrays must
            // stay aligned or a tile mixes data from different modules.
            holder.iconView.setImageResource(icons[position]);
            holder.nameView.setText(titles[position]);
            holder.nameView.setTextColor(Color.parseColor(colors[position]));
            // A badge appears only when counts exists and this entry is not the string 0. For
            // example, an entry of 3 shows the badge with the text 3, while 0 or a null array
            // hides it.
            holder.countView.setVisibility(View.GONE);
            if (counts != null && !counts[position].equals("0")) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(counts[position]);
            } else {
                // INVISIBLE keeps the badge's layout space, unlike the GONE set just above, so
                // cells with and without a badge keep the same measured size.
                holder.countView.setVisibility(View.INVISIBLE);
            }

            return row;
        }
    }


    /**
     * Asks the trip endpoint about the student's vehicle. Status 1 opens Transport with
     * vehicle_type, and also vehicleNumber and transport_account_id when the type is 2. Status 2
     * shows a one-button notice that the bus has not started. Any other status, or an empty reply,
     * shows a retry toast. Both menus call this from their TRANSPORT tile after a connectivity
     * check.
     */
    private void checkTransport(String schoolId, String student_id) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("schoolId", schoolId);
            postData.put("studentId", student_id);
            String transportUrl = preferences.getBaseUrl() + ApiUrls.trackTrip;
            Log.e("url", transportUrl);
            Log.e("sending", postData.toString());
            new com.pridevio.velocity.network.JsonPostTask(GridActivity.this, postData, transportUrl, new com.pridevio.velocity.callback.ResponseListener() {
                @Override
                public void onResponse(String responseString) {
                    if (responseString != null && !TextUtils.isEmpty(responseString)) {
                        Log.e("response", responseString);
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // getString throws when status or vehicle_type is missing. The catch
                            // below only prints the trace, so the user sees no feedback in that
                            // case.
                            if (json.getString("status").equals("1")) {
                                Intent intent = new Intent(GridActivity.this, Transport.class);
                                intent.putExtra("vehicle_type", json.getString("vehicle_type"));
                                if (json.getString("vehicle_type").equals("2")) {
                                    intent.putExtra("vehicleNumber", json.getString("vehicleNumber"));
                                    intent.putExtra("transport_account_id", json.getString("transport_account_id"));
                                }
                                startActivity(intent);
                            } else if (json.getString("status").equals("2")) {
                                Dialog alert = new Dialog(GridActivity.this);
                                alert.setCancelable(true);
                                // The window background is made transparent so only the custom
                                // layout's own shape shows. requestWindowFeature has to run before
                                // setContentView, which is why the content is set last.
                                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alert.getWindow().setGravity(Gravity.CENTER);
                                alert.setContentView(R.layout.ocnfrm_pop);
                                Button btnOk = (Button) alert.findViewById(R.id.ocp_button);
                                Button btnCancel = (Button) alert.findViewById(R.id.ignore);
                                // The shared ocnfrm_pop layout has two buttons. This notice needs
                                // only OK, so the second one is hidden.
                                btnCancel.setVisibility(View.GONE);
                                TextView messageView = (TextView) alert.findViewById(R.id.ocp_tv2);
                                messageView.setText("Bus has not started yet. Please wait! We will notify you once it starts.");
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });

                                alert.show();

                            } else {
                                Toast.makeText(getApplicationContext(), "Please Try Again",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Try Again",
                                Toast.LENGTH_LONG).show();
                    }

                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts school_id to the chat endpoint and opens chat_url in an external viewer only when
     * status is success and the URL contains http. A success with an empty or non-http URL shows
     * that no agents are available. Any other status does nothing, and a network error shows a
     * toast.
     */
    private void openChatSupport(String school_id) {
        String chatSupportUrl = preferences.getBaseUrl() + ApiUrls.chatUrl;
        JSONObject postData = new JSONObject();

        try {
            postData.put("school_id", school_id);
            JsonRequest jsonObjectRequest = new JsonRequest(chatSupportUrl, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("ChatSupportURL", response.toString());
                            try {
                                if (response.getString("status").equals("success")) {
                                    String url = response.getString("chat_url");
                                    if (!url.equals("") && url.contains("http")) {
                                        Intent chatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(chatIntent);
                                    } else {
                                        Toast.makeText(context, "Agents Not Available", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, "Error in Response", Toast.LENGTH_SHORT).show();
                }
            });

            // Volley neither serves nor stores this response from its cache. A new request queue
            // is created on every call rather than shared across requests.
            jsonObjectRequest.setShouldCache(false);
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs only for the com.pridevio.parent package. When the server marks Sk_android_app as
     * "No" and names a package, a non-cancelable dialog points to that package's store page.
     */
    private void checkAppDetails() {
        JSONObject postData = new JSONObject();

        try {
            postData.put("school_id", schoolId);
            String url = preferences.getBaseUrl() + ApiUrls.appDetails;
            JsonRequest jsonObjectRequest = new JsonRequest(url, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("AppDetails", response.toString());
                            try {
                                if (response.getString("status").equals("success")) {
                                    JSONObject app = response.getJSONObject("appDetails");
                                    if (app.getString("Sk_android_app").equals("No")) {
                                        String packName = app.getString("package_name");
                                        // An empty package_name leaves the app usable even when
                                        // Sk_android_app is No.
                                        if (!packName.equals("")) {
                                            // The dialog offers only Install and cannot be
                                            // cancelled. Tapping Install opens the store page, and
                                            // the dialog stays on screen for when the user
                                            // returns.
                                            new AlertDialog.Builder(GridActivity.this)
                                                    .setTitle("You Are not Allowed to Use this App")
                                                    .setMessage("Please Install the Latest App from Playstore")
                                                    .setPositiveButton("Install", new DialogInterface.OnClickListener() {

                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packName));
                                                            startActivity(i);
                                                        }
                                                    })

                                                    .setIcon(android.R.drawable.ic_dialog_info)
                                                    .setCancelable(false)
                                                    .show();

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network failures are ignored, so the screen stays usable when this check cannot
                // reach the server.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            jsonObjectRequest.setShouldCache(false);
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches fee dues for the current student and shows them through showFeeDueDialog. value is
     * passed on as the dialog's flag: 1 comes from the daily reminder in loadStudentData, and 2
     * comes from a restricted menu tile. Nothing is shown when status is not success or feeDetails
     * has no first element.
     */
    private void loadFeeDue(String value) {
        String url = preferences.getBaseUrl() + ApiUrls.ExtendedApiUrls.feesDues;
        try {
            JSONObject postData = new JSONObject();
            postData.put("school_id", schoolId);
            postData.put("student_id", studentId);
            Log.e("sendingDATA", postData.toString());
            JsonRequest jsonObjectRequest = new JsonRequest(url, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("DUE_RESPONSE", response.toString());
                            try {
                                if (response.getString("status").equals("success")) {

                                    JSONArray array = response.getJSONArray("feeDetails");
                                    // isNull(0) is also true for an empty array, so an empty
                                    // feeDetails shows no dialog and leaves the previous feeDues
                                    // unchanged.
                                    if (!array.isNull(0)) {
                                        feeDues.clear();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            ItemRecord itemRecord = new ItemRecord();
                                            // The title line joins fee_head and term_name with a
                                            // spaced dash. For example, Tuition and Term 1 become
                                            // Tuition - Term 1.
                                            itemRecord.setFeeTerm(object.getString("fee_head") + " - " + object.getString("term_name"));
                                            // term_date arrives as yyyy-MM-dd and is shown as
                                            // dd/MM/yyyy. If it does not parse, the record is
                                            // added without a due date line.
                                            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
                                            Date newDate = null;
                                            try {
                                                newDate = spf.parse(object.getString("term_date"));
                                                spf = new SimpleDateFormat("dd/MM/yyyy");
                                                String date = spf.format(newDate);
                                                itemRecord.setDueDate("Due Date : " + date);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // getInt converts balance to an int, so a fractional
                                            // amount loses its fraction: a balance of 1250.75 is
                                            // shown as 1250.
                                            itemRecord.setBalance(String.valueOf(object.getInt("balance")));
                                            // last_date is a signed integer. Its sign goes into
                                            // status and its digits, without the minus, into
                                            // dueDays: 5 gives "5" and "positive", -3 gives "3"
                                            // and "negative", and 0 counts as "positive".
                                            if (object.getInt("last_date") > 0) {
                                                itemRecord.setDueDays(object.getString("last_date"));
                                                itemRecord.setStatus("positive");
                                            } else if (object.getInt("last_date") < 0) {
                                                itemRecord.setDueDays(object.getString("last_date").replace("-", ""));
                                                itemRecord.setStatus("negative");
                                            } else {
                                                itemRecord.setDueDays(object.getString("last_date"));
                                                itemRecord.setStatus("positive");
                                            }

                                            feeDues.add(itemRecord);
                                        }

                                        // The dialog opens once, after the whole array is parsed.
                                        // A JSONException partway through skips the dialog, even
                                        // though feeDues already holds the earlier records.
                                        showFeeDueDialog(feeDues, value);

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the raw Volley error text, since this request has no retry path of its
                    // own.
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                }
            });
            jsonObjectRequest.setShouldCache(false);
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches student_details and fills the header with the school name, first name and photo. On
     * success it may start the daily fee reminder, and it saves the photo URL into the matching
     * user_data entry so the sibling picker can show it. Status 9 shows the server message and
     * logs the student out, and any other status is shown as a toast. The stored GCM id is sent
     * along with the two ids.
     */
    private void loadStudentData(final String school_id, final String student_id) {

        try {
            JSONObject postData = new JSONObject();
            postData.put("school_id", school_id);
            postData.put("student_id", student_id);
            postData.put("gcm_id", preferences.getGcmId());
            Log.e("url", com.pridevio.velocity.api.ApiUrls.ExtendedApiUrls.student);
            Log.e("sending", postData.toString());
            String presentdayUrl = preferences.getBaseUrl() + com.pridevio.velocity.api.ApiUrls.ExtendedApiUrls.student;
            Log.e("url", presentdayUrl);
            Log.e("sending", postData.toString());
            new com.pridevio.velocity.network.LoadingJsonPostTask(GridActivity.this, postData, presentdayUrl, new ResultCallback() {

                @Override
                public void onResult(String result) {

                    if (result != null && !TextUtils.isEmpty(result)) {
                        Log.e("StudentData", result);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("status").equals("success")) {
                                JSONObject student = json.getJSONObject("student_details");
                                schoolNameView.setText(student.getString("school_name"));
                                studentNameView.setText(student.getString("first_name"));
                                // The photo URL is image_url, then the school id, a slash and
                                // image. For example, school 12 and image a.jpg give image_url
                                // followed by 12/a.jpg. The target override only calls super, so
                                // the bitmap is shown as loaded, while the placeholder covers the
                                // wait and any failure.
                                Glide.with(GridActivity.this).asBitmap()
                                        .load(student.getString("image_url") + school_id + "/" + student.getString("image"))
                                        .placeholder(R.drawable.duser).into(new BitmapImageViewTarget(profileImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        super.setResource(resource);
                                    }
                                });

                                if (student.has("fee_reminder_status") && student.getString("fee_reminder_status").equals("Yes")) {
                                    Date today = new Date();
                                    SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
                                    String date = spf.format(today);
                                    try {
                                        // The date preference holds a JSON object keyed by today's
                                        // dd/MM/yyyy string. The reminder runs only when today's
                                        // key exists with the value 0. Cancelling the reminder
                                        // dialog writes 1 for today, so it is not shown again that
                                        // day. A missing key, or a preference that is not valid
                                        // JSON, shows nothing.
                                        JSONObject dateObj = new JSONObject(preferences.getValue("date"));
                                        if (dateObj.has(date)) {
                                            if (dateObj.getString(date).equals("0")) {
                                                loadFeeDue("1");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    // Updates the matching user_data entry in place: put(i,
                                    // object) replaces index i, and the whole array is saved again
                                    // after each match. If several entries share the student id,
                                    // each one gets the new URL.
                                    final JSONArray array = new JSONArray(prefs.getString("user_data", ""));
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        if (object.getString("student_id").equals(student_id)) {
                                            object.put("student_profile", student.getString("image_url") + school_id + "/" + student.getString("image"));
                                            SharedPreferences.Editor editor = prefs.edit();
                                            array.put(i, object);
                                            editor.putString("user_data", array.toString());
                                            editor.apply();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (json.getString("status").equals("9")) {
                                // Status 9 ends the session: the server's message is shown, and
                                // logout then asks the server to sign out before clearing local
                                // data.
                                Toast.makeText(getApplicationContext(), "" + json.getString("message"),
                                        Toast.LENGTH_LONG).show();
                                logout(schoolId, student_id);
                            } else {
                                Toast.makeText(getApplicationContext(), "" + json.getString("status"),
                                        Toast.LENGTH_LONG).show();
                            }

                            if (json.has("payment_status")) {
                                String payment_status = json.getString("payment_status");
                                if (payment_status.equals("due")) {

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Try Again",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks getTransactions.php about the payment ids stored in mer_txns. Each transaction whose
     * payment_status is success gets its own non-cancelable receipt dialog, and a removed
     * transaction is only dropped from the pending list. Both outcomes remove its mer_txn id from
     * pendingTxns and save the rest, so that id is not queried again on the next launch. Any other
     * status leaves the id pending.
     */
    private void loadTransactions(JSONObject request) {
        String url = preferences.getBaseUrl() + "getTransactions.php";
        new com.pridevio.velocity.network.JsonPostTask(GridActivity.this, request, url, new com.pridevio.velocity.callback.ResponseListener() {
            @Override
            public void onResponse(String responseString) {
                Log.e("getTransactionDetails", responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    if (json.getString("status").equals("1")) {
                        if (json.has("transactions")) {
                            JSONArray array = json.getJSONArray("transactions");
                            for (int i = 0; i < array.length(); i++) {
                                if (array.getJSONObject(i).getString("payment_status").equals("success")) {
                                    // A new dialog is built for each successful transaction, so
                                    // several settled payments stack several receipts. Each one is
                                    // closed by its own close text.
                                    final Dialog mDialog = new Dialog(GridActivity.this);
                                    mDialog.setCancelable(false);
                                    mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    mDialog.getWindow().setGravity(Gravity.CENTER);
                                    mDialog.setContentView(R.layout.feerecepit_homepage);
                                    TextView tvTransId = (TextView) mDialog.findViewById(R.id.tvTransId);
                                    TextView tvTime = (TextView) mDialog.findViewById(R.id.time);
                                    TextView tvAmount = (TextView) mDialog.findViewById(R.id.TvAmount);
                                    TextView tvClose = (TextView) mDialog.findViewById(R.id.tvClose);
                                    TextView tvDate = (TextView) mDialog.findViewById(R.id.date);
                                    Button btnDownload = (Button) mDialog.findViewById(R.id.btnDownload);
                                    tvClose.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                        }
                                    });

                                    final String invoiceId = array.getJSONObject(i).getString("invoice_id");
                                    // The receipt is filled in only when invoice_id is set. A JSON
                                    // null comes back from getString as the text null, so it is
                                    // treated like an empty id. Without an invoice the dialog
                                    // still opens, showing its default texts.
                                    if (!invoiceId.equals("null") && !invoiceId.equals("")) {
                                        try {
                                            JSONObject invoiceRequest = new JSONObject();
                                            invoiceRequest.put("school_id", schoolId);
                                            invoiceRequest.put("invoice_id", invoiceId);
                                            ConnectivityChecker connectivityChecker = new ConnectivityChecker(GridActivity.this);
                                            // Offline, the invoice lookup is replaced by an alert
                                            // whose only button restarts SplashActivity and
                                            // finishes this screen.
                                            if (connectivityChecker.isConnected()) {
                                                String url = preferences.getBaseUrl() + ApiUrls.invoiceDetails;
                                                new com.pridevio.velocity.network.LoadingJsonPostTask(GridActivity.this, invoiceRequest, url, new ResultCallback() {
                                                    @Override
                                                    public void onResult(String invoiceResponse) {
                                                        try {
                                                            JSONObject jsonObj = new JSONObject(invoiceResponse);
                                                            if (jsonObj.getString("status").equals("1")) {
                                                                String date = jsonObj.getJSONObject("invoice").getString("payment_date");
                                                                String amount = jsonObj.getJSONObject("invoice").getString("total_amount");
                                                                final String url = jsonObj.getString("download_pdf_url");
                                                                String paymentMode = jsonObj.getJSONObject("invoice").getString("payment_mode");
                                                                final String transId = jsonObj.getJSONObject("invoice").getString("transaction_id");
                                                                // The transaction id is shown only for online
                                                                // payments that have a real id. The same id names
                                                                // the downloaded PDF whatever the payment mode.
                                                                if (paymentMode.equals("ONLINE") || paymentMode.equals("Online")) {
                                                                    if (!transId.equals("null") && !transId.equals("")) {
                                                                        tvTransId.setText(transId);
                                                                    }
                                                                }

                                                                // payment_date arrives as yyyy-MM-dd and is shown as
                                                                // dd/MM/yyyy. created_time arrives in 24-hour
                                                                // HH:mm:ss form and is shown in 12-hour form with an
                                                                // AM/PM marker. A value that does not parse leaves
                                                                // that text unchanged.
                                                                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
                                                                Date newDate = null;
                                                                try {
                                                                    newDate = spf.parse(date);
                                                                    spf = new SimpleDateFormat("dd/MM/yyyy");
                                                                    String mydate = spf.format(newDate);
                                                                    tvDate.setText(mydate);
                                                                } catch (ParseException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                SimpleDateFormat tpf = new SimpleDateFormat("HH:mm:ss");

                                                                Date newTime = null;
                                                                try {
                                                                    newTime = tpf.parse(jsonObj.getJSONObject("invoice").getString("created_time"));
                                                                    tpf = new SimpleDateFormat("hh:mm a");
                                                                    String formatedtime = tpf.format(newTime);
                                                                    tvTime.setText(formatedtime);
                                                                } catch (ParseException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // The escape is the rupee sign, placed directly
                                                                // before the amount string as sent.
                                                                tvAmount.setText("\u20b9" + amount);

                                                                btnDownload.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {

                                                                        // Covers the screen while the invoice downloads; it
                                                                        // is dismissed in the completion and error handlers below.
                                                                        final ProgressDialog progress = new ProgressDialog(GridActivity.this);
                                                                        progress.setMessage("Loading..");
                                                                        progress.setCancelable(false);
                                                                        progress.show();
                                                                        Date dt = new Date();
                                                                        SimpleDateFormat spf = new SimpleDateFormat("yyMMddhhmmssMs");
                                                                        final String filename = spf.format(dt);

                                                                        // The downloader is initialised with its database
                                                                        // enabled on every tap, and the initialisation
                                                                        // always runs before download is called.
                                                                        PRDownloaderConfig config = PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build();
                                                                        PRDownloader.initialize(GridActivity.this, config);

                                                                        // Saves to the external cache directory under the
                                                                        // app name, in Invoices, as the transaction id plus
                                                                        // .pdf. onDownloadComplete rebuilds the same path,
                                                                        // so the two must change together. The start, pause,
                                                                        // cancel and progress listeners do nothing.
                                                                        PRDownloader.download(url, getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transId + ".pdf").build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                                                            @Override
                                                                            public void onStartOrResume() {
                                                                            }
                                                                        }).setOnPauseListener(new OnPauseListener() {
                                                                            @Override
                                                                            public void onPause() {
                                                                            }
                                                                        }).setOnCancelListener(new OnCancelListener() {
                                                                            @Override
                                                                            public void onCancel() {
                                                                            }
                                                                        }).setOnProgressListener(new OnProgressListener() {
                                                                            @Override
                                                                            public void onProgress(Progress status) {

                                                                            }
                                                                        }).start(new OnDownloadListener() {
                                                                            @Override
                                                                            public void onDownloadComplete() {
                                                                                // The .pdf suffix makes openFile choose the
                                                                                // application/pdf type for this file.
                                                                                File file = new File(getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transId + ".pdf");
                                                                                progress.dismiss();
                                                                                openFile(file);
                                                                            }

                                                                            @Override
                                                                            public void onError(Error error) {
                                                                                // The progress dialog is dismissed on both
                                                                                // completion and error, so the screen never stays
                                                                                // blocked after a finished download.
                                                                                progress.dismiss();
                                                                                Toast.makeText(GridActivity.this, "Unable to download the file", Toast.LENGTH_SHORT).show();
                                                                                Log.e("error", error.toString());
                                                                            }
                                                                        });
                                                                    }
                                                                });


                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).execute();
                                            } else {
                                                AlertDialog alertDialog = new AlertDialog.Builder(GridActivity.this).create();
                                                alertDialog.setTitle("Info");
                                                alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
                                                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                                alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(GridActivity.this, SplashActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                                alertDialog.setCancelable(false);
                                                alertDialog.show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // Runs for every success entry, with or without an invoice,
                                    // before its dialog is shown. For example, with pending [T1,
                                    // T2], a success for T1 leaves [T2] and stores the text [T2].
                                    // When T2 later settles, the list is empty and an empty string
                                    // is stored, which onCreate treats as nothing pending.
                                    String transId = array.getJSONObject(i).getString("mer_txn");
                                    pendingTxns.remove(transId);
                                    if (pendingTxns.size() == 0) {
                                        prefs.edit().putString("mer_txns", "").apply();
                                    } else {
                                        prefs.edit().putString("mer_txns", pendingTxns.toString()).apply();
                                    }
                                    mDialog.show();
                                } else {
                                    // Removed transactions get no receipt; they are only taken off
                                    // the pending list using the same save rule as the success
                                    // branch.
                                    if (array.getJSONObject(i).getString("payment_status").equals("removed")) {
                                        String transId = array.getJSONObject(i).getString("mer_txn");
                                        pendingTxns.remove(transId);
                                        if (pendingTxns.size() == 0) {
                                            prefs.edit().putString("mer_txns", "").apply();
                                        } else {
                                            prefs.edit().putString("mer_txns", pendingTxns.toString()).apply();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }


    /**
     * Opens a local file in another app. Before API 24 a file URI is passed directly; from API 24
     * on, the file goes through the FileProvider authority named here, because exposing file URIs
     * to other apps throws there. The authority must match a provider declared for this app. The
     * read grant flag lets the receiving app read the content URI.
     */
    private void openFile(File url) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(url);
            } else {
                uri = FileProvider.getUriForFile(GridActivity.this, "com.pridevio.velocity.GenericFileProvider", url);
            }
            Log.e("URL", uri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(uri, "application/zip");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV or MP3 audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // JPG or PNG image
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") || url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                intent.setDataAndType(uri, "*/*");
            }
            // NEW_TASK lets the viewer start in its own task. If no installed app handles the
            // intent, the catch shows a toast instead of crashing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests write and read external storage with request code 11 on every onCreate. The request
     * is asynchronous, so the rest of onCreate runs without waiting for the answer.
     */
    private void requestStoragePermission() {

        ActivityCompat.requestPermissions(GridActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                11);
    }

    /**
     * Shows feeDue in a non-cancelable list dialog. Pay opens Fees_Act without closing the dialog.
     * Cancel closes it, and when flag is 1 it also marks today as handled in the date preference
     * so the daily reminder does not return today. feeDueAdapter is replaced on each call.
     */
    private void showFeeDueDialog(final ArrayList<ItemRecord> feeDue, final String flag) {
        final Dialog mDialog = new Dialog(GridActivity.this);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.activity_feedue);
        // setHasFixedSize tells the list that its own size does not change with the item count.
        RecyclerView myList = (RecyclerView) mDialog.findViewById(R.id.rvFeeDue);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(GridActivity.this, LinearLayoutManager.VERTICAL, false);
        myList.setLayoutManager(mLayoutManager);
        myList.setHasFixedSize(true);
        feeDueAdapter = new DueAdapter(GridActivity.this, feeDue);
        myList.setAdapter(feeDueAdapter);

        Button btnSubmit = (Button) mDialog.findViewById(R.id.btnSubmit);
        Button btnCancel = (Button) mDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag.equals("1")) {
                    Date today = new Date();
                    SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
                    String date = spf.format(today);
                    try {
                        JSONObject dateObj = new JSONObject(preferences.getValue("date"));

                        // put overwrites today's key, turning the 0 that triggered the reminder
                        // into 1. Keys for other days stay as they were.
                        dateObj.put(date, "1");
                        preferences.setValue("date", dateObj.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mDialog.dismiss();
            }
        });

        // Pay leaves the dialog open, so after returning from Fees_Act the user still has to
        // cancel it.
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Fees_Act.class);
                startActivity(intent);
            }
        });

        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Posts the menu request and builds the tile grid from the modules array. An empty modules
     * array, or one whose ids are all missing from moduleMap, falls back to setupGridMenu. A
     * non-success status is shown as a toast, and an empty reply shows a retry toast.
     */
    private void loadMenu(JSONObject request, String url) {
        new com.pridevio.velocity.network.LoadingJsonPostTask(GridActivity.this, request, url, new ResultCallback() {

            @Override
            public void onResult(String result) {
                if (result == null || result.equals("")) {
                    Toast.makeText(GridActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("getMenuData", result);
                    Date launch = new Date();
                    SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = spf.format(launch);
                    // launchTime is saved before the body is parsed, so it updates even when
                    // parsing later fails. onCreate sends it as last_launch_time on the next
                    // launch.
                    prefs.edit().putString("launchTime", "").apply();
                    prefs.edit().putString("launchTime", time).apply();
                    try {
                        JSONObject json = new JSONObject(result);
                        String status = json.getString("status");
                        // payment_status is read with getString, so a response without it throws
                        // before any tile is built, and the catch only logs it.
                        String payment_status = json.getString("payment_status");
                        if (status.equals("success")) {
                            JSONArray array = json.getJSONArray("modules");
                            if (array.length() == 0) {
                                setupGridMenu();
                            } else {
                                ArrayList<String> menu = new ArrayList<String>();
                                ArrayList<Integer> icons = new ArrayList<Integer>();
                                ArrayList<String> colors = new ArrayList<String>();
                                ArrayList<String> notif = new ArrayList<String>();
                                ArrayList<String> ids = new ArrayList<String>();

                                menu.clear();
                                colors.clear();
                                notif.clear();
                                ids.clear();
                                icons.clear();
                                restrictions.clear();

                                // Example: modules [{module_id 23, restriction yes, count 2}, {an
                                // id missing from moduleIds}] with payment_status due gives one
                                // HOMEWORK tile with badge 2 and restriction yes, and the second
                                // module is skipped. With any other payment_status, the same tile
                                // gets restriction no.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    if (moduleMap.containsKey("" + obj.getInt("module_id"))) {
                                        // A restriction of yes is kept only while payment is due;
                                        // otherwise it is downgraded to no. Any other restriction
                                        // value is copied as sent.
                                        if (obj.getString("restriction").equals("yes")) {
                                            if (payment_status.equals("due")) {
                                                restrictions.add(obj.getString("restriction"));
                                            } else {
                                                restrictions.add("no");
                                            }
                                        } else {
                                            restrictions.add(obj.getString("restriction"));
                                        }
                                        menu.add(moduleMap.get("" + obj.getInt("module_id")).getTitle());
                                        colors.add(moduleMap.get("" + obj.getInt("module_id")).getColor());
                                        ids.add("" + obj.getInt("module_id"));
                                        notif.add(String.valueOf(obj.getInt("count")));
                                        icons.add(moduleMap.get("" + obj.getInt("module_id")).getIcon());
                                    }
                                }

                                // The five lists grow together, one entry per known module, so
                                // index i in every array and in restrictions refers to the same
                                // tile.
                                final String[] nameArray = menu.toArray(new String[menu.size()]);
                                final String[] colorArray = colors.toArray(new String[colors.size()]);
                                final String[] notifArray = notif.toArray(new String[notif.size()]);
                                final String[] idArray = ids.toArray(new String[ids.size()]);
                                Integer[] iconArray = icons.toArray(new Integer[icons.size()]);
                                if (nameArray.length == 0) {
                                    setupGridMenu();
                                } else {
                                    MenuAdapter modulesAdapter = new MenuAdapter(GridActivity.this, nameArray, R.layout.gridview_layout, iconArray, colorArray, notifArray);
                                    menuGrid.setAdapter(modulesAdapter);
                                    // Dispatches on the title found through idArray, so the titles
                                    // in moduleMap must match these literals exactly. Each branch
                                    // first checks restrictions at the same position: yes calls
                                    // loadFeeDue with flag 2 instead of opening the module. A
                                    // title with no branch here does nothing.
                                    menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                            if (moduleMap.get(idArray[position]).getTitle().equals("HOMEWORK")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, HomeWorkTabsActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            // In the server menu NOTIFICATIONS opens
                                            // InboxNotificationsActivity with inbox set to yes,
                                            // while the fixed menu opens Parent_Notifications.
                                            if (moduleMap.get(idArray[position]).getTitle().equals("NOTIFICATIONS")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, InboxNotificationsActivity.class).putExtra("inbox", "yes");
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("SHOWCASE")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, ShowCase_updated.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("TIME TABLE")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Timetable.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("EXAM TIMETABLE")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Examtimetable.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("SUPPORT")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, PSupport_ViewOpenTickets.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("ONLINE ASSESMENTS")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    startActivity(new Intent(GridActivity.this, SubjectsListActivity.class));
                                                } else {
                                                    loadFeeDue("2");
                                                }

                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("PROFILE")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Myprofile.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("CALENDAR")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Callendar_updated.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("ATTENDANCE")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Attendance.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("SETTINGS")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Parent_Settings.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("TRANSPORT")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    // TRANSPORT makes a network call before any screen
                                                    // opens, so connectivity is checked here and a toast
                                                    // replaces the request when offline.
                                                    if (new com.pridevio.velocity.ConnectivityChecker(GridActivity.this).isConnected()) {
                                                        checkTransport(schoolId, studentId);
                                                    } else {
                                                        Toast.makeText(GridActivity.this, "Please Turnon Internet",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("FEES")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Fees_Act.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("PROGRESS REPORT")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, ProgressnewActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("SOCIAL MEDIA")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Connect_page.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("APPOINTMENTS")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    startActivity(new Intent(GridActivity.this, AppointmentActivity.class));
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            // CHAT SUPPORT opens an external URL from the server
                                            // rather than an activity of this app.
                                            if (moduleMap.get(idArray[position]).getTitle().equals("CHAT SUPPORT")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    openChatSupport(schoolId);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("PRODUCTS")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    startActivity(new Intent(GridActivity.this, CategoriesPage.class));
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("MENU")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, Menu.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("CIRCULARS")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    Intent intent = new Intent(GridActivity.this, CircularsActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    loadFeeDue("2");
                                                }
                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("ONLINE CLASSES")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    startActivity(new Intent(GridActivity.this, OnlineActivity.class));
                                                } else {
                                                    loadFeeDue("2");
                                                }

                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("DIGITAL CONTENT")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    startActivity(new Intent(GridActivity.this, DigitalContentActivity.class));
                                                } else {
                                                    loadFeeDue("2");
                                                }

                                            }

                                            if (moduleMap.get(idArray[position]).getTitle().equals("ONLINE EXAMS")) {
                                                if (!restrictions.get(position).equals("yes")) {
                                                    startActivity(new Intent(getApplicationContext(), OnlineExamsActivity.class));
                                                } else {
                                                    loadFeeDue("2");
                                                }

                                            }


                                        }
                                    });

                                }
                            }
                        } else {
                            Toast.makeText(GridActivity.this, "" + status, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Opens this app's notification settings screen. From API 26 the package goes in the standard
     * app package extra; on API 21 to 25 the app_package and app_uid extras are used instead.
     * Request code 323 makes onActivityResult set sound_enabled to 1 when the user returns,
     * whatever they changed.
     */
    private void openNotificationSettings() {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsIntent.putExtra("app_package", getPackageName());
            settingsIntent.putExtra("app_uid", getApplicationInfo().uid);
        }
        startActivityForResult(settingsIntent, 323);

    }

    /**
     * On API 23 and above, opens the overlay permission screen for this package when the
     * permission is not granted yet. Request code 123 lets onActivityResult set overlay_enabled to
     * 1 only if the permission was granted. Below API 23 nothing happens.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 123);
            }
        }
    }

    /**
     * Order matters here: the layout is set before any view lookup, moduleMap and the database ids
     * are ready before any request that uses them, and checkAppUpdate runs last, whether or not
     * the device is online.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On devices whose manufacturer string matches the one checked here, a non-cancelable
        // dialog sends the user to notification settings until sound_enabled is 1.
        // onActivityResult writes that value once the settings screen returns.
        if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
            if (!preferences.getValue("sound_enabled").equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("Please Allow Sound Permissions");
                builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openNotificationSettings();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }

        // overlay_enabled is refreshed from the real permission state on every launch, so a
        // permission revoked in settings brings the prompt back.
        if (!canDrawOverlays()) {
            preferences.setValue("overlay_enabled", "0");
        } else {
            preferences.setValue("overlay_enabled", "1");
        }

        if (!preferences.getValue("overlay_enabled").equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Please Allow Display Popup Permissions");
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    requestOverlayPermission();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Pins the font scale to 1.0, so the system text size setting does not enlarge this
        // layout.
        setFontScale(getResources().getConfiguration(), 1.0f);
        // Must be assigned before the mobile check below and before every later read of user_data
        // and mer_txns.
        prefs = getSharedPreferences("Users", Context.MODE_PRIVATE);
        getSupportActionBar().hide();
        profileImage = (ImageView) findViewById(R.id.circularImageView);
        // An empty stored mobile number marks a normal login. The picker's ADD entry uses this
        // flag to choose between ParentLogin and SiblingActivity.
        if (prefs.getString("mobile", "").equals("")) {
            prefs.edit().putString("isNormalLogin", "true").apply();
        } else {
            prefs.edit().putString("isNormalLogin", "false").apply();
        }

        requestStoragePermission();

        bannerPager = (ViewPager) findViewById(R.id.cvp);
        menuGrid = (ExpandableHeightGridView1) findViewById(R.id.gridview);
        menuGrid.setExpanded(true);
        schoolNameView = (TextView) findViewById(R.id.sc_name);
        studentNameView = (TextView) findViewById(R.id.std_name);
        bannerImages = new ArrayList<>();

        // Builds moduleMap from four parallel arrays by index, pairing moduleIds[i] with
        // menuTitles[i], menuIcons[i] and menuColors[i]. All four must keep the same order and
        // hold at least moduleIds.length entries. Otherwise a tile gets another module's title,
        // icon or colour, or the loop runs past the end of a shorter array.
        for (int i = 0; i < moduleIds.length; i++) {
            MenuTile tile = new MenuTile();
            tile.setIcon(menuIcons[i]);
            tile.setTitle(menuTitles[i]);
            tile.setColor(menuColors[i]);
            moduleMap.put(moduleIds[i], tile);
        }

        try {
            // From API 17 the databases folder is taken from the application data directory; older
            // versions go through the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17) {
                databasePath = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                databasePath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }

            databaseFile = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

            // Reads only the first row, which supplies rowId, schoolId and studentId. If the table
            // has no rows, getString throws, the catch skips the rest of this block, and the ids
            // stay empty, so later requests go out with empty ids.
            cursor = database.rawQuery("select id,school_name,school_id,student_name,student_id,gcm_id,uemail,upwd,utype,mute,ulogin,class_id,class_type from SchoolParent", null);
            cursor.moveToFirst();

            rowId = cursor.getString(cursor.getColumnIndex("id"));
            schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            // The header shows the app name, not school_name, until loadStudentData replaces it
            // with the school name from the server.
            schoolNameView.setText(getString(R.string.app_name));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentNameView.setText(cursor.getString(cursor.getColumnIndex("student_name")));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));

            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getPackageName().equals("com.pridevio.parent")) {
            checkAppDetails();
        }

        // mer_txns holds the list's toString form, for example [T1, T2]. Stripping the brackets
        // gives T1, T2, which is sent as transaction_ids.
        if (!prefs.getString("mer_txns", "").equals("")) {
            String transIds = prefs.getString("mer_txns", "");
            JSONObject transactionsRequest = new JSONObject();
            try {
                transactionsRequest.put("transaction_ids", transIds.replace("[", "").replace("]", ""));
                transactionsRequest.put("school_id", schoolId);
                transactionsRequest.put("student_id", studentId);

                loadTransactions(transactionsRequest);
                // pendingTxns is rebuilt from the same string split on ", ". loadTransactions
                // removes ids from it as the server reports them settled.
                pendingTxns = new ArrayList<>(Arrays.asList(transIds.replace("[", "").replace("]", "").split(", ")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // rootLayout is the sibling picker overlay. It starts hidden, and taps on dismissLayout or
        // on rootLayout itself hide it again.
        userList = (TwoWayView) findViewById(R.id.users_list);
        dismissLayout = (RelativeLayout) findViewById(R.id.Relativelayout);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        rootLayout.setVisibility(View.GONE);
        dismissLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rootLayout.setVisibility(View.GONE);
            }
        });

        // Shows the cached name and photo for the current student from user_data before the
        // network reply arrives, and profileUrl keeps the cached photo URL. A missing or invalid
        // user_data makes the JSONArray constructor throw, and the cached values are skipped.
        try {
            final JSONArray array = new JSONArray(prefs.getString("user_data", ""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj.getString("student_id").equals(studentId)) {

                    studentNameView.setText(obj.getString("student_name"));
                    Glide.with(GridActivity.this)
                            .load(obj.getString("student_profile"))
                            .dontAnimate()
                            .circleCrop()
                            .placeholder(R.drawable.duser)
                            .into(profileImage);

                    profileUrl = obj.getString("student_profile");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends the ids read from the database above. Its reply overwrites the cached header
        // values once it arrives.
        loadStudentData(schoolId, studentId);

        // Rebuilds the picker from user_data each time it opens. Positions in students match
        // indexes in the array because both follow the same order, and ADD is appended only after
        // them.
        profileImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.setVisibility(View.VISIBLE);
                try {
                    final JSONArray array = new JSONArray(prefs.getString("user_data", ""));
                    students.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        UserInfo userInfo = new UserInfo();
                        userInfo.setPhotoUrl(obj.getString("student_profile"));
                        userInfo.setName(obj.getString("student_name"));
                        students.add(userInfo);
                    }

                    // ADD is offered only while fewer than three accounts are listed. For example,
                    // two siblings give three entries, the last being ADD, while three siblings
                    // give no ADD.
                    if (students.size() < 3) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setPhotoUrl("add");
                        userInfo.setName("ADD");
                        students.add(userInfo);
                    }

                    userAdapter = new StudentListAdapter(GridActivity.this, R.layout.user_item, students, "");
                    userList.setAdapter(userAdapter);
                    userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Choosing a sibling copies that user_data entry into the SchoolParent
                            // row identified by rowId and clears gcm_id. It then starts a fresh
                            // GridActivity and finishes this one, so onCreate reads the new ids.
                            // loadStudents runs before and after the update, and each call appends
                            // all rows to students.
                            if (!students.get(position).getName().equals("ADD")) {
                                loadStudents();
                                ContentValues cv = new ContentValues();
                                try {
                                    cv.put("school_id", array.getJSONObject(position).getString("school_id"));
                                    cv.put("uemail", array.getJSONObject(position).getString("uemail"));
                                    cv.put("upwd", array.getJSONObject(position).getString("upwd"));
                                    cv.put("utype", array.getJSONObject(position).getString("utype"));
                                    cv.put("mute", array.getJSONObject(position).getString("mute"));
                                    cv.put("ulogin", array.getJSONObject(position).getString("ulogin"));
                                    cv.put("school_name", array.getJSONObject(position).getString("school_name"));
                                    cv.put("student_name", array.getJSONObject(position).getString("student_name"));
                                    cv.put("student_id", array.getJSONObject(position).getString("student_id"));
                                    cv.put("class_id", array.getJSONObject(position).getString("class_id"));
                                    cv.put("class_type", array.getJSONObject(position).getString("class_type"));
                                    cv.put("gcm_id", "");

                                    // The update reuses rowId from onCreate. If that read failed,
                                    // rowId is empty, and the selection becomes the text id= with
                                    // nothing after it.
                                    database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
                                    String selection = "id=" + rowId;
                                    database.update("SchoolParent", cv, selection,
                                            null);
                                    database.close();

                                    loadStudents();
                                    Intent intent = new Intent(GridActivity.this, GridActivity.class);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // For normal logins the add entry opens ParentLogin (in either
                                // package). Mobile logins go to SiblingActivity.
                                if (prefs.getString("isNormalLogin", "").equals("true")) {
                                    rootLayout.setVisibility(View.GONE);

                                    if (getPackageName().equals("com.pridevio.parent")) {
                                        startActivity(new Intent(GridActivity.this, ParentLogin.class).putExtra("home", "true"));
                                    } else {
                                        startActivity(new Intent(GridActivity.this, ParentLogin.class).putExtra("home", "true"));
                                    }
                                } else {
                                    startActivity(new Intent(GridActivity.this, SiblingActivity.class));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                rootLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootLayout.setVisibility(View.GONE);
                    }
                });
            }

        });

        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < menuIcons.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("imgnames", menuTitles[i]);
            hm.put("images", Integer.toString(menuIcons[i]));
            aList.add(hm);
        }

        // Without a connection the menu request is not sent. The dialog offers Wi-Fi settings, or
        // closes the whole task with finishAffinity.
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(GridActivity.this);
        if (connectivityChecker.isConnected()) {
            try {
                JSONObject menuRequest = new JSONObject();
                menuRequest.put("school_id", schoolId);
                menuRequest.put("student_id", studentId);
                // Sends the time stored by the previous loadMenu, which is empty on the first
                // launch.
                menuRequest.put("last_launch_time", prefs.getString("launchTime", ""));
                String url = preferences.getBaseUrl() + "get-school-menu.php";
                loadMenu(menuRequest, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(GridActivity.this);
            builder.setMessage("Do You want to Check?");
            builder.setTitle("No Internet Connection");
            builder.setPositiveButton(
                    "Yes",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, int which) {
                    finishAffinity();
                }
            });
            builder.show();
        }

        checkAppUpdate();
    }

    /**
     * Fetches school details. When the response key named by R.string.resp equals 1, it handles
     * the update prompt first and then builds the banner slider. A prompt appears when
     * app_update_status is Yes and the installed versionCode, as text, differs from app_version.
     * Force mode hides the close button and the dialog cannot be cancelled; the other mode can be
     * closed.
     */
    public void checkAppUpdate() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("school_id", schoolId);
            String url = preferences.getBaseUrl() + ApiUrls.schoolDetails;
            Log.e("url", url);
            Log.e("sending", postData.toString());
            new com.pridevio.velocity.network.JsonPostTask(GridActivity.this, postData, url, new com.pridevio.velocity.callback.ResponseListener() {

                @Override
                public void onResponse(String responseString) {
                    try {
                        if (responseString == null || TextUtils.isEmpty(responseString)) {
                            Toast.makeText(GridActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("school_details", responseString);
                            try {
                                JSONObject json = new JSONObject(responseString);
                                if (json.getString(getString(R.string.resp)).equals("1")) {
                                    JSONObject schoolObj = json.getJSONObject("schoolDetails");
                                    if (!getPackageName().equals("com.pridevio,parent")) {
                                        if (json.getJSONObject("schoolDetails").has("app_update_status")) {
                                            String status = json.getJSONObject("schoolDetails").getString("app_update_status");
                                            // Once app_update_status exists,
                                            // app_force_update_status is read with getString, so
                                            // its absence throws. Both steps share one try, so the
                                            // catch then skips the banner setup too.
                                            String forceUpdate = json.getJSONObject("schoolDetails").getString("app_force_update_status");
                                            if (status.equals("Yes")) {
                                                if (forceUpdate.equals("Yes")) {
                                                    if (json.getJSONObject("schoolDetails").has("app_version")) {
                                                        // Any difference in the text triggers the prompt,
                                                        // whether app_version is higher or lower. For
                                                        // example, an installed 12 against a server 11 still
                                                        // shows it.
                                                        String versionCode = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                                        if (!versionCode.equals(json.getJSONObject("schoolDetails").getString("app_version"))) {
                                                            final Dialog alert = new Dialog(GridActivity.this);
                                                            alert.setCancelable(false);
                                                            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            alert.getWindow().setGravity(Gravity.CENTER);
                                                            alert.setContentView(R.layout.ocnfrm_pop);
                                                            Button btnOk = (Button) alert.findViewById(R.id.ocp_button);
                                                            Button btnCancel = (Button) alert.findViewById(R.id.ignore);
                                                            // Force mode hides the second button and the dialog
                                                            // cannot be cancelled, so Download is the only way
                                                            // forward.
                                                            btnCancel.setVisibility(View.GONE);
                                                            btnOk.setText("Download");
                                                            TextView messageView = (TextView) alert.findViewById(R.id.ocp_tv2);
                                                            messageView.setText("You have an app Update please download the latest version from Playstore");
                                                            btnOk.setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    String appPackageName = getPackageName();
                                                                    try {
                                                                        // The market scheme opens the store app. When no app
                                                                        // handles it, the https store page opens in a
                                                                        // browser instead.
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                                    } catch (ActivityNotFoundException anfe) {
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                                    }
                                                                }
                                                            });
                                                            alert.show();
                                                        }
                                                    }
                                                } else if (forceUpdate.equals("No")) {
                                                    if (json.getJSONObject("schoolDetails").has("app_version")) {
                                                        String versionCode = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                                        if (!versionCode.equals(json.getJSONObject("schoolDetails").getString("app_version"))) {
                                                            final Dialog mDialog = new Dialog(GridActivity.this);
                                                            mDialog.setCancelable(false);
                                                            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            mDialog.getWindow().setGravity(Gravity.CENTER);
                                                            mDialog.setContentView(R.layout.ocnfrm_pop);
                                                            Button btnOk = (Button) mDialog.findViewById(R.id.ocp_button);
                                                            Button btnCancel = (Button) mDialog.findViewById(R.id.ignore);
                                                            btnOk.setText("Download");
                                                            TextView messageView = (TextView) mDialog.findViewById(R.id.ocp_tv2);
                                                            messageView.setText("You have an app Update please download the latest version from Playstore");
                                                            // In the optional mode the second button closes the
                                                            // dialog and the screen stays usable.
                                                            btnCancel.setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    mDialog.dismiss();
                                                                }
                                                            });

                                                            btnOk.setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    String appPackageName = getPackageName();
                                                                    try {
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                                    } catch (ActivityNotFoundException anfe) {
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                                    }
                                                                }
                                                            });
                                                            mDialog.show();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // banner_images is a comma-separated list of names, each
                                    // prefixed with image_url: a.jpg,b.jpg becomes two URLs. When
                                    // banner_images is null, the images array supplies full
                                    // entries instead.
                                    if (!schoolObj.isNull("banner_images")) {
                                        for (int j = 0; j < schoolObj.getString("banner_images").split(",").length; j++) {
                                            bannerImages.add(json.getString("image_url") + schoolObj.getString("banner_images").split(",")[j]);
                                        }

                                    } else {
                                        JSONArray array = json.getJSONArray("images");
                                        if (array.length() == 0) {
                                            // An empty images array still adds one fixed entry, so
                                            // the pager has a single page and the slide runnable
                                            // cycles over a count of 1.
                                            bannerImages.add("asdfgg");
                                        } else {
                                            try {
                                                for (int i = 0; i < array.length(); i++) {
                                                    bannerImages.add(array.get(i).toString());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                    bannerAdapter = new com.pridevio.velocity.adapters.ImagePagerAdapter(GridActivity.this, bannerImages);
                                    bannerPager.setAdapter(bannerAdapter);
                                    // The Handler binds to the looper of the thread that creates
                                    // it. The timer thread only posts slideRunnable to it, so
                                    // pager changes run on that looper and not on the timer
                                    // thread.
                                    final Handler handler = new Handler();
                                    // Advances the banner pager, wrapping back to the first page
                                    final Runnable slideRunnable = new Runnable() {
                                        public void run() {
                                            // Example with three banners: ticks select pages 0, 1
                                            // and 2, then bannerPosition reaches 3, resets to 0,
                                            // and the cycle restarts. The first tick selects page
                                            // 0, which is already showing.
                                            if (bannerPosition == bannerAdapter.getCount()) {
                                                bannerPosition = 0;
                                            }
                                            bannerPager.setCurrentItem(bannerPosition++, true);
                                        }
                                    };
                                    // The first step comes after bannerInitialDelay, then one
                                    // every bannerPeriod. onDestroy cancels the timer.
                                    bannerTimer = new Timer();
                                    bannerTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            handler.post(slideRunnable);
                                        }
                                    }, bannerInitialDelay, bannerPeriod);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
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
     * Fixed menu used when the server sends no usable modules. Tap positions follow the order of
     * menuTitles, and badge counts come from menuCounts.
     */
    public void setupGridMenu() {
        MenuAdapter mAdapter = new MenuAdapter(GridActivity.this, menuTitles, R.layout.gridview_layout, menuIcons, menuColors, menuCounts);
        menuGrid.setAdapter(mAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions 0 to 22 follow menuTitles order, so reordering the arrays requires
                // reordering these branches. No restriction checks apply in this menu; TRANSPORT
                // still checks connectivity first.
                if (position == 0) {
                    Intent intent = new Intent(GridActivity.this, HomeWorkTabsActivity.class);
                    startActivity(intent);
                }

                if (position == 1) {
                    Intent intent = new Intent(GridActivity.this, Parent_Notifications.class);
                    startActivity(intent);
                }

                if (position == 2) {
                    Intent intent = new Intent(GridActivity.this, ShowCase_updated.class);
                    startActivity(intent);
                }

                if (position == 3) {
                    Intent intent = new Intent(GridActivity.this, Timetable.class);
                    startActivity(intent);
                }

                if (position == 4) {
                    Intent intent = new Intent(GridActivity.this, Examtimetable.class);
                    startActivity(intent);
                }

                if (position == 5) {
                    Intent intent = new Intent(GridActivity.this, Myprofile.class);
                    startActivity(intent);
                }

                if (position == 6) {
                    Intent intent = new Intent(GridActivity.this, Callendar_updated.class);
                    startActivity(intent);
                }

                if (position == 7) {
                    Intent intent = new Intent(GridActivity.this, Attendance.class);
                    startActivity(intent);
                }

                if (position == 8) {
                    Intent intent = new Intent(GridActivity.this, Parent_Settings.class);
                    startActivity(intent);
                }

                if (position == 9) {
                    if (new com.pridevio.velocity.ConnectivityChecker(GridActivity.this).isConnected()) {
                        checkTransport(schoolId, studentId);
                    } else {
                        Toast.makeText(GridActivity.this, "Please Turnon Internet",
                                Toast.LENGTH_LONG).show();
                    }
                }

                if (position == 10) {
                    Intent intent = new Intent(GridActivity.this, Fees_Act.class);
                    startActivity(intent);
                }

                if (position == 11) {
                    Intent intent = new Intent(GridActivity.this, ProgressnewActivity.class);
                    startActivity(intent);
                }

                // The tiles from MENU on open the screens their modules open.
                if (position == 12) {
                    startActivity(new Intent(GridActivity.this, Menu.class));
                }

                if (position == 13) {
                    startActivity(new Intent(GridActivity.this, CircularsActivity.class));
                }

                if (position == 14) {
                    startActivity(new Intent(GridActivity.this, PSupport_ViewOpenTickets.class));
                }

                if (position == 15) {
                    startActivity(new Intent(GridActivity.this, OnlineActivity.class));
                }

                if (position == 16) {
                    startActivity(new Intent(GridActivity.this, DigitalContentActivity.class));
                }

                if (position == 17) {
                    startActivity(new Intent(GridActivity.this, SubjectsListActivity.class));
                }

                if (position == 18) {
                    startActivity(new Intent(getApplicationContext(), OnlineExamsActivity.class));
                }

                if (position == 19) {
                    startActivity(new Intent(GridActivity.this, Connect_page.class));
                }

                if (position == 20) {
                    startActivity(new Intent(GridActivity.this, CategoriesPage.class));
                }

                if (position == 21) {
                    openChatSupport(schoolId);
                }

                if (position == 22) {
                    startActivity(new Intent(GridActivity.this, AppointmentActivity.class));
                }
            }
        });

    }

    /**
     * Tells the server to log this account out. Only a success reply wipes local state: the Users
     * preferences, all notifications and every SchoolParent row, after which SplashActivity starts
     * in a cleared task. Any other status is shown as a toast, and nothing is cleared.
     * loadStudentData calls this when it gets status 9.
     */
    public void logout(final String schoolId, final String studentId) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("school_id", schoolId);
            postData.put("student_id", studentId);
            postData.put("gcm_id", preferences.getGcmId());
            String url = preferences.getBaseUrl() + ApiUrls.parentLogout;
            Log.e("url", url);
            Log.e("sending", postData.toString());
            new com.pridevio.velocity.network.JsonPostTask(GridActivity.this, postData, url, new com.pridevio.velocity.callback.ResponseListener() {
                @Override
                public void onResponse(String responseString) {
                    Log.e("logout_response", responseString);
                    try {
                        String account = new JSONObject(responseString).getString("status");
                        if (account.equals("success")) {
                            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
                            ContentValues cv = new ContentValues();
                            // This local shadows the inherited preferences helper inside this
                            // block. It refers to the Users store, the same one that prefs holds.
                            SharedPreferences preferences = getSharedPreferences("Users", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.apply();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();

                            cv.put("ulogin", "0");
                            // Deletes every row, not just the current student, so all sibling
                            // accounts stored in the table are signed out together.
                            database.execSQL("delete from SchoolParent");
                            database.close();
                            Toast.makeText(getApplicationContext(), "You are not Authorised to Use the App / Please Contact Admin", Toast.LENGTH_SHORT).show();
                            finish();
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // task, so Back cannot return to this screen after logout.
                            startActivity(new Intent(GridActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "" + account, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides fontScale on the given configuration and sets scaledDensity to density times that
     * scale. With userSize 1.0 and density 2.0, scaledDensity becomes 2.0 whatever the system text
     * size is, so sp sizes render like dp.
     */
    public void setFontScale(Configuration configuration, float userSize) {
        configuration.fontScale = userSize;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Below API 23 overlays need no runtime grant, so the result is true. From API 23 on, the
     * system setting decides.
     */
    public boolean canDrawOverlays() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Settings.canDrawOverlays(this))
            return true;
        else
            return false;
    }

    /**
     * Reads every SchoolParent row into a UserInfo with school name, school id, student id and
     * student name. Each row is appended both to the returned list and to the students field. The
     * do-while reads the first row before testing, so the table must hold at least one row.
     */
    public List<UserInfo> loadStudents() {
        if (Build.VERSION.SDK_INT >= 17) {
            databasePath = this.getApplicationInfo().dataDir + "/databases/";
        } else {
            databasePath = this.getFilesDir().getParentFile().getPath() + "/databases/";
        }

        databaseFile = databasePath + databaseName;
        database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

        // The table name equals databaseName, so renaming one of them breaks this query.
        final Cursor cursor = database.rawQuery("SELECT * FROM " + databaseName, null);
        List<UserInfo> students = new ArrayList<>();

        cursor.moveToFirst();
        do {
            UserInfo info = new UserInfo();
            info.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
            info.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
            info.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
            info.setName(cursor.getString(cursor.getColumnIndex("student_name")));
            this.students.add(info);
            students.add(info);
        } while (cursor.moveToNext());

        cursor.close();
        database.close();

        Log.e("student_datas", "" + this.students.size());

        return students;
    }

    /**
     * Request 123 comes from requestOverlayPermission and stores overlay_enabled as 1 only if the
     * permission is now granted. Request 323 comes from openNotificationSettings and stores
     * sound_enabled as 1 unconditionally, which stops the onCreate prompt from returning. Only the
     * 123 path calls the API 23 overlay check.
     */
    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (!Settings.canDrawOverlays(this)) {
                return;
            } else {
                preferences.setValue("overlay_enabled", "1");
            }
        } else if (requestCode == 323) {
            preferences.setValue("sound_enabled", "1");
        }
    }

    /**
     * Back sends the user to the launcher and finishes this screen, instead of returning to
     * whatever screen opened it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        // Applies the right-slide animation pair to the transition that brought this screen
        // forward.
        super.onResume();
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
    }

    @Override
    protected void onPause() {
        // Applies the left-slide animation pair to the transition that moves away from this
        // screen.
        super.onPause();
        overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
    }

    @Override
    protected void onDestroy() {
        // Stops the banner timer so it no longer posts slides for a destroyed pager. The timer is
        // null when checkAppUpdate never got a valid response.
        super.onDestroy();
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }

    }

}
