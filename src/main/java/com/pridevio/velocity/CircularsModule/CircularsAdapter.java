/*
 * Binds circulars to RecyclerView rows: each row shows a title and date, and its image depends on
 * the category. Category "1" rows load the first attached picture and open a gallery screen on
 * tap. Category "2" rows show a document icon and open the link in another app on tap. items is
 * the list the screen passes in and is mutated in place by filter, while allItems is a private
 * snapshot taken by setItems. setItems must therefore run after construction before any filtering.
 * Picture taps need the storage write permission and ask for it when it is missing.
 */
package com.pridevio.velocity.CircularsModule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.velocity.R;
import com.pridevio.velocity.Showcase_image_gallery;

import java.util.ArrayList;
import java.util.Locale;

public class CircularsAdapter extends RecyclerView.Adapter<CircularsAdapter.CircularViewHolder> {

    /**
     * Visible rows. This is the same list object the screen holds, so changes here appear in the
     * screen's list too.
     */
    ArrayList<CircularItem> items;
    Context context;
    /**
     * Full unfiltered copy, empty until setItems runs.
     */
    ArrayList<CircularItem> allItems = new ArrayList<>();
    String imageUrl;
    /**
     * Holds one entry per loaded post. Only its size is used, as the gallery's Total.
     */
    ArrayList<String> fileNames;

    public CircularsAdapter(Context context, ArrayList<CircularItem> items, ArrayList<String> fileNames, String imageUrl) {
        this.context = context;
        this.items = items;
        this.fileNames = fileNames;
        this.imageUrl = imageUrl;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CircularViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, dateView;
        ImageView imageView;

        public CircularViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date_created);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    @Override
    public CircularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circular_item, parent, false);
        return new CircularViewHolder(view);
    }

    /**
     * Points items at the given list and refreshes the snapshot. Clearing allItems first keeps
     * repeated calls from stacking duplicates.
     */
    public void setItems(ArrayList<CircularItem> items) {
        allItems.clear();
        this.items = items;
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Keeps rows whose title or displayed date contains the text, ignoring case under the default
     * locale; "exam" matches a title "Mid-Term EXAM". Empty text restores all rows. Because items
     * is cleared first, each result is built from allItems, never from an earlier filtered result.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            items.clear();
            for (CircularItem circular : allItems) {
                if (circular.getTitle().toLowerCase(Locale.getDefault())
                        .contains(charText) || circular.getDate().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    items.add(circular);
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission with request code 0. The tap that triggered it does nothing more, so
     * the user must tap again once it is granted. The cast requires the adapter's context to be an
     * Activity.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0);
    }

    @Override
    public void onBindViewHolder(final CircularViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getDate());
        // Only categories "1" and "2" get an image and a click listener.
        if (items.get(position).getCategory().equals("1")) {
            Glide.with(context)
                    .asBitmap()
                    .load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.background).into(new BitmapImageViewTarget(holder.imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound. The gallery receives the raw files
                    // string, the base image URL, the title, and position + 1 as a one-based
                    // index.
                    if (hasStoragePermission()) {
                        Intent fullscreenIntent = new Intent(context, Showcase_image_gallery.class);
                        fullscreenIntent.putExtra("images", items.get(position).getFiles());
                        fullscreenIntent.putExtra("title_head", "CIRCULARS");
                        fullscreenIntent.putExtra("Image_url", imageUrl);
                        fullscreenIntent.putExtra("title", items.get(position).getTitle());
                        fullscreenIntent.putExtra("Total", fileNames.size());
                        fullscreenIntent.putExtra("position", position + 1);
                        context.startActivity(fullscreenIntent);
                    } else {
                        requestStoragePermission();
                    }
                }
            });
        } else if (items.get(position).getCategory().equals("2")){
            // The document icon comes from the drawable resource, not from the item's imageUrl
            // field.
            Glide.with(context)
                    .asBitmap()
                    .load(R.drawable.pdf_bg)
                    .placeholder(R.drawable.background)
                    .into(new BitmapImageViewTarget(holder.imageView)
                    {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                        }

                    });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the link to whichever installed app handles ACTION_VIEW for that URI.
                    String url = items.get(position).getLink();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    view.getContext().startActivity(i);
                }
            });
        }
    }
}
