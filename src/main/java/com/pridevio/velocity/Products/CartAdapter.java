/*
 * Binds a list of CartItem rows into a RecyclerView, one cart_row view per item, showing name,
 * size, price, quantity and a Glide-loaded image. The adapter only reads the list it is given. A
 * tap on a row's cancel icon just passes that row's product id to the CartRemoveListener, so
 * whoever owns the listener must change the list and notify the adapter.
 */
package com.pridevio.velocity.Products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.R;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Shared by reference with the caller. getItemCount and onBindViewHolder read it directly, so
     * edits appear only after a RecyclerView notify call.
     */
    private ArrayList<CartItem> cartItems;
    private final CartRemoveListener listener;
    private Context context;
    public CartAdapter(CartActivity cartActivity, ArrayList<CartItem> cartItems, CartRemoveListener listener) {
        // The activity is kept as the Context that Glide loads row images with.
        this.context=cartActivity;
        this.cartItems = cartItems;
        this.listener = listener;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // inflate the item Layout
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params resolve against it.
        View itemView = layoutInflater.inflate(R.layout.cart_row, parent, false);

        // pass the view to View Holder
        return new CartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        CartItem item = cartItems.get(position);

        holder.nameView.setText(item.getName());
        holder.sizeView.setText("Size : "+item.getSize());
        holder.priceView.setText("Price: "+item.getPrice());
        holder.quantityView.setText(item.getQuantity());

        String url=item.getImageUrl();
        // Each bind starts a new load into the same ImageView, so a recycled row shows the
        // placeholder and then its new image rather than the old one.
        Glide.with(context).load(url).placeholder(R.drawable.background).into(holder.itemImage);

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item is the one captured at bind time. Rebinding the row sets a new listener, so
                // a tap always reports the row's current product.
                listener.onRemove(item.getProductId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    public class CartViewHolder extends RecyclerView.ViewHolder{

        TextView countView, sizeView, nameView, quantityView, priceView;
        ImageView itemImage, cancelButton;

      public CartViewHolder(View itemView) {
          super(itemView);

          itemImage = (ImageView) itemView.findViewById(R.id.cart_itemimage);
          cancelButton = (ImageView) itemView.findViewById(R.id.cart_cancel);
          nameView = (TextView) itemView.findViewById(R.id.cart_itemname);
          countView = (TextView) itemView.findViewById(R.id.item_count);
          sizeView = (TextView) itemView.findViewById(R.id.cart_itemsize);
          priceView = (TextView) itemView.findViewById(R.id.cart_itemprice);
          quantityView = (TextView) itemView.findViewById(R.id.item_count);

      }

    }

}
