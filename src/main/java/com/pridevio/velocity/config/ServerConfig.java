package com.pridevio.velocity.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: server URL, app mode and package, config status, debug mode, GCM id and
 * free keyed values. Kept in a store of its own, so clearing "Users" at login or logout keeps them.
 * Unset values read as "".
 */
public class ServerConfig {
    public static final String STORE = "ServerConfig";
    public static final String SERVER_URL = "server_url";
    public static final String CONFIG_STATUS = "config_status";

    private final SharedPreferences store;

    public ServerConfig(Context context) {
        store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        return store.getString(key, "");
    }

    public void setValue(String key, String value) {
        store.edit().putString(key, value).apply();
    }

    public String getBaseUrl() {
        return getValue(SERVER_URL);
    }

    public void setServerUrl(String url) {
        setValue(SERVER_URL, url);
    }

    public String getConfigStatus() {
        return getValue(CONFIG_STATUS);
    }

    public void setAppMode(String mode) {
        setValue("app_mode", mode);
    }

    public void setAppPackage(String appPackage) {
        setValue("app_package", appPackage);
    }

    public String getDebugMode() {
        return getValue("debug_mode");
    }

    public String getGcmId() {
        return getValue("gcm_id");
    }

    public void setGcmId(String gcmId) {
        setValue("gcm_id", gcmId);
    }
}
