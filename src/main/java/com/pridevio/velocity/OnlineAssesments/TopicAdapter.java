/*
 * Binds a chapter's topics into rows whose status label and circle depend on the topic's status
 * string. Green topics open the pre-test screen directly, red ones ask for confirmation first, and
 * yellow ones only show a short "Not Available" message. The chapter number and name are given at
 * construction. They are sent, with the topic's id, name and status, as extras to PreTestActivity,
 * which reads them under the same keys.
 */
package com.pridevio.velocity.OnlineAssesments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;

import java.util.ArrayList;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    private Context context;
    private ArrayList<Topic> topics;
    /**
     * These are not shown in the rows; they are kept only to pass on to PreTestActivity.
     */
    String chapterNo,chapterName;

    public TopicAdapter(Context context,ArrayList<Topic> topics,String chapterNo,String chapterName)
    {
        this.context=context;
        this.topics=topics;
        this.chapterNo =chapterNo;
        this.chapterName = chapterName;
    }
    @Override
    public int getItemCount() {
        // Rows come from the list given at construction; ChapterAdapter passes the chapter's own
        // topics, one per chapter in the sample data.
        return topics.size();
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, final int position) {
        holder.nameView.setText(topics.get(position).getName());
        // A recycled row may have been a yellow one, so the layout's own look is set back first.
        holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        holder.statusView.setTextColor(context.getResources().getColor(R.color.white));

        // The status is compared exactly with "green", "red" and "yellow"; any other value leaves
        // the label text, circle and click handler as they were.
        if (topics.get(position).getStatus().equals("green")) {
            holder.countView.setBackground(context.getResources().getDrawable(R.drawable.border2_green));
            holder.statusView.setText("Test");
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens PreTestActivity for this topic; the status "green" makes that screen
                    // show "Take".
                    context.startActivity(new Intent(context, PreTestActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("topicId",topics.get(position).getId()).putExtra("chapterNo", chapterNo).putExtra("chapterName",chapterName).putExtra("topicName",topics.get(position).getName()).putExtra("topicStatus",topics.get(position).getStatus()));
                }
            });
        }
        else if (topics.get(position).getStatus().equals("red")) {
            holder.statusView.setText("ReTake");
            holder.countView.setBackground(context.getResources().getDrawable(R.drawable.border2_red));
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the adapter's context, the activity passed down
                    // through ChapterAdapter. Yes opens the same pre-test screen as a green topic,
                    // but with status "red", and No only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are You Sure! You want to Retake?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            context.startActivity(new Intent(context, PreTestActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("topicId",topics.get(position).getId()).putExtra("chapterNo", chapterNo).putExtra("chapterName",chapterName).putExtra("topicName",topics.get(position).getName()).putExtra("topicStatus",topics.get(position).getStatus()));
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }else if (topics.get(position).getStatus().equals("yellow")) {
            // Not Assigned rows restyle the label grey and only show a message on tap; no pre-test
            // screen is opened.
            holder.statusView.setText("Not Assigned");
            holder.countView.setBackground(context.getResources().getDrawable(R.drawable.border2_yellow));
            // Only the yellow branch changes the status background and text colour from the layout's.
            holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.buttonchildgray));
            holder.statusView.setTextColor(context.getResources().getColor(R.color.texted_gray));
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   Toast.makeText(context,"Not Available",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from list_item without being attached, because RecyclerView adds
        // it.
        View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        TopicViewHolder viewHolder = new TopicViewHolder(view);
        return viewHolder;
    }

    /**
     * Holds the status label (isAvailable), the coloured circle (tvNoOfTests) and the topic name.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView statusView,nameView,countView;
        public TopicViewHolder(View itemView) {
            super(itemView);
            statusView=itemView.findViewById(R.id.isAvailable);
            countView=itemView.findViewById(R.id.tvNoOfTests);
            nameView=itemView.findViewById(R.id.tvTopicName);
        }
    }


}
