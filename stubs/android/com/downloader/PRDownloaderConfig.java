// Stand-in for PRDownloader's com.downloader.PRDownloaderConfig (the library is not served by the registry).
package com.downloader;

/**
 * Settings given to PRDownloader.initialize. The database flag is kept but this stand-in has no
 * database (it does not resume downloads).
 */
public class PRDownloaderConfig {

    final boolean databaseEnabled;

    private PRDownloaderConfig(Builder builder) {
        this.databaseEnabled = builder.databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        boolean databaseEnabled;

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
