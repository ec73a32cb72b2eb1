/*
 * Shows one card per child and keeps the chosen student ids in selectedIds, in the order they were
 * tapped. Each bind sets the tick from selectedIds, so recycled views show the right state. Each
 * tap toggles that id and reports the whole list to the listener in its toString form.
 */
package com.pridevio.velocity.MobileLogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.R;

import java.util.ArrayList;

/**
 * Lists the children on ChooseStudentActivity. Tapping a card chooses or unchooses that child
 * (the tick shows or hides) and passes the chosen student ids to the listener.
 */
public class ChildListAdapter extends RecyclerView.Adapter<ChildListAdapter.ChildViewHolder> {

    Context context;
    ArrayList<ChildStudentItem> children;
    ChildSelectListener listener;
    /**
     * The list is keyed by student id, so two rows with the same id share one chosen state. It
     * lasts only as long as this adapter.
     */
    ArrayList<String> selectedIds = new ArrayList<>();

    public ChildListAdapter(Context context, ArrayList<ChildStudentItem> children, ChildSelectListener listener) {
        this.context = context;
        this.children = children;
        this.listener = listener;
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.childsselect_item, parent, false);
        return new ChildViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChildViewHolder holder, int position) {
        final String studentId = children.get(position).getStudentId();
        holder.nameView.setText(children.get(position).getStudentName());
        holder.classView.setText(children.get(position).getClassName());
        Glide.with(context).load(children.get(position).getImageUrl()).placeholder(R.drawable.duser).into(holder.avatarView);
        holder.statusView.setVisibility(View.GONE);
        // This is set on every bind because a recycled holder may still show the tick of the row
        // it last displayed.
        holder.tickView.setVisibility(selectedIds.contains(studentId) ? View.VISIBLE : View.GONE);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap updates the holder's tick directly instead of rebinding. studentId is
                // the value captured at bind time.
                if (selectedIds.contains(studentId)) {
                    selectedIds.remove(studentId);
                    holder.tickView.setVisibility(View.GONE);
                } else {
                    selectedIds.add(studentId);
                    holder.tickView.setVisibility(View.VISIBLE);
                }
                // The listener is called after every tap, including one that empties the list and
                // so reports "[]". Tapping ids 12 then 15 reports "[12, 15]".
                listener.showLoginButton(selectedIds.toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameView, classView, statusView;
        ImageView avatarView, tickView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvChildName);
            classView = itemView.findViewById(R.id.tvChildClass);
            avatarView = itemView.findViewById(R.id.cvImg);
            tickView = itemView.findViewById(R.id.ivTick);
            cardView = itemView.findViewById(R.id.cardViewClick);
            statusView = itemView.findViewById(R.id.tvStudentStatus);
        }
    }
}
