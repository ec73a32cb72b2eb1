/*
 * Shows a two-page ViewPager, events then holidays, and mirrors it with action bar tabs kept in
 * step both ways. Choosing a tab moves the pager, and swiping the pager selects the matching tab.
 * The action bar gets its colour, a title, a transparent icon and an up arrow that acts as back.
 */
package com.pridevio.velocity.calenderModule;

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
import com.pridevio.velocity.EventsFragment;
import com.pridevio.velocity.HolidaysFragment;
import com.pridevio.velocity.R;

/**
 * Screen that shows the school calendar of events and holidays.
 */
public class Callendar_updated extends BaseActivity implements ActionBar.TabListener {
    private ActionBar actionBar;
    private ViewPager viewPager;
    /** Tab i stands for page i of the pager: events, then holidays. */
    private String[] tabTitles = {" EVENTS", " HOLIDAYS"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callendar);
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("CALENDAR");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // A fully transparent icon keeps the home area enabled without showing any picture.
        actionBar.setIcon(new ColorDrawable(0x00000000));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The adapter is set before the tabs are added because adding the first tab selects it,
        // which calls onTabSelected and moves the pager. getCount must match tabTitles' length, or
        // tabs and pages fall out of step.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the holidays page.
                return position == 0 ? new EventsFragment() : new HolidaysFragment();
            }
        });
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (int i = 0; i < tabTitles.length; i++) {
            actionBar.addTab(actionBar.newTab().setText(tabTitles[i]).setTabListener(this));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting a tab calls onTabSelected, which sets the page already current, so
                // this does not loop back.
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
        // The up arrow behaves like the back button; the super result is still returned for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
