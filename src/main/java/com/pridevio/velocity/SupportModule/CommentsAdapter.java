/*
 * Renders one comment per row in support_comment_item, with a header line of name and bracketed
 * date above the comment body. ViewPSupport_Ticket fills the list and passes it in, and the
 * adapter keeps that same list, so it shows the list's contents at bind time.
 */
package com.pridevio.velocity.SupportModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;

import java.util.ArrayList;

/**
 * Shows ticket comments from SupportRecord rows built in loadTicketDetails. firstName is the
 * commenter, customDate the date and id the comment text.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {
    ArrayList<SupportRecord> comments;
    Context context;

    public CommentsAdapter(ViewPSupport_Ticket viewPSupport_ticket, ArrayList<SupportRecord> comments) {
        this.context = viewPSupport_ticket;
        this.comments = comments;
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder commentViewHolder, final int position) {
        // The header is first name, a space, then the date in parentheses; firstName "N" and
        // customDate "D" give "N (D)".
        commentViewHolder.nameText.setText(comments.get(position).getFirstName()+" "+"("+comments.get(position).getCustomDate()+")");
        commentViewHolder.commentText.setText(comments.get(position).getId());



    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.support_comment_item, viewGroup, false);
        return new CommentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder  {
        TextView commentText;
        TextView nameText;


        public CommentViewHolder(View itemView) {
            super(itemView);


            // tv_comment takes the body and tv_name the header line set in onBindViewHolder.
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);


        }



    }
}
