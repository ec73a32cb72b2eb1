/*
 * Shows one notification, either fetched from the server by id or, for sent items, filled straight
 * from the intent extras without any request. onCreate reads the school id from the local
 * SchoolParent table before any loading, and the reply and mark-as-read requests both reuse it. A
 * successful fetch fills the sender, subject, message, date and avatar, shows a download button
 * when there is an attachment, and then marks the notification as read. The fetch also stores the
 * sender id, receiver id and subject, which the reply request sends back with the two ids swapped.
 * Downloaded files go to the external cache folder and are handed to an outside viewer app.
 */
package com.pridevio.velocity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.NewNotifications.InboxNotificationsActivity;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.network.JsonPostTask;
import com.pridevio.velocity.network.LoadingJsonPostTask;
import com.pridevio.velocity.views.CircularImageView;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Parent_NotificationView extends BaseActivity {

	/**
	 * Supplies the base URL for every request, and the stored notification id used when no fromAct
	 * extra is given.
	 */
	ServerConfig serverConfig;
	TextView dateText;
	TextView senderText;
	TextView subjectText;
	TextView messageText;
	TextView submitButton;
	CircularImageView profileImage;
	/**
	 * notificationId comes from the intent extra; schoolId is read from the local database in
	 * onCreate and sent by both markAsRead and the reply.
	 */
	String notificationId,schoolId;
	String databaseName;
	String databasePath;
	/**
	 * senderId, receiverId and subject are set only by a successful loadNotification; the reply
	 * request reads them.
	 */
	String databaseDir="",senderId,receiverId,subject;
	EditText replyEditText;
	CardView replyCard,shimmerCard;
	SQLiteDatabase database;
	LinearLayout contentLayout;
	Button downloadButton,replyButton;

	/**
	 * Posts the JSON to the given URL and reports only failures: a null or empty response asks the
	 * user to retry, and any status other than "success" is shown as a toast. Parse errors are
	 * only printed, and a success shows nothing. markAsRead is its only caller here.
	 */
	private void submitRequest(JSONObject jsonValues,String url){
		LoadingJsonPostTask loadingJsonPostTask = new LoadingJsonPostTask(Parent_NotificationView.this, jsonValues, url, new ResultCallback() {
			@Override
			public void onResult(String result) {

				if (result == null || result.equals("")) {
					Toast.makeText(Parent_NotificationView.this, "Please Retry", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject resultObject = new JSONObject(result);
						String status = resultObject.getString("status");

						if (status.equals("success")) {

						} else {
							// The raw status text is the toast message; for example, a status of
							// "failed" shows "failed".
							Toast.makeText(Parent_NotificationView.this, "" + status, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		loadingJsonPostTask.execute();


	}
	/**
	 * Waits the number of milliseconds held in the loader_delay string resource before posting,
	 * and the shimmer card stays on screen meanwhile. The parameter hides the field of the same
	 * name, so callers pass whichever id they resolved.
	 */
	private void loadNotification(final String notificationId){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject parentParams = new JSONObject();
					parentParams.put("notification_id", notificationId);


					// The dialog is created here but shown only when the download button is
					// tapped; the download callbacks dismiss it.
					final ProgressDialog pd = new ProgressDialog(Parent_NotificationView.this);
					LoadingJsonPostTask loadingJsonPostTask = new LoadingJsonPostTask(Parent_NotificationView.this, parentParams, serverConfig.getBaseUrl() + ApiUrls.notifications, new ResultCallback() {
						@Override
						public void onResult(String result) {
							Log.e("NotificationDetails",result);
                        // The shimmer is swapped for the content before the response is parsed, so
                        // a non-success status or malformed JSON still leaves the content area
                        // showing.
                        shimmerCard.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

							try {
								JSONObject resultObject = new JSONObject(result);
								String status = resultObject.getString("status");
								if (status.equals("success")) {
									JSONObject notificationDetails = resultObject.getJSONObject("notification");
									// fromHtml renders the bold label, and any HTML in the server
									// text is rendered as well.
									senderText.setText(Html.fromHtml("<b>From :</b> " + notificationDetails.getString("sender_name")));
									subjectText.setText(Html.fromHtml("<b>Subject :</b> " + notificationDetails.getString("subject")));
									messageText.setText(Html.fromHtml("<b>Description :</b> " + notificationDetails.getString("message_body")));
									// Runs after setText so that bare web addresses in the message
									// become tappable; onCreate already set the link colour to
									// blue.
									Linkify.addLinks(messageText, Linkify.WEB_URLS);
									// Kept for the reply, which sends receiver_id = this sender
									// and sender_id = this receiver.
									senderId=notificationDetails.getString("sender_id");
									receiverId=notificationDetails.getString("receiver_id");
									subject=notificationDetails.getString("subject");



										// The same formatter parses created_date and then, through
										// applyPattern, formats it again as a short month name and
										// day. If parsing fails, the date text keeps whatever it
										// showed before.
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
										String date  = notificationDetails.getString("created_date");
										Date ds;
										String dateNew;
										try {
											ds = sdf.parse(date);
											sdf.applyPattern("MMM dd ");
											dateNew = sdf.format(ds);
											dateText.setText(dateNew+" ");
										} catch (ParseException e) {
											e.printStackTrace();
										}

									// Plain string concatenation: images_path "p/" plus "a.png"
									// gives "p/a.png", so the path has to carry its own trailing
									// slash.
									String imageUrl = resultObject.getString("images_path") + notificationDetails.getString("sender_profile_pic");

									Glide.with(getApplicationContext())
											.asBitmap()
											.placeholder(R.drawable.duser)
											.load(imageUrl).circleCrop()
											.into(profileImage);


									Log.e("uploaded_file",resultObject.getString("images_path") + notificationDetails.getString("upload_file"));

									// Built the same way as the avatar URL, and final so the click
									// listener can capture it.
									final String fileUrl=resultObject.getString("images_path") + notificationDetails.getString("upload_file");

									// getString gives the text "null" for a JSON null, so both ""
									// and "null" count as no attachment and hide the button.
									if (!notificationDetails.getString("upload_file").equals("") && !notificationDetails.getString("upload_file").equals("null")){


										downloadButton.setVisibility(View.VISIBLE);

									}else {
										downloadButton.setVisibility(View.GONE);

									}

									// The listener is attached even when the button is hidden; it
									// is only reachable while the button is visible.
									downloadButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											pd.setMessage("Downloading...");

											pd.show();
											// PRDownloader is initialised again on every tap, with
											// its database option turned on, before the download
											// is queued.
											PRDownloaderConfig downloaderConfig = PRDownloaderConfig.newBuilder()
													.setDatabaseEnabled(true)
													.build();
											PRDownloader.initialize(getApplicationContext(), downloaderConfig);
											// Takes the text after the last '/', e.g.
											// "x/y/report.pdf" gives "report.pdf"; a URL with no
											// '/' gives the whole string.
											String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);

											//destination folder where your file will be saved
											String destinationDirPath = getApplicationContext().getExternalCacheDir()+ "/Pridevio/AssignmentFiles";
											// The last part of fileUrl is the child name. The
											// download only starts if that resolved path stays
											// inside the cache folder.
											// The dialog is dismissed first so it does not stay on
											// screen.
											if (!isInsideDirectory(new File(destinationDirPath), new File(destinationDirPath, fileName))) {
												pd.dismiss();
												Toast.makeText(getApplicationContext(), "Unable to download the file", Toast.LENGTH_SHORT).show();
												return;
											}
											// The start, pause, cancel and progress listeners do
											// nothing; only completion and error change the UI.
											PRDownloader.download(fileUrl, destinationDirPath, fileName).build()
													.setOnStartOrResumeListener(new OnStartOrResumeListener() {
														@Override
														public void onStartOrResume()
														{
														}
													})
													.setOnPauseListener(new OnPauseListener() {
														@Override
														public void onPause()
														{
														}
													})
													.setOnCancelListener(new OnCancelListener()
													{
														@Override
														public void onCancel()
														{
														}
													})
													.setOnProgressListener(new OnProgressListener() {
														@Override
														public void onProgress(final Progress downloadProgress)
														{
														}
													})
													.start(new OnDownloadListener() {
														@Override
														public void onDownloadComplete()
														{
															// Rebuilds the same folder and name that were passed
															// to the download, then closes the dialog and opens
															// the file.
															File file=new File(getApplicationContext().getExternalCacheDir()+ "/Pridevio/AssignmentFiles",fileName);
															pd.dismiss();
															openFile(file);
															Toast.makeText(getApplicationContext(), "File Downloaded to " + getApplicationContext().getExternalCacheDir()+ "/Pridevio/AssignmentFiles", Toast.LENGTH_SHORT).show();
														}
														@Override
														public void onError(Error error)
														{
															// Any download error closes the dialog and shows a
															// single generic message.
															pd.dismiss();
															Toast.makeText(getApplicationContext(), "Unable to download the file", Toast.LENGTH_SHORT).show();
														}
													});
										}
									});
									// Runs only on the success branch, after the download button
									// is wired, and uses the schoolId read in onCreate.
									markAsRead(notificationDetails.getString("id"), schoolId);
								} else {
									// Any non-success status is taken to mean the notification no
									// longer exists; the content stays empty.
									Toast.makeText(Parent_NotificationView.this, "Notification Deleted from Server", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
					loadingJsonPostTask.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},Long.parseLong(getString(R.string.loader_delay)));

	}

	/**
	 * Canonical paths resolve ".." and symlinks before the comparison. Requiring base plus a
	 * separator rejects the folder itself and siblings such as "AssignmentFiles2". For example,
	 * the name "../x" resolves outside the folder and returns false. Any IOException also gives
	 * false.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds a view intent for the file and starts whatever app handles its type; only the case
	 * where no app is found is caught.
	 */
	private void openFile(File file) {

		Uri uri;
		try {
			if (android.os.Build.VERSION.SDK_INT < 24) {
				uri = Uri.fromFile(file);
			}
			else {
				uri = FileProvider.getUriForFile(getApplicationContext(),getPackageName() + ".GenericFileProvider", file);
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Pick the MIME type from the file extension,
			// so Android knows what application to use to open the file
			if (file.toString().contains(".doc")
					|| file.toString().contains(".docx")) {
				// Word document
				intent.setDataAndType(uri, "application/msword");
			} else if (file.toString().contains(".pdf")) {
				// PDF file
				intent.setDataAndType(uri, "application/pdf");
			} else if (file.toString().contains(".ppt")
					|| file.toString().contains(".pptx")) {
				// Powerpoint file
				intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			} else if (file.toString().contains(".xls")
					|| file.toString().contains(".xlsx")) {
				// Excel file
				intent.setDataAndType(uri, "application/vnd.ms-excel");
			} else if (file.toString().contains(".zip")
					|| file.toString().contains(".rar")) {
				// ZIP or RAR archive
				intent.setDataAndType(uri, "application/zip");
			} else if (file.toString().contains(".rtf")) {
				// RTF file
				intent.setDataAndType(uri, "application/rtf");
			} else if (file.toString().contains(".wav")
					|| file.toString().contains(".mp3")) {
				// WAV audio file
				intent.setDataAndType(uri, "audio/x-wav");
			} else if (file.toString().contains(".gif")) {
				// GIF file
				intent.setDataAndType(uri, "image/gif");
			} else if (file.toString().contains(".jpg")
					|| file.toString().contains(".jpeg")
					|| file.toString().contains(".png")) {
				// JPG file
				intent.setDataAndType(uri, "image/jpeg");
			} else if (file.toString().contains(".txt")) {
				// Text file
				intent.setDataAndType(uri, "text/plain");
			} else if (file.toString().contains(".3gp")
					|| file.toString().contains(".mpg")
					|| file.toString().contains(".mpeg")
					|| file.toString().contains(".mpe")
					|| file.toString().contains(".mp4")
					|| file.toString().contains(".avi")) {
				// Video files
				intent.setDataAndType(uri, "video/*");
			} else {
				intent.setDataAndType(uri, "*/*");
			}

			// The read grant lets the receiving app open the content URI; NEW_TASK lets the start
			// work with the application-context URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					"No application found which can open the file", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends school_id and notification_id to the status-update endpoint through submitRequest. A
	 * JSONException is only printed, and the request is still sent.
	 */
	private void markAsRead(String id, String schoolID){
		JSONObject requestJSONObject = new JSONObject();
		try {
			requestJSONObject.put("school_id",schoolID);
			requestJSONObject.put("notification_id",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		submitRequest(requestJSONObject, serverConfig.getBaseUrl() + ApiUrls.updateNotificationStatus);
	}

	/**
	 * Order matters: views and the action bar are set up first, then schoolId is read
	 * synchronously from the database, and only then does the fromAct extra choose which content
	 * to show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notificationview);

		serverConfig = new ServerConfig(this);

		profileImage = (CircularImageView) findViewById(R.id.ciImageView);
		dateText = (TextView) findViewById(R.id.tvDate);

		shimmerCard = (CardView) findViewById(R.id.shimmerFrame);
		// Shows the shimmer placeholder until a fetch response arrives; the sent branch hides it
		// at once.
		shimmerCard.setVisibility(View.VISIBLE);
		contentLayout = (LinearLayout) findViewById(R.id.viewCard);
        senderText = (TextView) findViewById(R.id.tvViewfrom);
		subjectText = (TextView) findViewById(R.id.tvViewforsub);
		messageText = (TextView) findViewById(R.id.tvViewforMes);
		submitButton=(TextView) findViewById(R.id.btnsubmitView);
		replyEditText=(EditText) findViewById(R.id.reply_msg);
		replyCard=(CardView)findViewById(R.id.replyCard);
		// The reply field and its card stay hidden until the reply button is tapped.
		replyEditText.setVisibility(View.GONE);
		replyCard.setVisibility(View.GONE);
		downloadButton=(Button)findViewById(R.id.download_file);
		replyButton=(Button)findViewById(R.id.btnReply) ;

		// Reveals the reply field and card and relabels the submit button "Send Reply", so the
		// next submit tap sends without the extra "Reply" step.
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				replyButton.setVisibility(View.GONE);
				replyEditText.setVisibility(View.VISIBLE);
				submitButton.setText("Send Reply");
				replyCard.setVisibility(View.VISIBLE);
			}
		});

		messageText.setLinkTextColor(Color.BLUE);

		ConnectivityChecker connChecker = new ConnectivityChecker(getApplicationContext());

		boolean isConnected = connChecker.isConnected();


		ActionBar customBar = getSupportActionBar();
		customBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
		customBar.setTitle("View Notifications");
		customBar.setDisplayShowCustomEnabled(true);
		customBar.setDisplayShowHomeEnabled(true);
		customBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		customBar.setDisplayShowTitleEnabled(true);
		customBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
		customBar.setDisplayHomeAsUpEnabled(true);


		// Both branches give the app's "databases" folder: from API 17 via dataDir, and before
		// that via the parent of the files folder.
		if (Build.VERSION.SDK_INT >= 17) {
			databaseDir = getApplicationInfo().dataDir + "/databases/";
		} else {
			databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
		}
		databaseName = "SchoolParent";

		databasePath=databaseDir+databaseName;
		// Opens SchoolParent and reads school_id from the first row only; the cursor and the
		// database are closed straight after.
		database = SQLiteDatabase.openOrCreateDatabase(databasePath,null);
		Cursor cursor;
		cursor = database.rawQuery("select school_id from SchoolParent",null);
		cursor.moveToFirst();
		schoolId=cursor.getString(cursor.getColumnIndex("school_id"));
		cursor.close();
		database.close();



		Intent intent = getIntent();
		String fromActivity = intent.getStringExtra("fromAct");
		notificationId=intent.getStringExtra("notification_id");


		// With no fromAct extra, the id comes from the value stored in serverConfig under
		// "notification_id", not from the intent.
		if (fromActivity==null){
			contentLayout.setVisibility(View.GONE);
			String notificationId = serverConfig.getValue("notification_id");

			loadNotification(notificationId);


		} else {
			if (fromActivity.equals("inbox")) {
            contentLayout.setVisibility(View.GONE);
			// Inbox items use the notification_id extra and are fetched from the server.
			loadNotification(notificationId);
			} else if (fromActivity.equals("sent")) {
				// Sent items need no request: recipient, subject, body and time come from the
				// extras, and the reply and submit controls are hidden. Any other fromAct value
				// loads nothing.
				replyButton.setVisibility(View.GONE);
				shimmerCard.setVisibility(View.GONE);
				submitButton.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				String to = intent.getStringExtra("to");
				String subject = intent.getStringExtra("subject");
				String body = intent.getStringExtra("body");
				String time = intent.getStringExtra("time");
				dateText.setText(time);
				senderText.setText(Html.fromHtml("<b>To :</b> " + to));
				subjectText.setText(Html.fromHtml("<b>Subject :</b> " + subject));
				messageText.setText(Html.fromHtml("<b>Descripition :</b> " + body));
			}
		}



		// The button works as a two-state switch keyed on its exact label. "Reply" reveals the
		// field and changes the label to "Send Reply". "Send Reply" checks for input and posts the
		// reply.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (submitButton.getText().toString().equals("Reply")){

					replyEditText.setVisibility(View.VISIBLE);
					submitButton.setText("Send Reply");


				}else if (submitButton.getText().toString().equals("Send Reply")){

					// Empty input marks the field with an error, and nothing is sent.
					if (replyEditText.getText().toString().isEmpty()){

						replyEditText.setError("Cannot be Empty");

					}else {
						final ProgressDialog progressDialog = new ProgressDialog(Parent_NotificationView.this);
						progressDialog.setMessage("Sending Your Reply");
						progressDialog.show();

						JSONObject replyNotification = new JSONObject();
						try {
							// The reply goes back to the original sender
							replyNotification.put("receiver_id",senderId);
							replyNotification.put("school_id",schoolId);
							replyNotification.put("sender_id",receiverId);
							replyNotification.put("subject",subject);
							replyNotification.put("message_body",replyEditText.getText().toString().trim());

							Log.e("replySent",replyNotification.toString());
							// Posts to the base URL plus "replyNotification.php". On "success" it
							// shows a toast and opens the inbox list with the extra inbox=yes;
							// other statuses show nothing.
							JsonPostTask jsonPostTask = new JsonPostTask(Parent_NotificationView.this, replyNotification, serverConfig.getBaseUrl() + "replyNotification.php", new ResponseListener() {

								@Override
								public void onResponse(String result) {
									// Dismissed first, so a failed or unreadable reply does not
									// leave it up.
									progressDialog.dismiss();
									try {
										JSONObject jsonObject = new JSONObject(result);
										Log.e("replySent",jsonObject.toString());
										String status = jsonObject.getString("status");
										if (status.equals("success")) {
											Toast.makeText(getApplicationContext(), "Reply Sent Successfully", Toast.LENGTH_SHORT).show();
											startActivity(new Intent(getApplicationContext(), InboxNotificationsActivity.class).putExtra("inbox", "yes"));

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							jsonPostTask.execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}



					}
				}

			}
		});


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts like back; super is still called afterwards.
		if (item.getItemId() == android.R.id.home ) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
