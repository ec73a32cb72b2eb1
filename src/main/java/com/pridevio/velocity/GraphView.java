/*
 * Shows a server-drawn marks graph in a WebView. onCreate reads the school, class and login
 * details from the first row of the local SchoolParent database. It then picks one of three graph
 * pages by class_type and loads it with the school id, email and password as query parameters.
 * When class_type is empty or not 1, 2 or 3, the URL stays empty and nothing is loaded. Page load
 * errors replace the view's content with a short text message.
 */
package com.pridevio.velocity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

public class GraphView extends BaseActivity {
    private static String dataPath = "";
    private static String dbName = "SchoolParent";
    WebView webView;
    SQLiteDatabase database;
    String dbPath, schoolId = "", classId = "", classType = "", userEmail = "", userPassword = "", schoolName = "";
    String graphUrl = "";
    Boolean hasConnection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(GraphView.this, R.color.ab_bg)));
        ab.setTitle("GRAPH");
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        try {
            // Both branches name the app's private databases directory. On API 17 and above it is
            // built from ApplicationInfo.dataDir, and older devices use the parent of the files
            // directory.
            if (Build.VERSION.SDK_INT >= 17) {
                dataPath = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                dataPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbPath = dataPath + dbName;

            // Only the first row is read. A missing table or an empty table throws, and the catch
            // leaves every field empty, so no URL is built.
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            final Cursor cur = database.rawQuery("select school_name,school_id,class_id,class_type,uemail,upwd from SchoolParent", null);
            cur.moveToFirst();
            schoolName = cur.getString(cur.getColumnIndex("school_name"));
            schoolId = cur.getString(cur.getColumnIndex("school_id"));
            classId = cur.getString(cur.getColumnIndex("class_id"));
            classType = cur.getString(cur.getColumnIndex("class_type"));
            userEmail = cur.getString(cur.getColumnIndex("uemail"));
            userPassword = cur.getString(cur.getColumnIndex("upwd"));
            cur.close();
            database.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // preferences is inherited from BaseActivity and supplies the base URL. class_type "1"
        // selects the CBSE page, "2" the others page and "3" the state page. For example,
        // class_type "2" with school id 7 gives the base URL plus
        // get-others-graph.php?school_id=7&reg_id=<email>&password=<pwd>.
        if (classType.length() > 0) {
            if (classType.equals("1"))
                graphUrl = preferences.getBaseUrl() + "get-cbse-graph.php?school_id=" + schoolId + "&reg_id=" + userEmail + "&password=" + userPassword;
            else if (classType
                    .equals("2"))
                graphUrl = preferences.getBaseUrl() + "get-others-graph.php?school_id=" + schoolId + "&reg_id=" + userEmail + "&password=" + userPassword;
            else if (classType
                    .equals("3"))
                graphUrl = preferences.getBaseUrl() + "get-state-graph.php?school_id=" + schoolId + "&reg_id=" + userEmail + "&password=" + userPassword;


        }
        // The layout is set only after the URL is built. findViewById must follow setContentView,
        // or it finds no WebView.
        setContentView(R.layout.web);
        webView = (WebView) findViewById(R.id.parent_webView1);
        // JavaScript and pinch zoom with built-in controls are enabled for the graph page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            @Override
            public void onPageFinished(WebView view, String url) {

                // Dismisses and clears the dialog only when one is showing. Any exception raised
                // here is logged and the page stays as loaded.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with a plain text notice passed through loadData as
                // HTML.
                webView.loadData("Please check Your internet & restart app.", "text/html", "UTF-8");
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }
        });

        // An empty URL, caused by an unknown class_type or a failed database read, leaves the
        // WebView blank.
        if (graphUrl.length() > 0)
            webView.loadUrl(graphUrl);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow calls onBackPressed and then returns whatever the superclass reports.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
