/*
 * Plays a video full screen in a WebView with JavaScript enabled, loading the URL passed in the
 * intent's video_id extra.
 */
package com.pridevio.velocity.DigitalContent;

import android.Manifest;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pridevio.velocity.R;

public class VimeoVideoActivity extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web);
        getSupportActionBar().hide();
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.INTERNET}, 111);
        webView = (WebView)findViewById(R.id.videoView);
        // Passed straight to loadUrl, so the extra must be a loadable URL and not a bare id.
        String videoUrl = getIntent().getStringExtra("video_id");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(videoUrl);
    }
}
