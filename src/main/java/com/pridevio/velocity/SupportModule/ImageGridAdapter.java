/*
 * Shows a list of bitmaps in a grid, one row per bitmap: tapping the picture opens it in a
 * borderless dialog that fills the window, and tapping the delete icon removes that bitmap. The
 * adapter keeps the caller's list by reference and edits it in place, so a delete also shrinks the
 * caller's list. setData swaps in a new list and context. After each change, notifyDataSetChanged
 * makes the grid call getCount and getView again.
 */
package com.pridevio.velocity.SupportModule;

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
 * Grid adapter showing bitmaps with a delete button; tapping an image shows it full screen.
 */
public class ImageGridAdapter extends BaseAdapter  {
    Context context;
    ArrayList<Bitmap> images;
    LayoutInflater inflater;
    int layoutResId;
    String folder;
    /**
     * Container & constructor of the adapter.
     */
    public ImageGridAdapter(Context c, int layoutResId, ArrayList<Bitmap> images, String folder) {
        context = c;
        this.images = images;
        this.layoutResId = layoutResId;
        this.folder = folder;
        inflater = LayoutInflater.from(c);
    }

    /**
     * Builds a new Dialog on every call with no title bar and a transparent window background,
     * then adds one ImageView sized MATCH_PARENT both ways as its content. The click listener
     * attached after show dismisses the dialog, so a tap anywhere on the picture closes it. The
     * dismiss listener does nothing.
     */
    public void showFullImage(Bitmap bitmap){
        final Dialog frame = new Dialog(context);
        frame.requestWindowFeature(Window.FEATURE_NO_TITLE);
        frame.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        frame.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frame.addContentView(image, layoutParams);

        frame.show();
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frame.dismiss();
            }
        });
    }

    /**
     * Later taps and deletes act on the new list, because the adapter holds this reference rather
     * than a copy.
     */
    public void setData(Context context, ArrayList<Bitmap> images){
        this.context =context;
        this.images=images;
        this.folder=folder;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows follow the list size, so for a list of 3 bitmaps getView is asked for positions 0
        // to 2.
        return (images.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        ViewHolder holder;

            // The holder is created only for freshly inflated rows. Recycled rows reuse the holder
            // stored in the tag; the click listeners are set again on every call.
            if (row == null) {
                row = inflater.inflate(layoutResId, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) row.findViewById(R.id.image);
                holder.deleteButton= (ImageView) row.findViewById(R.id.imageView2);
                row.setTag(holder);
            }else {
                holder = (ViewHolder) row.getTag();
            }
                // Both listeners capture this call's position, so they are set again on every
                // bind. Otherwise a recycled row would keep acting on the item it showed before.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFullImage(images.get(position));
                    }
                });
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(position);
                    }
                });

            holder.imageView.setImageBitmap(images.get(position));

        return (row);
    }

    /**
     * Removes by index from the shared list, and later items shift down by one. For example,
     * removing position 1 from [A,B,C] leaves [A,C]. The redraw then rebinds each row with
     * listeners that carry its new position.
     */
    private void removeItem(int position){
        images.remove(position);
        notifyDataSetChanged();
    }

     /**
      * Holds the two views looked up once per inflated row, so recycled rows skip findViewById.
      */
     class ViewHolder {
        ImageView imageView;
        ImageView deleteButton;
    }

}
