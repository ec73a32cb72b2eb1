/*
 * Shows the images of one showcase post as swipeable pages. onCreate takes the album index from
 * the "position" extra, with 0 as the default, and the album list from
 * ShowCase_updated.showcaseData. loadImages posts that album's school_id and post_id to
 * get-post-images.php and gives the returned image URLs to an ImagePagerAdapter.
 */
package com.pridevio.velocity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.pridevio.velocity.adapters.ImagePagerAdapter;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullScreenViewActivity extends BaseActivity {

    private ShowCase_updated showcase;
    private ViewPager viewPager;
    private String imagesUrl;
    StringBuilder images = new StringBuilder();

    private String showcase_content;

    ArrayList<String> imageUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the inherited base URL before the request in loadImages uses it.
        imagesUrl = preferences.getBaseUrl() + "get-post-images.php";
        setContentView(R.layout.activity_fullscreen_view);

        viewPager = (ViewPager) findViewById(R.id.pager);

        showcase = new ShowCase_updated();

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        showcase_content = intent.getStringExtra("showcase");
        // The content comes from the static ShowCase_updated.showcaseData. This replaces the value
        // read from the intent on the previous line.
        showcase_content = ShowCase_updated.showcaseData.toString();
        loadImages(position);
    }

    /**
     * The images of the album at position of showcase_content, one page each.
     */
    public void loadImages(int position) {
        try {
            // showcase_content must be a JSON array string. An index past its end throws, the
            // catch below logs it, and the pager stays empty.
            JSONObject album = new JSONArray(showcase_content).getJSONObject(position);
            JSONObject json = new JSONObject();
            json.put("school_id", album.getString("school_id"));
            json.put("post_id", album.getString("post_id"));
            new JsonPostTask(this, json, imagesUrl, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The status key's name comes from the R.string.resp resource; any status
                        // other than "success" leaves the pager unchanged.
                        if (responseJson.getString(getString(R.string.resp)).equals("success")) {
                            imageUrls.clear();
                            JSONArray array = responseJson.getJSONArray("images");
                            for (int i = 0; i < array.length(); i++) {
                                // Each file name is appended to images_path after a slash: path
                                // "p" and name "a.jpg" give "p/a.jpg".
                                imageUrls.add(responseJson.getString("images_path") + "/" + array.getString(i));
                            }
                            // A new adapter replaces the pages on every successful reply.
                            viewPager.setAdapter(new ImagePagerAdapter(FullScreenViewActivity.this, imageUrls));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
