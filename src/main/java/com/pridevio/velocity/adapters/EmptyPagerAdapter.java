/*
 * Supplies two list pages, inbox and sent notifications, each a fragment that reloads its rows
 * from the server every time it resumes. getItem passes the folder name in the page's arguments.
 * onCreateView builds a bare vertical RecyclerView and reads the school and student ids from the
 * local SchoolParent table. onResume posts those ids to the inbox or sent endpoint, turns each
 * returned row into a NotificationItem, and installs a new NotificationAdapter over the rebuilt
 * list.
 */
package com.pridevio.velocity.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.NewNotifications.NotificationAdapter;
import com.pridevio.velocity.NewNotifications.NotificationItem;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages under Parent_Notifications' INBOX and SENT tabs: the notifications received and the
 * ones sent, as InboxNotificationsActivity and SentItemsActivity list them.
 */
public class EmptyPagerAdapter extends FragmentPagerAdapter {

    public EmptyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        ListPage page = new ListPage();
        Bundle args = new Bundle();
        // Position 0 is "inbox" and any other position is "sentbox". onResume picks the endpoint
        // and the row format from this value.
        args.putString("folder", position == 0 ? "inbox" : "sentbox");
        page.setArguments(args);
        return page;
    }

    /** One list, fetched again each time the page resumes (so a message just composed shows). */
    public static class ListPage extends Fragment {
        RecyclerView list;
        ArrayList<NotificationItem> items = new ArrayList<>();
        /**
         * Set in onCreateView, which runs before onResume. If the database read failed they stay
         * null, and JSONObject.put then leaves those keys out of the request.
         */
        String schoolId, studentId;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            list = new RecyclerView(inflater.getContext());
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false));
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(inflater.getContext().getApplicationInfo().dataDir + "/databases/SchoolParent", null);
                Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null);
                // Only the first row is used, and the database is closed after reading.
                cursor.moveToFirst();
                schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
                studentId = cursor.getString(cursor.getColumnIndex("student_id"));
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public void onResume() {
            super.onResume();
            final String folder = getArguments().getString("folder");
            // Any folder other than "inbox" is handled as sent items.
            final boolean inbox = folder.equals("inbox");
            JSONObject data = new JSONObject();
            try {
                data.put("school_id", schoolId);
                data.put("student_id", studentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request goes out even if building data failed; in that case it lacks the keys
            // that were not yet put.
            String url = new ServerConfig(list.getContext()).getBaseUrl()
                    + (inbox ? ApiUrls.parentNotifications : ApiUrls.parentSentNotifications);
            new LoadingJsonPostTask(list.getContext(), data, url, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject answer = new JSONObject(result);
                        if (!answer.getString(list.getContext().getString(R.string.resp)).equals("success")) {
                            // A non-success answer leaves the list unchanged, so an earlier load
                            // stays on screen.
                            return;
                        }
                        String path = answer.getString("images_path");
                        JSONArray rows = answer.getJSONArray("notifications");
                        // Cleared before refilling, so each resume replaces the rows instead of
                        // appending to them.
                        items.clear();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            NotificationItem item = new NotificationItem();
                            item.setFolder(folder);
                            item.setTime(row.getString("time"));
                            item.setSubject(row.getString("subject"));
                            item.setBody(row.getString("message_body"));
                            if (inbox) {
                                item.setAddress(row.getString("first_name"));
                                item.setType(row.getInt("status"));
                                item.setSenderId(row.getString("sender_id"));
                                // setSender receives receiver_id, while sender_id goes to
                                // setSenderId.
                                item.setSender(row.getString("receiver_id"));
                                item.setNotificationId(row.getString("id"));
                                String file = row.getString("upload_file");
                                // Only the first name in a comma-separated upload_file is kept:
                                // "a.pdf,b.jpg" with images_path "p" gives "p/a.pdf". An empty
                                // value gives no attachment.
                                item.setAttachmentUrl(file.equals("") ? "" : path + "/" + file.split(",")[0]);
                                String picture = row.getString("sender_profile_pic");
                                // A picture of "" or of the text "null" yields an empty URL.
                                item.setImageUrl(picture.equals("") || picture.equals("null") ? "" : path + "/" + picture);
                            } else {
                                item.setAddress(row.getString("to_address"));
                                // Sent rows always use type 2 and carry no attachment or picture.
                                item.setType(2);
                                item.setAttachmentUrl("");
                                item.setImageUrl("");
                            }
                            items.add(item);
                        }
                        // A new adapter is made on each load. items is the same list the fragment
                        // clears and refills on the next resume.
                        NotificationAdapter adapter = new NotificationAdapter(list.getContext(), items, schoolId);
                        list.setAdapter(adapter);
                        adapter.setItems(items);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        }
    }
}
