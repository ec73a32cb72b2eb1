/*
 * Shows chapters as a vertical list whose rows open and close to reveal a nested list of that
 * chapter's topics. Each row's open state is kept in its Chapter's expanded flag: binding reads it
 * to rebuild the nested list and set its visibility, and tapping the header flips it. The nested
 * list gets a fresh TopicAdapter built from the chapter's topics, number and name, and that
 * adapter passes the number and name on when a topic opens the pre-test screen.
 */
package com.pridevio.velocity.OnlineAssesments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {
    private Context context;
    private ArrayList<Chapter> chapters;
    /**
     * Both fields are overwritten by each tap that opens a row, so they hold only the last nested
     * list's manager and adapter.
     */
    LinearLayoutManager layoutManager;
    TopicAdapter topicAdapter;
    public ChapterAdapter(Context context,ArrayList<Chapter> chapters)
    {
        this.context=context;
        this.chapters=chapters;
    }
    @Override
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, final int position) {
        final Chapter chapter = chapters.get(position);
        holder.titleView.setText(chapters.get(position).getChapterName());
        holder.countView.setText(chapters.get(position).getChapterNo());
        // A recycled row shows this chapter's own state: its topics when it is open, none when closed.
        if (chapter.isExpanded()) {
            holder.topicsView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
            holder.topicsView.setAdapter(new TopicAdapter(context,chapter.getTopics(),chapter.getChapterNo(),chapter.getChapterName()));
        }
        holder.topicsView.setVisibility(chapter.isExpanded() ? View.VISIBLE : View.GONE);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored flag is flipped first, so the check below reads the new state: a
                // closed chapter becomes open and has its topic list built, and an open one has it
                // hidden.
                chapter.setExpanded(!chapter.isExpanded());
                if(chapter.isExpanded())
                {
                    chapter.setExpanded(true);
                    String chapterName = chapters.get(position).getChapterName();
                    String chapterNo = chapters.get(position).getChapterNo();
                    layoutManager = new LinearLayoutManager(context,RecyclerView.VERTICAL,false);
                    holder.topicsView.setLayoutManager(layoutManager);
                    holder.topicsView.setHasFixedSize(true);
                    topicAdapter = new TopicAdapter(context,chapters.get(position).getTopics(),chapterNo,chapterName);
                    holder.topicsView.setAdapter(topicAdapter);
                    holder.topicsView.setVisibility(View.VISIBLE);
                }
                else
                {
                    chapter.setExpanded(false);
                    holder.topicsView.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated from listparent without being attached, because RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listparent, parent, false);
        ChapterViewHolder viewHolder = new ChapterViewHolder(view);
        return viewHolder;
    }

    /**
     * Holds the header title and count texts, the nested topic list and the clickable header
     * layout found in listparent.
     */
    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        TextView titleView,countView;
        RecyclerView topicsView;
        LinearLayout layout;
        public ChapterViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tvHeaderTitle);
            countView=itemView.findViewById(R.id.tvNoOfTests);
            topicsView=itemView.findViewById(R.id.rvTopicTests);
            layout=itemView.findViewById(R.id.layChapter);
        }
    }
}
