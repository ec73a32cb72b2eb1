/*
 * Feeds a RecyclerView of digital content entries and opens a viewer that fits each entry's
 * category when a row is tapped. setItems keeps a full copy in allItems and a working copy in
 * items. filter rebuilds items from allItems using subjectId and chapterId, which keep their
 * values between calls, so a chapter filter narrows whatever subject was chosen last. Binding and
 * getItemCount read only items, so they agree after each notifyDataSetChanged. Items passed to the
 * constructor are shown but not copied into allItems, so filters see only what setItems stored.
 */
package com.pridevio.velocity.DigitalContent;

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
 * Binds digital content rows. Images open the gallery, a PDF opens its link in another app and a
 * video plays in VimeoVideoActivity.
 */
public class DigitalContentAdapter extends RecyclerView.Adapter<DigitalContentAdapter.DigitalContentViewHolder> {

    Context context;
    /**
     * items is what is shown; allItems is the unfiltered copy made in setItems.
     */
    ArrayList<DigitalContentItem> items;
    ArrayList<DigitalContentItem> allItems = new ArrayList<>();
    ArrayList<String> filePaths;
    String imagesPath;
    /**
     * Both start empty, which means no filter, and keep their values across filter calls until
     * replaced.
     */
    String subjectId = "", chapterId = "";

    public DigitalContentAdapter(Context context, ArrayList<DigitalContentItem> items, ArrayList<String> filePaths, String imagesPath) {
        this.context = context;
        this.items = items;
        this.filePaths = filePaths;
        this.imagesPath = imagesPath;
    }

    /**
     * Shows the given items and keeps them as the base the filters work on.
     */
    public void setItems(ArrayList<DigitalContentItem> items) {
        allItems.clear();
        allItems.addAll(items);
        // The adapter keeps a new list rather than the argument, so later filtering never changes
        // the caller's list or allItems.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Key "1" filters by subject (and resets the chapter), key "2" by chapter within the chosen
     * subject. An empty id lifts that filter.
     */
    public void filter(String id, String key) {
        // Any key other than "1" is treated as a chapter filter. Example: filter("5","1") then
        // filter("12","2") keeps entries with subject 5 and chapter 12; filter("","1") then clears
        // both and shows all of allItems.
        if (key.equals("1")) {
            subjectId = id;
            chapterId = "";
        } else {
            chapterId = id;
        }
        // The list is rebuilt from allItems each time rather than narrowed from the current items,
        // so widening a filter brings entries back.
        items = new ArrayList<>();
        for (DigitalContentItem item : allItems) {
            if ((subjectId.equals("") || subjectId.equals(item.getSubjectId()))
                    && (chapterId.equals("") || chapterId.equals(item.getChapterId()))) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public DigitalContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.digital_content_item, parent, false);
        return new DigitalContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DigitalContentViewHolder holder, final int position) {
        final DigitalContentItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.updatedByView.setText(item.getUpdatedBy());
        // For category "2" the thumbnail goes through Integer.valueOf and loads as a resource id,
        // so a non-numeric value throws NumberFormatException. Other categories pass the string to
        // Glide as a URL or path.
        if (item.getCategory().equals("2")) {
            Glide.with(context).load(Integer.valueOf(item.getThumbnail())).placeholder(R.drawable.background).into(holder.imageView);
        } else {
            Glide.with(context).load(item.getThumbnail()).placeholder(R.drawable.background).into(holder.imageView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getCategory().equals("1")) {
                    Intent fullscreenIntent = new Intent(view.getContext(), Showcase_image_gallery.class);
                    fullscreenIntent.putExtra("images", item.getFiles());
                    fullscreenIntent.putExtra("title_head", "DIGITAL CONTENT");
                    fullscreenIntent.putExtra("Image_url", imagesPath);
                    fullscreenIntent.putExtra("title", item.getTitle());
                    fullscreenIntent.putExtra("Total", filePaths.size());
                    // position is the adapter position captured at bind time, sent one-based.
                    fullscreenIntent.putExtra("position", position + 1);
                    view.getContext().startActivity(fullscreenIntent);
                } else if (item.getCategory().equals("2")) {
                    // The PDF path is handed as a URI to whichever app handles ACTION_VIEW for it.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getFilePath())));
                } else if (item.getCategory().equals("3")) {
                    // video_type "1" is a YouTube id, played through YouTube's embedded player.
                    String videoUrl = item.getVideoType().equals("1") ? "https://www.youtube.com/embed/" : item.getVimeoUrl();
                    // Other video types use the item's own vimeoUrl as the prefix. Either way the
                    // files value is appended directly, so the prefix must end where the id
                    // begins. Category "4" and any other value match no branch, so a tap does
                    // nothing.
                    view.getContext().startActivity(new Intent(view.getContext(), VimeoVideoActivity.class)
                            .putExtra("video_id", videoUrl + item.getFiles()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DigitalContentViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, updatedByView;
        ImageView imageView;

        public DigitalContentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            updatedByView = (TextView) itemView.findViewById(R.id.tvUpdatedBy);
        }
    }
}
