/*
 * Shows a student's assignments grouped by date in an expandable list. onCreateView first reads
 * the school id, student id, class details and stored login from the first row of the local
 * SchoolParent SQLite table. Only after that does it call loadAssignments, which needs those
 * fields to build its URL, and it calls it only when the network is connected and the school and
 * student ids are non-empty. The response is parsed into Section objects keyed by date and handed
 * to a HomeworkListAdapter. A non-success status swaps the list for a no-data layout. The home and
 * reply buttons start GridActivity and HwReplyTabAct.
 */
package com.pridevio.velocity.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.HomeWorkReply.HwReplyTabAct;
import com.pridevio.velocity.R;
import com.pridevio.velocity.adapters.HomeworkListAdapter;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.model.HomeworkItem;
import com.pridevio.velocity.model.ItemDetail;
import com.pridevio.velocity.model.Section;
import com.pridevio.velocity.network.JsonPostTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkFragment extends Fragment
{
	ExpandableListView expandableList;

	Button homeButton, replyButton,replyHwButton;
	TextView noDataView, notifyView;
	LinearLayout listLayout;
	ConstraintLayout noDataLayout;
	ArrayList<HomeworkItem> homeworkItems;

	ArrayList<String> dateStrings = new ArrayList<String>();

	ConnectivityChecker networkChecker;
	Boolean internetAvailable=false;
	ServerConfig serverConfig;
	String schoolId="",classId="",studentId="",classType="";
	String userEmail="",userPassword="";

	/**
	 * Static, so it is shared by every instance, and it is rewritten on each onCreateView before
	 * the path is built from it.
	 */
	private static String databaseDir = "";
	private static String databaseName = "SchoolParent";
	SQLiteDatabase database;
	String databasePath;

	String[] colors = {"#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#ffc107", "#03a9f4", "#39b885", "#4caf50", "#c2185b", "#03a9f4", "#673ab7",
			"#00bcd4", "#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#ffc107", "#03a9f4", "#39b885", "#4caf50", "#c2185b", "#03a9f4", "#673ab7",
			"#00bcd4"};

	String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Runs in parallel with dateKeys: the section at index i holds the assignments whose raw date
	 * string is dateKeys entry i.
	 */
	ArrayList<Section> assignmentGroups = new ArrayList<>();
	ArrayList<String> dateKeys = new ArrayList<>();

	/**
	 * Sends an empty JSON body and passes the school id and login in the query string, so
	 * schoolId, userEmail and userPassword must already be loaded.
	 */
	public void loadAssignments() {
		try {
			JSONObject requestJson=new JSONObject();
			final String url=serverConfig.getBaseUrl()+"assignments_listview.php?school_id="+ schoolId +"&reg_id="+userEmail+"&password="+userPassword;

			JsonPostTask task = new JsonPostTask(getActivity(), requestJson, url, new ResponseListener() {
				@Override
				public void onResponse(String response) {
					// the password query parameter is left out of the log
					Log.e("Url",url.substring(0, url.indexOf("&password=")));
					try {
						// A null or empty response is treated as the server being unreachable and
						// only shows a toast, leaving the current list as it is.
						if (response != null && !TextUtils.isEmpty(response)) {
							Log.e("AssignmentResponse",response);

							try {
								JSONObject responseJson = new JSONObject(response);
								// The name of the status key comes from a string resource, and
								// only the exact value "success" builds the list.
								String status = responseJson.getString(getString(R.string.resp));
								ArrayList<ItemDetail> child = new ArrayList<ItemDetail>();
								if (status.equals("success")) {
									JSONArray dataArray = responseJson.getJSONArray("assignments");
									// The three lists are cleared before rebuilding, so a repeated
									// load does not stack duplicate groups on the old ones.
									homeworkItems.clear();
									assignmentGroups.clear();
									dateKeys.clear();

									SimpleDateFormat serverDateFormat,displayDateFormat;
									// Dates arrive as year-month-day and the headers show
									// day/month/year. These formats are not thread-safe, so they
									// are created here, per response.
									serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
									displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");

									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject data = dataArray.getJSONObject(i);
										ArrayList<ItemDetail> nestedlist;
										Section section;
										ItemDetail itemDetail;
										// The first time a date appears, a new section is created.
										// Later rows with that date are appended to the existing
										// one. For raw dates A, B, A this gives dateKeys [A, B]
										// and two sections, the first holding two items. Groups
										// keep the order in which dates first appear, with no
										// sorting.
										if(!dateKeys.contains(data.getString("date"))) {
											nestedlist = new ArrayList<>();
											section = new Section();
											// A date the parser cannot read throws, and the catch
											// below then drops the whole response without setting
											// any adapter.
											section.setHeading(displayDateFormat.format(serverDateFormat.parse(data.getString("date"))));

											dateKeys.add(data.getString("date"));
											itemDetail = new ItemDetail();
											itemDetail.setSubject(data.getString("subject_name"));
											itemDetail.setFirstNote(data.getString("assignment_title"));
											itemDetail.setSecondNote("");
											itemDetail.setFileFlag("2");
											// The link uses only the first of the comma-separated
											// file names, while the file name keeps the full list.
											// For "a.jpg,b.jpg" the URL ends in a.jpg and the name
											// stays "a.jpg,b.jpg".
											itemDetail.setFileUrl(responseJson.getString("imageUri") + data.getString("assignment").split(",")[0]);
											itemDetail.setFileName(data.getString("assignment"));
											nestedlist.add(itemDetail);
											section.setItems(nestedlist);
											assignmentGroups.add(section);
										}else{
											itemDetail = new ItemDetail();
											itemDetail.setSubject(data.getString("subject_name"));
											itemDetail.setFirstNote(data.getString("assignment_title"));
											itemDetail.setFileFlag("2");
											itemDetail.setSecondNote("");
											itemDetail.setFileUrl(responseJson.getString("imageUri") + data.getString("assignment").split(",")[0]);
											itemDetail.setFileName(data.getString("assignment"));
											// dateKeys.indexOf finds the matching section because
											// both lists were appended to together in the branch
											// above.
											assignmentGroups.get(dateKeys.indexOf(data.getString("date"))).getItems().add(itemDetail);
										}
									}

									// A new adapter is set on each successful load, which replaces
									// whatever the list showed before.
									HomeworkListAdapter expandableListAdapter = new HomeworkListAdapter(getActivity(),assignmentGroups);
									expandableList.setAdapter(expandableListAdapter);
								} else {
									// Any status other than success hides the list and shows the
									// no-data message.
									noDataLayout.setVisibility(View.VISIBLE);
									listLayout.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Starts the request. The listener above runs only once a response arrives, not before
			// this method returns.
			task.execute();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.p_homework, container, false);
		expandableList = (ExpandableListView) rootView.findViewById(R.id.list);
		// Created here because loadAssignments clears this list, so it must exist before any load.
		homeworkItems = new ArrayList<HomeworkItem>();
		replyButton=(Button)rootView.findViewById(R.id.btnReplyHw);
		noDataView = (TextView) rootView.findViewById(R.id.tvnoData);
		homeButton = (Button) rootView.findViewById(R.id.btnHome);
		notifyView = (TextView) rootView.findViewById(R.id.tv_notifiy);
		listLayout = (LinearLayout) rootView.findViewById(R.id.linerLay2);
		replyHwButton = (Button) rootView.findViewById(R.id.ReplyHw);
		serverConfig=new ServerConfig(getActivity());
		// This button and replyButton both open HwReplyTabAct.
		replyHwButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HwReplyTabAct.class);
				startActivity(intent);
			}
		});

		noDataLayout = (ConstraintLayout) rootView.findViewById(R.id.rllay);

		notifyView.setText("We will notify you once there is any update on Assignments");
		noDataView.setText("Assignments Not Available");

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),GridActivity.class);
				startActivity(intent);
			}
		});
		replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HwReplyTabAct.class);
				startActivity(intent);
			}
		});
		try {
			// Both branches resolve to the app's data directory; API 17 and above read it from
			// ApplicationInfo, older versions from the parent of the files directory.
			if (android.os.Build.VERSION.SDK_INT >= 17) {
				databaseDir = getActivity().getApplicationInfo().dataDir + "/databases/";
			} else {
				databaseDir = getActivity().getFilesDir().getParentFile().getPath()+ "/databases/";
			}
			databasePath = databaseDir + databaseName;
			database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

			// Only the first row is read. If the table is empty, getString throws and the catch
			// leaves every id as an empty string.
			Cursor resultSet = database.rawQuery("select school_name,school_id,class_id,class_type,student_id,uemail,upwd from SchoolParent", null);
			resultSet.moveToFirst();

			String schoolName = resultSet.getString(resultSet.getColumnIndex("school_name"));
			schoolId = resultSet.getString(resultSet.getColumnIndex("school_id"));
			studentId = resultSet.getString(resultSet.getColumnIndex("student_id"));
			classType = resultSet.getString(resultSet.getColumnIndex("class_type"));
			userEmail=resultSet.getString(resultSet.getColumnIndex("uemail"));
			userPassword=resultSet.getString(resultSet.getColumnIndex("upwd"));

			Log.e("Details",studentId);
			classId = resultSet.getString(resultSet.getColumnIndex("class_id"));
			// The cursor and the database are closed right away because the values have already
			// been copied into fields.
			resultSet.close();
			database.close();
		}catch (Exception e) {
			e.printStackTrace();
		}

		networkChecker = new ConnectivityChecker(getActivity());
		internetAvailable = networkChecker.isConnected();
		if(internetAvailable) {
			// Empty ids, such as after a failed database read, skip the request, so the list
			// simply stays empty.
			if(schoolId.length()>0&&studentId.length()>0) {
				loadAssignments();
			}
		}else{
			Toast.makeText(getActivity(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
		}

		return rootView;
	}



}
