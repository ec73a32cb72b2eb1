/*
 * Feeds a list of ProductItem entries into an AdapterView, one product_item view per entry showing
 * a title and a Glide-loaded image. Views are recycled through a ProductViewHolder stored as the
 * view's tag, so child lookups run only when a new row is inflated. The mode passed at
 * construction controls both the label's visibility and where the action button leads. In mode 1
 * the button opens the single-product screen with the product id. In any other mode it opens order
 * management with the same id under a category key.
 */
package com.pridevio.velocity.Products;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.velocity.R;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {
    // allow vector drawables from resources on older API levels
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    Context context;
    /**
     * Read by reference. getCount and getView use it directly, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    ArrayList<ProductItem> items;
    ArrayList<CategoryItem> subCategories;
    String studentId="";
    String category="";
    String searchText="";
    String title = "";

    /**
     * Fixed at construction. A value of 1 shows the label and routes clicks to the product screen;
     * every other value hides the label and routes to order management.
     */
    int mode;
    OnProductClickListener listener;

    public void setListener(OnProductClickListener listener) {
        this.listener = listener;
    }
    String schoolId;

    public ProductAdapter(Context c, ArrayList<ProductItem> items, ArrayList<CategoryItem> subCategories, int mode) {
        this.context = c;
        this.mode=mode;
        this.items = items;
        this.subCategories = subCategories;

    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;
        View view;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached as the tag. Otherwise the holder from that earlier inflate is taken back
        // from the tag.
        if (convertView == null) {
            holder=new ProductViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.addItemLayout = (LinearLayout) view.findViewById(R.id.add_item);
            holder.actionButton = (Button) view.findViewById(R.id.paynow);
            holder.labelLayout = (RelativeLayout) view.findViewById(R.id.productlbl);

            view.setTag(holder);
        } else {
            view=convertView;
            holder=(ProductViewHolder)view.getTag();
        }

        // Both branches set the label's visibility explicitly, so the row never relies on the
        // layout's default.
        if(mode==1){
            holder.labelLayout.setVisibility(View.VISIBLE);

            holder.actionButton.setText("view");
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (mode==1) {
                        try {
                            Intent productIntent = new Intent(context, SingleProductAct.class);
                            productIntent.putExtra("product_id", items.get(position).getId());
                            productIntent.putExtra("school_id", schoolId);
                            context.startActivity(productIntent);
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    } else{
                        context.startActivity(new Intent(context, OrderManagement_Act.class).putExtra("Cat_id", items.get(position).getId()));
                    }



                }
            });
        }else{
            holder.labelLayout.setVisibility(View.GONE);
        }

        // position indexes items directly, and the AdapterView keeps it below getCount, which is
        // items.size().
        holder.titleView.setText(items.get((position)).getTitle());
        String url = items.get((position)).getImageUrl();
        // The image is loaded as a Bitmap into a BitmapImageViewTarget that wraps the row's
        // ImageView. The placeholder shows until the load ends, and a new load on a recycled view
        // replaces the old image.
        Glide
                .with(context)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.background)
                .into(new BitmapImageViewTarget(holder.imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                });

        // A fresh listener is set on every bind, so a recycled button always acts on the position
        // it was last bound to. For example, a view first bound at position 2 and later recycled
        // for position 7 opens the screen for items.get(7).getId().
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (mode==1) {
                    try {
                        Intent productIntent = new Intent(context, SingleProductAct.class);
                        productIntent.putExtra("product_id", items.get(position).getId());
                        productIntent.putExtra("school_id", schoolId);
                        context.startActivity(productIntent);
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                    }
                } else{
                    context.startActivity(new Intent(context, OrderManagement_Act.class).putExtra("Cat_id", items.get(position).getId()));
                }
            }
        });

        return view;
    }

    public interface OnProductClickListener{

    }

    /**
     * Caches a row's child views so that rebinding a recycled row skips the findViewById lookups.
     */
    static class ProductViewHolder{

        TextView titleView;
        ImageView imageView;
        LinearLayout addItemLayout;
        Button actionButton;
        RelativeLayout labelLayout;

    }

}
