/*
 * Shows the student's sent notifications. onCreate sets up the action bar and views, then reads
 * school_id and student_id from the first row of the local SQLite table "SchoolParent".
 * loadSentItems posts them as JSON to the sent-notifications endpoint and handles the reply after
 * a delay set by a string resource. On success each entry becomes a NotificationItem of type 2 in
 * folder "sentbox" with no attachment or image, and a new NotificationAdapter is attached; a count
 * of "0" shows the no-data layout instead. initViews must run before loading, because the reply
 * handler toggles those views.
 */
package com.pridevio.velocity.NewNotifications;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentItemsActivity extends BaseActivity {
	LinearLayout shimmerFrame;
	RecyclerView recyclerView;
	RelativeLayout noDataLayout;
	Button homeButton;

	/**
	 * Passed to the adapter as its shown list, so the adapter and this activity share one list
	 * object.
	 */
	ArrayList<NotificationItem> items = new ArrayList<>();
	NotificationItem currentItem;
	LinearLayoutManager layoutManager;
	NotificationAdapter adapter;

	String databaseFilePath, schoolId, studentId;
	SQLiteDatabase database;
	/**
	 * databaseName names both the database file and the table queried in onCreate.
	 */
	private static String databasePath = "", databaseName = "SchoolParent";

	private void initViews() {
		shimmerFrame = (LinearLayout) findViewById(R.id.shimmerFrame);
		recyclerView = (RecyclerView) findViewById(R.id.rvSentBox);
		noDataLayout = (RelativeLayout) findViewById(R.id.laynoData);

		homeButton = (Button) findViewById(R.id.homebutton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void loadSentItems(String schoolid, String studentid) {
		try {
			// If schoolid or studentid is null, org.json's put removes that key, so the request
			// goes out without it.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("school_id", schoolid);
			jsonObject.put("student_id", studentid);
			String url = preferences.getBaseUrl() + ApiUrls.parentSentNotifications;
			LoadingJsonPostTask loadingJsonPostTask = new LoadingJsonPostTask(this, jsonObject, url, new ResultCallback() {
				@Override
				public void onResult(final String response) {
					// The reply is handled only after the loader_delay resource, parsed as
					// milliseconds; a non-numeric value makes Long.parseLong throw
					// NumberFormatException.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (response != null && !TextUtils.isEmpty(response)) {
									Log.e("SentResponse", response);
									try {
										JSONObject object = new JSONObject(response);

										// The status key comes from the R.string.resp resource;
										// any value other than "success" leaves the views as they
										// were, with the shimmer still showing.
										if (object.getString(getString(R.string.resp)).equals("success")) {
											// getString returns the value as text even when the
											// server sends a number, so a numeric 0 also matches
											// "0".
											if (object.getString("count").equals("0")) {
												noDataLayout.setVisibility(View.VISIBLE);
												recyclerView.setVisibility(View.GONE);
												shimmerFrame.setVisibility(View.GONE);
											} else {
												noDataLayout.setVisibility(View.GONE);
												shimmerFrame.setVisibility(View.GONE);
												recyclerView.setVisibility(View.VISIBLE);

												// Each entry must have to_address, time, subject and
												// message_body, or getString throws JSONException
												// and parsing stops; entries read before that stay
												// in items, but no adapter is attached.
												JSONArray jsonArray = object.getJSONArray("notifications");
												items.clear();
												for (int i = 0; i < jsonArray.length(); i++) {
													JSONObject obj = jsonArray.getJSONObject(i);
													currentItem = new NotificationItem();
													String to = obj.getString("to_address");
													String time = obj.getString("time");
													String subj = obj.getString("subject");
													String body = obj.getString("message_body");
													currentItem.setAddress(to);
													currentItem.setTime(time);
													currentItem.setSubject(subj);
													currentItem.setBody(body);
													// Type 2 gives the normal text style, the empty
													// attachment hides the download icon, and folder
													// "sentbox" makes a tap send the row's own text
													// instead of an id.
													currentItem.setType(2);
													currentItem.setAttachmentUrl("");
													currentItem.setImageUrl("");
													currentItem.setFolder("sentbox");

													items.add(currentItem);
												}
											}
											// Reached on a count of "0" too, so the adapter is
											// then built over items as it stands.
											layoutManager = new LinearLayoutManager(SentItemsActivity.this, RecyclerView.VERTICAL, false);
											recyclerView.setLayoutManager(layoutManager);
											recyclerView.setHasFixedSize(true);
											// schoolId may be null if the database read failed;
											// the adapter compares schoolId only for "inbox" rows,
											// so "sentbox" rows never reach that comparison.
											adapter = new NotificationAdapter(SentItemsActivity.this, items, schoolId);
											recyclerView.setAdapter(adapter);
											adapter.setItems(items);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else {
									Toast.makeText(SentItemsActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, Long.parseLong(getString(R.string.loader_delay)));
				}
			});
			loadingJsonPostTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sent_items);

		ActionBar actionBar = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
		actionBar.setBackgroundDrawable(colorDrawable);
		actionBar.setTitle("Sent Items");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		actionBar.setDisplayShowTitleEnabled(true);

		actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
		actionBar.setDisplayHomeAsUpEnabled(true);

		initViews();

		// Only the first row is read. An empty table or a missing column throws inside this try,
		// which leaves schoolId and studentId null, and loading still goes ahead with them.
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				databasePath = this.getApplicationInfo().dataDir + "/databases/";
			} else {
				databasePath = this.getFilesDir().getParentFile().getPath() + "/databases/";
			}
			databaseFilePath = databasePath + databaseName;
			database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
			String query = "select school_name," + "school_id," + "student_id" + " from " + databaseName;
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			String school_name = cursor.getString(cursor.getColumnIndex("school_name"));
			schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
			studentId = cursor.getString(cursor.getColumnIndex("student_id"));

			cursor.close();
			database.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		loadSentItems(schoolId, studentId);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The up arrow acts like the back button, which closes this screen.
		if (menuItem.getItemId() == android.R.id.home)
			onBackPressed();

		return super.onOptionsItemSelected(menuItem);
	}
}
