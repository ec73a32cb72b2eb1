// Stand-in for play-services-auth's com.google.android.gms.auth.api.Auth (not served by the registry).
package com.google.android.gms.auth.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintPickerActivity;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * The credentials API of Google sign-in. This stand-in has no Google service behind it: its client
 * connects at once on the device and its hint picker offers no phone number.
 */
public final class Auth {

    public static final Api<Api.ApiOptions.NoOptions> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API",
            new Api.AbstractClientBuilder<CredentialsClient, Api.ApiOptions.NoOptions>() {
                @Override
                public CredentialsClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, ConnectionCallbacks connectionCallbacks,
                        OnConnectionFailedListener failedListener) {
                    return new CredentialsClient(looper, connectionCallbacks);
                }
            }, new Api.ClientKey<CredentialsClient>());

    public static final CredentialsApi CredentialsApi = new CredentialsApi() {
        @Override
        public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
            Context context = client.getContext();
            // The intent opens this program's HintPickerActivity, which returns RESULT_CANCELED at
            // once, unlike the real API, whose Google Play services picker can return the chosen
            // phone number as a Credential.
            return PendingIntent.getActivity(context, 0, new Intent(context, HintPickerActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    };

    private Auth() {
    }

    /**
     * A client with nothing to bind to: it is connected as soon as it is asked to connect.
     */
    static final class CredentialsClient implements Api.Client {

        private final Handler handler;
        private final ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        CredentialsClient(Looper looper, ConnectionCallbacks connectionCallbacks) {
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        /**
         * Reports on the client's own thread, as GoogleApiClient requires.
         */
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // Connection succeeds on the next turn of the client's looper without binding any
            // service, unlike the real credentials client, which binds to Google Play services and
            // can fail to connect.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect(String reason) {
            connected = false;
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }
    }
}
