/*
 * Backs a grid or list of bitmap thumbnails: each row shows one bitmap, tapping the thumbnail
 * opens it full size in a borderless dialog, and tapping the delete icon removes it. The adapter
 * keeps the caller's list reference, so a removal here also changes that list, and setData swaps
 * in a new list and context. Rows are recycled with a ViewHolder kept as the view's tag.
 */
package com.pridevio.velocity.HomeWorkReply;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridevio.velocity.R;

import java.util.ArrayList;

/**
 * custom adapter class for custom view classes
 */
public class ImageAdapter extends BaseAdapter {
    ArrayList<Bitmap> bitmaps;
    Context context;
    LayoutInflater inflater;
    String label;
    int layoutId;

    /**
     * The layout given by layoutId must contain ImageViews with the ids image and imageView2,
     * which getView looks up.
     */
    public ImageAdapter(Context context, int layoutId, ArrayList<Bitmap> bitmaps, String label) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.layoutId = layoutId;
        this.label = label;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Removes the bitmap itself, not whatever sits at the row's old position: removing shifts every
     * later bitmap down by one until notifying redraws the grid with the new positions.
     */
    private void removeBitmap(Bitmap bitmap) {
        this.bitmaps.remove(bitmap);
        notifyDataSetChanged();
    }

    /**
     * The dialog holds only an ImageView filling the window over a transparent background; tapping
     * the image dismisses it.
     */
    public void showEnlarged(Bitmap image) {
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dismissedDialog) {
            }
        });
        ImageView newImage = new ImageView(this.context);
        newImage.setImageBitmap(image);
        dialog.addContentView(newImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
        newImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void setData(Context context, ArrayList<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.bitmaps.size();
    }

    /**
     * No item object or stable id is exposed; rows are known only by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle; a recycled row already carries
        // its holder, so the id lookups run once per row view.
        if (convertView == null) {
            view = this.inflater.inflate(this.layoutId, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.image);
            holder.deleteButton = (ImageView) view.findViewById(R.id.imageView2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Listeners are set again on every bind, so each row acts on the bitmap it shows now; a
        // row view first bound to position 0 and later reused for position 5 enlarges or deletes
        // bitmaps.get(5).
        final Bitmap bitmap = this.bitmaps.get(position);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageAdapter.this.showEnlarged(bitmap);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageAdapter.this.removeBitmap(bitmap);
            }
        });
        holder.thumbnail.setImageBitmap(bitmap);
        return view;
    }

    class ViewHolder {
        ImageView deleteButton;
        ImageView thumbnail;

        ViewHolder() {
        }
    }
}
