// Stand-in for play-services-auth's com.google.android.gms.auth.api.credentials.CredentialPickerConfig (not served by the registry).
package com.google.android.gms.auth.api.credentials;

/**
 * How the hint picker should look. Kept only; the stand-in picker shows nothing.
 */
public final class CredentialPickerConfig {

    final boolean showCancelButton;

    private CredentialPickerConfig(Builder builder) {
        this.showCancelButton = builder.showCancelButton;
    }

    public static final class Builder {

        boolean showCancelButton = true;

        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(this);
        }
    }
}
