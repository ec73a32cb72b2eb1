// Stand-in for play-services-auth's com.google.android.gms.auth.api.credentials.HintRequest (not served by the registry).
package com.google.android.gms.auth.api.credentials;

/**
 * What hint the caller asks for (here: a phone number). Kept only; the stand-in picker offers none.
 */
public final class HintRequest {

    final CredentialPickerConfig hintPickerConfig;
    final boolean phoneNumberIdentifierSupported;

    private HintRequest(Builder builder) {
        this.hintPickerConfig = builder.hintPickerConfig;
        this.phoneNumberIdentifierSupported = builder.phoneNumberIdentifierSupported;
    }

    public static final class Builder {

        CredentialPickerConfig hintPickerConfig;
        boolean phoneNumberIdentifierSupported;

        public Builder setHintPickerConfig(CredentialPickerConfig hintPickerConfig) {
            this.hintPickerConfig = hintPickerConfig;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean phoneNumberIdentifierSupported) {
            this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(this);
        }
    }
}
