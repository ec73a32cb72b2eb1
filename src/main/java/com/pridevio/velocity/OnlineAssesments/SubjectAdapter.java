/*
 * Binds Subject items into grid cards and opens the chapter list for a tapped card. Each card
 * shows the subject's name, its count inside a lettered circle and its icon. Glide loads the
 * icon's drawable resource id as a bitmap into the circular image view. The subject name travels
 * to ChaptersListActivity as the "title" extra, which becomes that screen's action bar title.
 */
package com.pridevio.velocity.OnlineAssesments;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.R;
import com.pridevio.velocity.views.CircularImageView;
import com.pridevio.velocity.views.RoundedLetterView;

import java.util.ArrayList;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
    Context context;
    ArrayList<Subject> subjects;
    public SubjectAdapter(Context context,ArrayList<Subject> subjects)
    {
        this.context=context;
        this.subjects=subjects;
    }
    @Override
    public void onBindViewHolder(SubjectViewHolder holder, final int position) {
        holder.nameView.setText(subjects.get(position).getName());
        // The count string is drawn as the circle's text on a white background.
        holder.letterView.setTitleText(subjects.get(position).getCount());
        holder.letterView.setBackgroundColor(context.getResources().getColor(R.color.white));
        Glide.with(context).asBitmap().load(subjects.get(position).getIconRes()).into(holder.iconView);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ChaptersListActivity.class).putExtra("title",subjects.get(position).getName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card is inflated from subj_grid_item; the two columns come from the layout manager
        // in SubjectsListActivity.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subj_grid_item, parent, false);
        SubjectViewHolder viewHolder = new SubjectViewHolder(view);
        return viewHolder;
    }
    @Override
    public int getItemCount() {
        return subjects.size();
    }
    /**
     * Holds the card, its name text, the count circle and the icon image, found in subj_grid_item.
     */
    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        RoundedLetterView letterView;
        CircularImageView iconView;
        TextView nameView;
        CardView cardView;
        public SubjectViewHolder(View view) {
            super(view);
            nameView= view.findViewById(R.id.tvSubjectName);
            letterView =view.findViewById(R.id.tvNoOfTests);
            iconView =view.findViewById(R.id.iv_icons);
            cardView =view.findViewById(R.id.cvItem);
            }
        }
}
