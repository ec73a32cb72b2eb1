/*
 * Shows the two submission pages, images and PDFs, in a ViewPager and mirrors them as action bar
 * tabs, keeping both in step: picking a tab moves the pager, and swiping the pager selects the
 * matching tab. The up arrow and the back key both finish the activity, and a custom view in the
 * options menu opens HwRemarksActivity. On restart the pager adapter is notified, so the pager
 * checks its pages again.
 */
package com.pridevio.velocity.HomeWorkReply;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.velocity.R;
import com.pridevio.velocity.ViewHwRemarks.HwRemarksActivity;

public class HwReplyTabAct extends AppCompatActivity implements ActionBar.TabListener {
    ViewPager viewPager;
    private ActionBar actionBar;
    /**
     * Titles here and icons in tabIcons are paired by index with the adapter's pages, 0 for images
     * and 1 for PDFs; the tab loop reads tabIcons[i] for each title, so both arrays need the same
     * length.
     */
    private String[] tabTitles = {" Image Uploads", " Pdf Uploads"};
    ReplyPagerAdapter adapter;
    @Override
    public void onBackPressed() {
        finish();
    }

    private int[] tabIcons = {
            R.drawable.photos,
            R.drawable.pdf_icon
    };


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_reply);
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Submissions");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        adapter = new ReplyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        actionBar.setHomeButtonEnabled(true);
        // Tab mode and the pager's adapter have to be in place before the loop below, because
        // adding the first tab selects it and calls onTabSelected, which uses viewPager.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (int i = 0; i < tabTitles.length; i++) {
            // one action bar tab per page
            actionBar.addTab(actionBar.newTab().setText(tabTitles[i]).setIcon(tabIcons[i]).setTabListener(this));
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab calls onTabSelected, which sets the pager to the page it
                // already shows, so onPageSelected does not fire again and the round trip ends
                // there.
                actionBar.setSelectedNavigationItem(position);
            }
        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_item, menu);
        // Clicks on this item reach the LinearLayout action view rather than
        // onOptionsItemSelected, so the listener is set on that view; the cast requires the
        // viewbtn action layout to be a LinearLayout.
        LinearLayout btnView = (LinearLayout) menu.findItem(R.id.viewbtn).getActionView();
        btnView.setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(HwReplyTabAct.this, HwRemarksActivity.class ));

                                        }}
        );

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; it goes through onBackPressed, which finishes the
        // activity.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
    }
}
