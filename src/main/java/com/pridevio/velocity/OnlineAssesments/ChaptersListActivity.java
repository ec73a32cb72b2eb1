/*
 * Shows the chapter list for one subject, titled by the "title" extra from the subject screen.
 * onCreate sets up the action bar, finds the list view and fills chapters with sample data. It
 * then attaches a ChapterAdapter over that same list, so the first layout already has all seven
 * rows. Tapping the up arrow goes back.
 */
package com.pridevio.velocity.OnlineAssesments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;

import java.util.ArrayList;

public class ChaptersListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ChapterAdapter adapter;
    ArrayList<Chapter> chapters = new ArrayList<>();
    /**
     * Reassigned for each chapter in loadChapters, so after the loop it refers to the last
     * chapter's list.
     */
    ArrayList<Topic> topics = new ArrayList<>();
    private void bindViews() {
        recyclerView = findViewById(R.id.rvListOfChapters);
    }
    /**
     * Builds seven sample chapters (i = 1..7). Each chapter gets a list of its own, holding its one
     * topic.
     */
    private void loadChapters()
    {
        for(int i=1;i<8;i++)
        {
            Topic topic = new Topic();
            // The id is the current clock time in milliseconds as text; PreTestActivity shows it
            // after "Topic Id - ".
            topic.setId(String.valueOf(System.currentTimeMillis()));
            topic.setName("Topic - "+i+" "+"Parts Of Speech - "+i);
            topic.setAvailable("yes");
            topic.setStatus("yellow");
            // Every topic starts yellow and available, and the checks below recolour some of them:
            // i = 2 and 4 become green, 3 and 5 become red and unavailable, and 1, 6 and 7 stay
            // yellow.
            if(i==2)
            {
                topic.setAvailable("yes");
                topic.setStatus("green");
            }
            if(i==3)
            {
                topic.setAvailable("no");
                topic.setStatus("red");
            }
            if(i==4)
            {
                topic.setAvailable("yes");
                topic.setStatus("green");
            }
            if(i==5)
            {
                topic.setAvailable("no");
                topic.setStatus("red");
            }
            Chapter chapter = new Chapter();
            chapter.setChapterName("Chapter - "+i);
            chapter.setChapterNo(String.valueOf(i));
            // A new list for each chapter keeps the topics apart; adding to one shared list would
            // give every chapter all the topics added so far.
            topics = new ArrayList<>();
            topics.add(topic);
            chapter.setTopics(topics);
            chapters.add(chapter);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters_list);
        // SubjectAdapter sets this extra to the tapped subject's name.
        String title = getIntent().getStringExtra("title");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle(title);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        bindViews();
        loadChapters();
        layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ChapterAdapter(this,chapters);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow reports android.R.id.home and is handled as Back; the superclass result is
        // still returned.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
