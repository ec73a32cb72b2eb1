// Stand-in for play-services-auth's com.google.android.gms.auth.api.credentials.CredentialsApi (not served by the registry).
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The credentials service as reached through Auth.CredentialsApi.
 */
public interface CredentialsApi {

    /**
     * A PendingIntent to start for result; the picker answers with the chosen Credential, or with
     * RESULT_CANCELED when nothing was chosen.
     */
    PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request);
}
