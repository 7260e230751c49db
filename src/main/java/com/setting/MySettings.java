package com.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 * The context is only reached when a method runs: SplashActivity builds this in its constructor,
 * before the activity has a base context.
 * Values stored under a key that a caller names are kept as text, so a key read both as text and
 * as a flag reads the same entry.
 */
public class MySettings {
    private static final String FILE_NAME = "app_settings";
    private static final String KEY_MODE = "mode";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_EXPIRE_DAYS = "expire_days";
    private static final String KEY_FIRST_RUN_DONE = "first_run_done";
    private static final String KEY_SIGN = "sign";
    private static final String POSITION_PREFIX = "position:";

    private final Context context;

    public MySettings(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getValue(key, "");
    }

    public String getValue(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putValue(String key, boolean value) {
        putValue(key, String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getValue(key, "false"));
    }

    public void setMode(int mode) {
        prefs().edit().putInt(KEY_MODE, mode).apply();
    }

    public String getChannel() {
        return prefs().getString(KEY_CHANNEL, "");
    }

    public void setChannel(String channel) {
        prefs().edit().putString(KEY_CHANNEL, channel).apply();
    }

    public String getCountry() {
        return prefs().getString(KEY_COUNTRY, "");
    }

    public void setCountry(String country) {
        prefs().edit().putString(KEY_COUNTRY, country).apply();
    }

    public int getVersionCode() {
        return prefs().getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        prefs().edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    /** Forgets every stored setting (SplashActivity calls it when the server's version code rises). */
    public void reset() {
        prefs().edit().clear().apply();
    }

    public String getDeviceId() {
        return prefs().getString(KEY_DEVICE_ID, "");
    }

    public void setDeviceId(String deviceId) {
        prefs().edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public void setExpireDays(int days) {
        prefs().edit().putInt(KEY_EXPIRE_DAYS, days).apply();
    }

    public boolean isFirstRun() {
        return !prefs().getBoolean(KEY_FIRST_RUN_DONE, false);
    }

    public void markFirstRun() {
        prefs().edit().putBoolean(KEY_FIRST_RUN_DONE, true).apply();
    }

    /** The stored signature text that SplashActivity mixes into its secret key; empty until one is stored. */
    public String getSign() {
        return prefs().getString(KEY_SIGN, "");
    }

    /** Playback position (ms) of the title that key names, for resuming it. */
    public void savePosition(String key, long position) {
        prefs().edit().putLong(POSITION_PREFIX + key, position).apply();
    }

    public long getPosition(String key) {
        return prefs().getLong(POSITION_PREFIX + key, 0L);
    }
}
