/*
 * Opens the assessments section by showing subjects in a two-column grid under a fixed action bar
 * title. onCreate styles the action bar, finds the grid, fills in the sample subjects and attaches
 * a SubjectAdapter. Tapping a card moves on to that subject's chapters.
 */
package com.pridevio.velocity.OnlineAssesments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;

import java.util.ArrayList;

public class SubjectsListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    SubjectAdapter adapter;
    ArrayList<Subject> subjects = new ArrayList<>();
    private void bindViews()
    {
        recyclerView=findViewById(R.id.rvSubjectgrid);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjects_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("Online Assesments");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        bindViews();
        // i runs over 1 and 2, so the grid holds eight cards: English, Science, Maths and History
        // with count "1", then the same four with count "2".
        for(int i=1;i<3;i++)
        {
            subjects.add(new Subject("English",String.valueOf(i),R.drawable.english));
            subjects.add(new Subject("Science",String.valueOf(i),R.drawable.science));
            subjects.add(new Subject("Maths",String.valueOf(i),R.drawable.maths));
            subjects.add(new Subject("History",String.valueOf(i),R.drawable.history));
        }
        // With two columns, the four subjects of each pass fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        adapter = new SubjectAdapter(this,subjects);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts as Back, and the superclass result is still returned.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
