package com.pridevio.velocity;

import org.json.JSONArray;

/**
 * Screen that shows the school's showcase posts.
 */
public class ShowCase_updated extends BaseActivity {
    public static JSONArray showcaseData = new JSONArray();
}
