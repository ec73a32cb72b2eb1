/*
 * Shows homework submission rows in a RecyclerView and opens each one on tap. setItems fills both
 * the displayed list and the allItems base, and filterBySubject rebuilds the displayed list from
 * that base, so setItems must run before filtering has anything to work on. onBindViewHolder loads
 * the thumbnail by category and attaches a click handler. Category "2" sends the file path to
 * whatever app handles a view intent; any other category opens Showcase_image_gallery with the
 * row's files and the shared images path.
 */
package com.pridevio.velocity.ViewHwRemarks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.R;
import com.pridevio.velocity.Showcase_image_gallery;

import java.util.ArrayList;

/**
 * Binds homework submission rows. An image row opens the gallery over its files; a PDF row opens
 * its link in another app.
 */
public class HwRemarksAdapter extends RecyclerView.Adapter<HwRemarksAdapter.HwRemarkViewHolder> {

    Context context;
    /**
     * items is what is shown; allItems is the unfiltered copy made in setItems.
     */
    ArrayList<HwRemarkItem> items;
    /**
     * Filled only by setItems. The list handed to the constructor is shown but never copied here,
     * so filtering before setItems leaves nothing.
     */
    ArrayList<HwRemarkItem> allItems = new ArrayList<>();
    /**
     * Only its size is read, and it is sent to the gallery as the total count.
     */
    ArrayList<String> fileNames;
    String imagesPath;

    public HwRemarksAdapter(Context context, ArrayList<HwRemarkItem> items, ArrayList<String> fileNames, String imagesPath) {
        this.context = context;
        this.items = items;
        this.fileNames = fileNames;
        this.imagesPath = imagesPath;
    }

    /**
     * Shows the given items and keeps them as the base the subject filter works on.
     */
    public void setItems(ArrayList<HwRemarkItem> items) {
        // Clearing first keeps a repeat call from appending to the old base. items gets its own
        // copy so later filtering replaces it without touching allItems.
        allItems.clear();
        allItems.addAll(items);
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * An empty key shows every item; otherwise only the items of the given subject.
     */
    public void filterBySubject(String subjectId, String key) {
        // A fresh list is made on each call, so filters never stack: filtering by one subject and
        // then another starts both times from allItems.
        items = new ArrayList<>();
        for (HwRemarkItem item : allItems) {
            // subjectId is ignored when key is empty, and a null key throws here. Example: key "x"
            // with subjectId "5" keeps only the items whose getSubjectId() is "5".
            if (key.equals("") || subjectId.equals(item.getSubjectId())) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public HwRemarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_remark_item, parent, false);
        return new HwRemarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HwRemarkViewHolder holder, final int position) {
        final HwRemarkItem item = items.get(position);
        holder.subjectView.setText(item.getSubjectName());
        holder.dateView.setText(item.getDate());
        holder.commentsView.setText(item.getComments());
        // For category "2" the thumbnail is a drawable id stored as a string, so it is parsed to
        // an Integer for Glide to load the resource; a non-numeric value throws
        // NumberFormatException. Other categories load the thumbnail as a URL.
        if (item.getCategory().equals("2")) {
            Glide.with(context).load(Integer.valueOf(item.getThumbnail())).placeholder(R.drawable.background).into(holder.imageView);
        } else {
            Glide.with(context).load(item.getThumbnail()).placeholder(R.drawable.background).into(holder.imageView);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getCategory().equals("2")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getFilePath())));
                } else {
                    Intent fullscreenIntent = new Intent(view.getContext(), Showcase_image_gallery.class);
                    fullscreenIntent.putExtra("images", item.getFiles());
                    fullscreenIntent.putExtra("title_head", "HOMEWORK");
                    fullscreenIntent.putExtra("Image_url", imagesPath);
                    fullscreenIntent.putExtra("title", item.getSubjectName());
                    // position is captured at bind time and sent 1-based, so the third row sends
                    // 3.
                    fullscreenIntent.putExtra("Total", fileNames.size());
                    fullscreenIntent.putExtra("position", position + 1);
                    view.getContext().startActivity(fullscreenIntent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HwRemarkViewHolder extends RecyclerView.ViewHolder {

        TextView subjectView, dateView, commentsView;
        ImageView imageView;

        public HwRemarkViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            subjectView = (TextView) itemView.findViewById(R.id.tvSubjectName);
            dateView = (TextView) itemView.findViewById(R.id.date_created);
            commentsView = (TextView) itemView.findViewById(R.id.tvComments);
        }
    }
}
