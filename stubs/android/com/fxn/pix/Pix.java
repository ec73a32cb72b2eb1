// Stand-in for com.fxn.pix.Pix, the camera/gallery picker screen (the library is not served by the registry).
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The picker is a device this stand-in does not have: it answers RESULT_CANCELED at once. A picked
 * result carries the chosen file paths as a string list under IMAGE_RESULTS.
 */
public class Pix extends Activity {

    public static final String IMAGE_RESULTS = "image_results";

    static final String OPTIONS = "options";

    public static void start(FragmentActivity context, Options options) {
        context.startActivityForResult(new Intent(context, Pix.class).putExtra(OPTIONS, options), options.requestCode);
    }

    public static void start(Fragment context, Options options) {
        context.startActivityForResult(new Intent(context.getActivity(), Pix.class).putExtra(OPTIONS, options), options.requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
