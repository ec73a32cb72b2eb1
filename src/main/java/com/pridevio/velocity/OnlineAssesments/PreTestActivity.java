/*
 * Shows the details of one topic before its test: the chapter number and name, the topic name and
 * id, and a status circle with an action label. All values arrive as string extras on the starting
 * intent, which TopicAdapter fills for a green or red topic. They are read once in onCreate, after
 * the views are bound. The status decides the circle's drawable and the label text.
 */
package com.pridevio.velocity.OnlineAssesments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.R;

public class PreTestActivity extends AppCompatActivity {
    TextView chapterNameView, chapterNoView, topicNameView, topicStatusView, circleView, topicIdView;
    String chapterName,chapterNo,topicName,topicStatus,topicId;
    private void bindViews() {
        chapterNoView=findViewById(R.id.tvChapterNo);
        chapterNameView=findViewById(R.id.tvChapterName);
        topicNameView=findViewById(R.id.tvTopicName);
        topicStatusView=findViewById(R.id.tvTopicStatus);
        circleView=findViewById(R.id.tvCircle);
        topicIdView=findViewById(R.id.tvTopicId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_test);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("Pre Test Info");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        bindViews();
        // The extra keys must match the ones TopicAdapter puts: chapterNo, chapterName, topicName,
        // topicStatus and topicId.
        Intent intent = getIntent();
        chapterNo = intent.getStringExtra("chapterNo");
        chapterName=intent.getStringExtra("chapterName");
        topicName=intent.getStringExtra("topicName");
        topicStatus = intent.getStringExtra("topicStatus");
        topicId=intent.getStringExtra("topicId");

        chapterNameView.setText(chapterName);
        chapterNoView.setText(chapterNo);
        topicNameView.setText(topicName);
        // Only the id gets a prefix; the other texts are shown as passed.
        topicIdView.setText("Topic Id - "+topicId);

        // Only "green" and "red" are handled, and any other status leaves the label and circle at
        // their layout defaults. Green reads "Take" and red reads "Re-Take", unlike the list's
        // "Test" and "ReTake".
        if(topicStatus.equals("green"))
        {
            topicStatusView.setText("Take");
            circleView.setBackground(getResources().getDrawable(R.drawable.border2_green));
            topicStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        else if(topicStatus.equals("red"))
        {
            topicStatusView.setText("Re-Take");
            circleView.setBackground(getResources().getDrawable(R.drawable.border2_red));
            topicStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts as Back, and the superclass result is returned either way.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
