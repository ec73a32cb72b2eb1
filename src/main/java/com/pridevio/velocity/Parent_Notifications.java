package com.pridevio.velocity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.velocity.adapters.EmptyPagerAdapter;

public class Parent_Notifications extends AppCompatActivity implements ActionBar.TabListener {
	private ActionBar actionBar;
	private ViewPager viewPager;
	private EmptyPagerAdapter pagerAdapter;
	/**
	 * Titles and icons pair by index and must have equal lengths, since the loop runs over
	 * tabTitles.length.
	 */
	private String[] tabTitles = {" INBOX", " SENT"};
	private int[] tabIcons = { R.drawable.inbox,R.drawable.sent};
	RelativeLayout composeLayout;



	@Override
	public void d(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * A selected tab moves the pager to the same position.
	 */
	@Override
	public void i(ActionBar.Tab tab, FragmentTransaction ft) {
		this.viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void h(ActionBar.Tab tab, FragmentTransaction ft) {
	}



	static {
		// This runs once when the class loads, before any instance is created.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Back always starts GridActivity instead of finishing. super is not called, so this activity
	 * stays in the back stack.
	 */
	@Override
	public void onBackPressed() {

		startActivity(new Intent(Parent_Notifications.this,GridActivity.class));
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytabactivity);
		viewPager =  findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(c.g.e.a.d(this,R.color.ab_bg));

		actionBar.u(colorDrawable);
		actionBar.I("NOTIFICATIONS");
		actionBar.z(true);
		actionBar.A(true);

		actionBar.E(new ColorDrawable(0x00000000));
		actionBar.B(true);
		actionBar.C(R.drawable.ic_left_arrow);
		actionBar.x(true);

		pagerAdapter = new EmptyPagerAdapter(getSupportFragmentManager());
		composeLayout = (RelativeLayout) findViewById(R.id.compose_rlay);

		viewPager.setAdapter(pagerAdapter);
		actionBar.D(true);
		actionBar.F(2);
		for (int i = 0; i < tabTitles.length; i++) {

			actionBar.g( actionBar.o()
					.i(tabTitles[i] )
					.g(tabIcons[i])
					.h(this));

		}
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void c(int position) {
						// The pager's page is passed back to the action bar, keeping tabs and
						// pages in step in both directions.
						actionBar.G(position);
					}

					@Override
					public void b(int state) {
					}

					@Override
					public void onPageScrolled(int position, float paramFloat,
											   int paramInt2) {
					}
				});

		composeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(Parent_Notifications.this,ComposeNotf.class));

			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home goes through onBackPressed, so it leads to GridActivity too.
		if (item.getItemId() == android.R.id.home ) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
