package com.pridevio.velocity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class FullScreenViewActivity extends BaseActivity {

    private ShowCase_updated showcase;
    private ViewPager viewPager;
    private String imagesUrl;
    StringBuilder images = new StringBuilder();

    private String showcase_content;

    ArrayList<String> imgs_arr = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagesUrl = preferences.getBaseUrl() + "get-post-images.php";
        setContentView(R.layout.activity_fullscreen_view);

        viewPager = (ViewPager) findViewById(R.id.pager);

        showcase = new ShowCase_updated();

        Intent i = getIntent();
        // Defaults to 0 when the extra is absent.
        int position = i.getIntExtra("position", 0);
        showcase_content = i.getStringExtra("showcase");
        // The content comes from the static ShowCase_updated.showcaseData. This replaces the value
        // read from the intent on the previous line.
        showcase_content = ShowCase_updated.showcaseData.toString();

    }


}
