/*
 * Lists notification rows in a RecyclerView, filters them by text, and lets a row's attachment be
 * downloaded and opened in another app. setItems hands in the list, which becomes the shown list,
 * and copies its contents into allItems. filter rebuilds the shown list from allItems, so it
 * matches nothing until setItems has run. onBindViewHolder fills each row, styles it by item type,
 * and wires two taps. The download icon checks storage permission, then downloadFile saves the
 * attachment to the external cache and openFile launches a viewer. The row itself opens
 * Parent_NotificationView with extras chosen by the item's folder.
 */
package com.pridevio.velocity.NewNotifications;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.velocity.Parent_NotificationView;
import com.pridevio.velocity.R;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private Context context;
    /**
     * Full set of rows that filter searches; it starts empty and is filled only by setItems, with
     * the list's contents at that moment.
     */
    private ArrayList<NotificationItem> allItems = new ArrayList<>();
    String schoolId;
    /**
     * Rows currently shown and counted by getItemCount. It is the caller's own list object, so
     * filter clearing and refilling it also changes the list the caller holds.
     */
    private ArrayList<NotificationItem> filteredItems;

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView, downloadButton;
        TextView subjectView, nameView, dateView, descView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_studentName);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            subjectView = (TextView) itemView.findViewById(R.id.tvMsgSub);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            downloadButton = (ImageView) itemView.findViewById(R.id.download);
            avatarView = (ImageView) itemView.findViewById(R.id.ciImageView);
        }
    }

    /**
     * The given list is shown at once, but allItems stays empty until setItems is called, so
     * filtering before then empties the view.
     */
    public NotificationAdapter(Context context, ArrayList<NotificationItem> items, String schoolId) {
        this.context = context;
        this.filteredItems = items;
        this.schoolId = schoolId;
    }

    /**
     * Matches are case-insensitive substring hits on subject, body, address or time, lowercased
     * with the default locale; for example "Exam" matches a subject "Mid-term exam". An empty
     * search restores every row in allItems. A null searchText, or a null in any of those four
     * fields, throws NullPointerException.
     */
    public void filter(String searchText) {
        searchText = searchText.toLowerCase(Locale.getDefault());
        filteredItems.clear();
        if (searchText.length() == 0) {
            filteredItems.addAll(allItems);
        } else {
            for (NotificationItem item : allItems) {
                if (item.getSubject().toLowerCase(Locale.getDefault()).contains(searchText)
                        || item.getBody().toLowerCase(Locale.getDefault()).contains(searchText)
                        || item.getAddress().toLowerCase(Locale.getDefault()).contains(searchText)
                        || item.getTime().toLowerCase(Locale.getDefault()).contains(searchText)) {
                    filteredItems.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inboxlist_latest, parent, false);
        return new NotificationViewHolder(v);
    }

    /**
     * Downloads the attachment URL into a downloads folder under the app's external cache
     * directory and opens it once complete; only the completion and error callbacks act, and an
     * error just shows a toast.
     */
    private void downloadFile(final String attachment) {
        Date myDate = new Date();
        String timeFolder = new SimpleDateFormat("yyMMddhhmmssMs").format(myDate);

        // The downloader is initialized on every call, before the request is built.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build();
        PRDownloader.initialize(context, config);
        // The file is saved under the last part of the attachment URL, its own name.
        final String fileName = attachment.substring(attachment.lastIndexOf('/') + 1);
        // A URL with no '/' gives lastIndexOf -1, so the whole string becomes the file name;
        // ".../files/notes.pdf" is saved as "notes.pdf".
        PRDownloader.download(attachment, context.getExternalCacheDir() + "/Acmeapp/downloads", fileName).build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                }).setOnCancelListener(new com.downloader.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progress) {

                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The same folder and name as the download target above, or the opened
                        // file will not be the saved one.
                        File dwnFile = new File(context.getExternalCacheDir() + "/Acmeapp/downloads", fileName);
                        openFile(dwnFile);
                        Toast.makeText(context, "File Downloaded to " + context.getExternalCacheDir() + "/Acmeapp/downloads", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(context, "Unable to download the file", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds a shareable URI for the file and starts an ACTION_VIEW intent whose MIME type is
     * guessed from the path. Only ActivityNotFoundException is caught; other exceptions propagate
     * to the caller.
     */
    private void openFile(File file) {
        try {
            Uri path;
            if (Build.VERSION.SDK_INT < 24) {
                path = Uri.fromFile(file);
            } else {
                // getUriForFile throws IllegalArgumentException unless a provider with this exact
                // authority is declared and its configured paths cover the downloads folder.
                path = FileProvider.getUriForFile(context, context.getPackageName() + ".GenericFileProvider", file);
            }
            // The checks below test the whole path with contains and the first hit wins, so order
            // matters: "slides.pptx" hits ".ppt" and gets the PowerPoint type, "song.mp3" gets
            // audio/x-wav, "a.png" gets image/jpeg. A folder name containing one of these strings
            // also counts as a hit.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Pick the MIME type from the file extension so a matching app can open it
            if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(path, "application/msword");
            } else if (file.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(path, "application/pdf");
            } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(path, "application/vnd.ms-excel");
            } else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(path, "application/zip");
            } else if (file.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(path, "application/rtf");
            } else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(path, "audio/x-wav");
            } else if (file.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(path, "image/gif");
            } else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png")) {
                // Image file
                intent.setDataAndType(path, "image/jpeg");
            } else if (file.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(path, "text/plain");
            } else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") ||
                    file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(path, "video/*");
            } else {
                // Unknown extension: let the user choose any installed app
                intent.setDataAndType(path, "*/*");
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * context must be an Activity, or the casts throw ClassCastException. The result reaches that
     * Activity's permission callback with request code 16; the download is not started here, so
     * after granting, the user taps the icon again.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                16);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * The click listeners below read filteredItems.get(position) at tap time, using the position
     * captured at this bind.
     */
    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
        holder.nameView.setText(filteredItems.get(position).getAddress());
        holder.dateView.setText(filteredItems.get(position).getTime());
        holder.subjectView.setText(filteredItems.get(position).getSubject());
        holder.descView.setText(filteredItems.get(position).getBody());

        // Views are recycled, so a type other than 1 or 2 keeps whatever typeface the view last
        // had. Type 2 asks for the normal style of the family, since a bold typeface passed back
        // with NORMAL stays bold.
        if (filteredItems.get(position).getType() == 1) {
            holder.nameView.setTypeface(holder.nameView.getTypeface(), Typeface.BOLD);
            holder.dateView.setTypeface(holder.dateView.getTypeface(), Typeface.BOLD);
            holder.subjectView.setTypeface(holder.subjectView.getTypeface(), Typeface.BOLD);
            holder.descView.setTypeface(holder.descView.getTypeface(), Typeface.BOLD);
        } else if (filteredItems.get(position).getType() == 2) {
            holder.nameView.setTypeface(Typeface.create(holder.nameView.getTypeface(), Typeface.NORMAL));
            holder.dateView.setTypeface(Typeface.create(holder.dateView.getTypeface(), Typeface.NORMAL));
            holder.subjectView.setTypeface(Typeface.create(holder.subjectView.getTypeface(), Typeface.NORMAL));
            holder.descView.setTypeface(Typeface.create(holder.descView.getTypeface(), Typeface.NORMAL));
        }

        // attachmentUrl must be non-null, and an empty string hides the icon; sent items are built
        // with "" so they never show it.
        if (filteredItems.get(position).getAttachmentUrl().equals(""))
            holder.downloadButton.setVisibility(View.GONE);
        else
            holder.downloadButton.setVisibility(View.VISIBLE);

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission the tap only asks for it and does not download.
                if (hasStoragePermission()) {
                    String attachment = filteredItems.get(position).getAttachmentUrl();
                    downloadFile(attachment);
                } else {
                    requestStoragePermission();
                }
            }
        });

        // "inbox" rows pass only their id under "notification_id". Every other folder, such as
        // "sentbox", passes "sent" plus the to, subject, body and time text directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                String data;
                String folder = filteredItems.get(position).getFolder();
                if (folder.equals("inbox")) {
                    intent = new Intent(context, Parent_NotificationView.class);
                    intent.putExtra("fromAct", "inbox");
                    data = filteredItems.get(position).getNotificationId();
                    intent.putExtra("notification_id", data);
                } else {
                    intent = new Intent(context, Parent_NotificationView.class);
                    intent.putExtra("fromAct", "sent");

                    data = filteredItems.get(position).getAddress();
                    intent.putExtra("to", data);

                    data = filteredItems.get(position).getSubject();
                    intent.putExtra("subject", data);

                    data = filteredItems.get(position).getBody();
                    intent.putExtra("body", data);

                    data = filteredItems.get(position).getTime();
                    intent.putExtra("time", data);
                }
                context.startActivity(intent);
            }
        });

        String app_url = "";

        // Only inbox rows set the avatar; for other rows the ImageView keeps its layout image or
        // whatever an earlier bind of that recycled view loaded.
        if (filteredItems.get(position).getFolder().equals("inbox")) {
            RequestBuilder<Bitmap> requestBuilder = null;
            // schoolId must be non-null. Rows whose sender id matches it load
            // R.mipmap.ic_launcher; other rows load their imageUrl.
            if (schoolId.equals(filteredItems.get(position).getSenderId())) {
                requestBuilder = Glide.with(context).asBitmap().load(R.mipmap.ic_launcher)
                        .circleCrop()
                        .placeholder(R.drawable.duser);
                BitmapImageViewTarget target = new BitmapImageViewTarget(holder.avatarView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                };
                requestBuilder.into(target);
            } else {
                app_url = filteredItems.get(position).getImageUrl();
                requestBuilder = Glide.with(context).asBitmap().load(app_url)
                        .placeholder(R.drawable.duser);
                BitmapImageViewTarget target = new BitmapImageViewTarget(holder.avatarView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                };
                requestBuilder.into(target);
            }
        }
    }

    /**
     * The given list becomes the shown list and its current contents are copied into allItems. It
     * does not call notifyDataSetChanged, so a caller replacing data on an already attached
     * adapter must refresh it.
     */
    public void setItems(ArrayList<NotificationItem> items) {
        allItems.clear();
        this.filteredItems = items;
        allItems.addAll(filteredItems);
    }
}
