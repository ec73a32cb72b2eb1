/*
 * Adapter that inflates feedue_child_lay for each holder and fills four text views per record. The
 * status text and its background depend on whether the record's status is exactly "positive". The
 * record list is kept by reference, so the caller's list and this adapter share it.
 */
package com.pridevio.velocity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.pridevio.velocity.model.ItemRecord;

/**
 * Binds ItemRecord fields to due-fee rows: the fee term, the due date, the balance as the amount
 * and dueDays as the day count.
 */
public class DueAdapter extends RecyclerView.Adapter<DueAdapter.DueViewHolder> {
    /**
     * Only used to load the status background drawables.
     */
    Context context;
    ArrayList<ItemRecord> items = new ArrayList<ItemRecord>();

    /**
     * Accepts only a GridActivity, so this adapter can be built only from that activity.
     */
    public DueAdapter(GridActivity context, ArrayList<ItemRecord> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public void onBindViewHolder(DueViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getFeeTerm());
        holder.dateView.setText(items.get(position).getDueDate());
        holder.amountView.setText("\u20b9 " + items.get(position).getBalance());
        // Only the exact string "positive" takes the first branch; any other status shows as past
        // due. For example, dueDays 5 gives "Due in 5 Days" when positive and "Past Due 5 Days"
        // otherwise.
        if (items.get(position).getStatus().equals("positive")) {
            holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.border2_new));
            holder.statusView.setText("Due in " + items.get(position).getDueDays() + " Days");
        } else {
            holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.border2_new_red));
            holder.statusView.setText("Past Due " + items.get(position).getDueDays() + " Days");
        }

    }

    @Override
    public DueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params apply.
        return new DueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feedue_child_lay, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DueViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, dateView, amountView,statusView;

        /**
         * The four views are looked up once per holder, so binding a reused row does no view
         * searches.
         */
        public DueViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTermName);
            dateView = itemView.findViewById(R.id.tvDueDate);
            amountView = itemView.findViewById(R.id.tvDueAmount);
            statusView = itemView.findViewById(R.id.tvDueStatus);


        }

    }
}
