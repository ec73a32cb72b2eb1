/*
 * Shows two swipeable pages, homework and then assignments, under action-bar tabs, and keeps the
 * selected tab and the visible page in step. Selecting a tab moves the pager through
 * onTabSelected. Swiping the pager selects the matching tab through the page-change listener.
 */
package com.pridevio.velocity.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.fragments.HomeWorkFragment;
import com.pridevio.velocity.fragments.HomeworkFragment;

/**
 * Shows the student's homework and assignments in tabs; opened from the HOMEWORK tile.
 */
public class HomeWorkTabsActivity extends BaseActivity implements ActionBar.TabListener {
    ViewPager viewPager;
    private ActionBar actionBar;
    // Tab i shows page i of the pager: the homework diary, then the assignments.
    private String[] tabTitles = {" Homework", " Assignments"};
    private int[] tabIcons = {R.drawable.ic_homework, R.drawable.pdf_icon};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_reply);
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("HOMEWORK");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The adapter is set before the tabs are added because adding the first tab selects it and
        // calls onTabSelected, which sets the pager's current item.
        viewPager.setAdapter(new HomeworkPagerAdapter(getSupportFragmentManager()));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // tabTitles and tabIcons are read with the same index, so the two arrays must stay the
        // same length, and that length must match getCount.
        for (int i = 0; i < tabTitles.length; i++) {
            actionBar.addTab(actionBar.newTab().setText(tabTitles[i]).setIcon(tabIcons[i]).setTabListener(this));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab row in step when the user swipes instead of tapping a tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem runs
     * for a position only when no fragment exists for it yet.
     */
    static class HomeworkPagerAdapter extends FragmentPagerAdapter {
        HomeworkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreate.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives HomeWorkFragment, and every other position gives HomeworkFragment.
            return position == 0 ? new HomeWorkFragment() : new HomeworkFragment();
        }
    }
}
