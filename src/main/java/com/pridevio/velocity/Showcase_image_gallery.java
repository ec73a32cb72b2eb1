/*
 * Shows a set of images in a swipeable pager. The extras give the action-bar title, a caption, a
 * base path and a comma-separated list of file names. Each name becomes one page URL for
 * ImagePagerAdapter.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.velocity.adapters.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * Screen that shows attached images full size as a gallery.
 */
public class Showcase_image_gallery extends BaseActivity {

    ViewPager viewPager;
    TextView titleView;
    /** Image_url + "/" + each name of the "images" comma list, one page each. */
    ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase_gallery);
        Intent intent = getIntent();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Showcase_image_gallery.this, R.color.ab_bg)));
        // title_head goes to the action bar and title to the text view; a missing extra gives
        // null, which shows as no text.
        actionBar.setTitle(intent.getStringExtra("title_head"));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(0x00000000));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.gallery_pager);
        titleView = (TextView) findViewById(R.id.gallery_title);
        titleView.setText(intent.getStringExtra("title"));

        String imagesPath = intent.getStringExtra("Image_url");
        // With path P, "a.jpg,b.jpg" gives P/a.jpg and P/b.jpg; split drops trailing empty names
        // but keeps an empty middle one, and a missing images extra throws a NullPointerException
        // here.
        for (String name : intent.getStringExtra("images").split(",")) {
            imageUrls.add(imagesPath + "/" + name);
        }
        viewPager.setAdapter(new ImagePagerAdapter(this, imageUrls));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
