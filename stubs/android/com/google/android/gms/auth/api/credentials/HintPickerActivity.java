// Stand-in for the phone-number hint picker screen of play-services-auth (not served by the registry).
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.os.Bundle;

/**
 * No phone number is known on this device, so the picker answers as if the user dismissed it.
 */
public class HintPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
