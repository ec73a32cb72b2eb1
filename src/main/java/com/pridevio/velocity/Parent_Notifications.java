/*
 * Hosts the inbox and sent notification lists as two action-bar tabs over a ViewPager. A tab tap
 * moves the pager, and a swipe selects the matching tab, which keeps the two in step. Tapping the
 * compose area opens the composer, and both the back button and the up arrow open GridActivity.
 */
package com.pridevio.velocity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.velocity.adapters.EmptyPagerAdapter;

public class Parent_Notifications extends AppCompatActivity implements ActionBar.TabListener {
	private ActionBar actionBar;
	private ViewPager viewPager;
	private EmptyPagerAdapter pagerAdapter;
	/**
	 * Parallel to tabIcons: index 0 pairs " INBOX" with the inbox icon. The tab loop is bounded by
	 * the length of this array, so both arrays need the same length.
	 */
	private String[] tabTitles = {" INBOX", " SENT"};
	private int[] tabIcons = { R.drawable.inbox,R.drawable.sent};
	RelativeLayout composeLayout;



	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions match pager pages one to one, so the tab index is used directly as the
		// page index.
		this.viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}



	static {
		// Runs once when the class loads and enables vector drawables from resources, which the
		// tab icons may use.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public void onBackPressed() {

		// Back always opens GridActivity in place of the default back behaviour.
		startActivity(new Intent(Parent_Notifications.this,GridActivity.class));
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytabactivity);
		viewPager =  findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg));

		actionBar.setBackgroundDrawable(colorDrawable);
		actionBar.setTitle("NOTIFICATIONS");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The adapter uses the support fragment manager to supply the pages for the two tabs.
		pagerAdapter = new EmptyPagerAdapter(getSupportFragmentManager());
		composeLayout = (RelativeLayout) findViewById(R.id.compose_rlay);

		viewPager.setAdapter(pagerAdapter);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < tabTitles.length; i++) {

			actionBar.addTab( actionBar.newTab()
					.setText(tabTitles[i] )
					.setIcon(tabIcons[i])
					.setTabListener(this));

		}
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeps the selected tab in step when the user swipes between pages.
						actionBar.setSelectedNavigationItem(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
											   int positionOffsetPixels) {
					}
				});

		composeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the compose screen on top of this one.
				startActivity(new Intent(Parent_Notifications.this,ComposeNotf.class));

			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow goes through onBackPressed, so it also opens GridActivity.
		if (item.getItemId() == android.R.id.home ) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
