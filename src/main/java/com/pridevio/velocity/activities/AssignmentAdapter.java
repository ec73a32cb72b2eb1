/*
 * Shows a list of ItemDetail assignments as rows of the hw_list_final layout, reusing inflated
 * rows through a holder kept in each view's tag. Each row shows the subject's first letter in a
 * rounded badge, the subject, and up to two note lines that are hidden when empty. Rows whose
 * fileFlag is not "1" get a download button. A click shows a progress dialog, fetches the file
 * with PRDownloader into a folder under the external cache directory, and on completion passes the
 * saved file to openFile, which picks a MIME type and starts a viewer. Download failures and a
 * missing viewer app are reported with short toasts.
 */
package com.pridevio.velocity.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.pridevio.velocity.R;
import com.pridevio.velocity.model.ItemDetail;
import com.pridevio.velocity.views.RoundedLetterView;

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
import java.util.ArrayList;

public class AssignmentAdapter extends BaseAdapter {

    Context context;

    /**
     * Holds the caller's list by reference, so getCount and getView always read its current
     * contents, and click callbacks look up the row again by position when they run.
     */
    ArrayList<ItemDetail> assignments;

    static {
        // Runs once when the class loads and turns on AppCompat's process-wide support for vector
        // drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public AssignmentAdapter(Context context, ArrayList<ItemDetail> assignments){

        this.context = context;

        this.assignments = assignments;

    }

    final void openFile(File file) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".GenericFileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mimeType ;
            if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
                // Word document
                mimeType="application/msword";
            } else if(file.toString().contains(".pdf")) {
                // PDF file
                mimeType="application/pdf";
            } else if(file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
                // Powerpoint file
                mimeType="application/vnd.ms-powerpoint";
            } else if(file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
                // Excel file
                mimeType="application/vnd.ms-excel";
            } else if(file.toString().contains(".zip") || file.toString().contains(".rar")) {
                // ZIP or RAR archive
                mimeType="application/zip";
            } else if(file.toString().contains(".rtf")) {
                // RTF file
                mimeType="application/rtf";
            } else if(file.toString().contains(".wav") || file.toString().contains(".mp3") ) {
                // WAV audio file
                mimeType="audio/x-wav";
            } else if(file.toString().contains(".gif")) {
                // GIF file
                mimeType="image/gif";
            } else if(file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png")) {
                // JPG file
                mimeType="image/jpeg";
            } else if(file.toString().contains(".txt")) {
                // Text file
                mimeType="text/plain";
            } else if(file.toString().contains(".3gp") || file.toString().contains(".mpg") || file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
                // Video files
                mimeType="video/*";
            } else {
                // Other mimeType
                mimeType="*/*";
            }
            intent.setDataAndType(uri,mimeType);

            // NEW_TASK lets startActivity work even when the context is not an Activity, and the
            // read grant lets the chosen app open the content URI without its own file access.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app accepts this URI and type.
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return assignments.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the ItemDetail, so code that needs the item must
        // read it from the list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row ID, so IDs follow list order rather than the items.
        return i;
    }

    /**
     * Reuses the recycled row when given one; otherwise it inflates a new row and caches its child
     * views. It then fills every field from the ItemDetail at this position. Visibilities and the
     * button listener are set on every call, because a recycled row still carries the state of the
     * item it last showed.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        AssignmentViewHolder holder;

        if (view == null){
            holder = new AssignmentViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);

            // attachToRoot is false because the ListView adds the returned row itself, and the
            // parent is passed so the XML layout params apply.
            view = layoutInflater.inflate(R.layout.hw_list_final,viewGroup,false);

            holder.letterView = view.findViewById(R.id.rlv_name_view);
            holder.subjectText = view.findViewById(R.id.textViewTitle);
            holder.firstNoteText = view.findViewById(R.id.textViewTitle2);
            holder.secondNoteText = view.findViewById(R.id.textViewTitle3);
            holder.downloadButton = view.findViewById(R.id.imageSecondArrow);

            // Storing the holder in the tag lets later calls with this recycled row skip the
            // findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (AssignmentViewHolder) view.getTag();
        }

        // The subject must be non-empty, since substring(0,1) throws on "". For example, "ravi" gives
        // "R".
        holder.letterView.setTitleText(assignments.get(position).getSubject().substring(0,1).toUpperCase());
        holder.subjectText.setText(assignments.get(position).getSubject());
        holder.firstNoteText.setText(assignments.get(position).getFirstNote());
        holder.secondNoteText.setText(assignments.get(position).getSecondNote());

        // Both note lines must be non-null. An empty string hides the line instead of
        // leaving a blank gap.
        if (!assignments.get(position).getFirstNote().equals("")){
            holder.firstNoteText.setVisibility(View.VISIBLE);
        } else {
            holder.firstNoteText.setVisibility(View.GONE);
        }

        if (!assignments.get(position).getSecondNote().equals("")){
            holder.secondNoteText.setVisibility(View.VISIBLE);
        } else {
            holder.secondNoteText.setVisibility(View.GONE);
        }

        // fileFlag "1" rows get no download button. The listener is set again on every bind so it
        // captures this call's position, not the one the recycled row last showed.
        if (assignments.get(position).getFileFlag().equals("1")){
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // The dialog needs a context that can show windows, such as an Activity.
                        // It stays up until the download ends in one of the two callbacks below.
                        final ProgressDialog dialog = new ProgressDialog(context);
                        dialog.setMessage("Downloading..");
                        dialog.show();

                        PRDownloaderConfig config = PRDownloaderConfig
                                .newBuilder().setDatabaseEnabled(true)
                                .build();

                        // The downloader is configured and initialized again on every click,
                        // before the download request is built.
                        PRDownloader.initialize(context, config);

                        // Download the file into the cache folder, then open it
                        PRDownloader.download(assignments.get(position).getFileUrl(), context.getExternalCacheDir() + "/Pridevio/AssignmentFiles", assignments.get(position).getFileName())
                                .build()
                                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                    @Override
                                    public void onStartOrResume() {

                                    }
                                })
                                .setOnPauseListener(new OnPauseListener() {
                                    @Override
                                    public void onPause() {

                                    }
                                })
                                .setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                })
                                .setOnProgressListener(new OnProgressListener() {
                                    // Progress and the other lifecycle callbacks do nothing, so
                                    // the dialog shows only its fixed message for the whole
                                    // download.
                                    @Override
                                    public void onProgress(Progress progress) {

                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // Must match the directory and file name passed to download
                                        // above, or a different or absent file is opened.
                                        File file = new File(context.getExternalCacheDir() + "/Pridevio/AssignmentFiles", assignments.get(position).getFileName());

                                        // Dismissed before openFile so the dialog does not stay
                                        // over the viewer app or the no-app toast.
                                        dialog.dismiss();

                                        openFile(file);
                                    }

                                    @Override
                                    public void onError(Error error) {
                                        // Every failure gets the same message, and the Error
                                        // details are discarded.
                                        dialog.dismiss();
                                        Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                });

                }
            });
        }



        return view;
    }

    /**
     * Caches one row's child views; each inflated row keeps its own instance in its tag.
     */
    static class AssignmentViewHolder{
        TextView subjectText,firstNoteText,secondNoteText;
        RoundedLetterView letterView;
        ImageView downloadButton;
    }

}
