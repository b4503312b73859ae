/*
 * Reads and writes booleans, ints and strings in the app's default SharedPreferences through a
 * stateless singleton that looks up the preferences on every call.
 */
package com.veldalin.android.fw.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldalin.android.fw.base.BaseApplication;

/**
 * SharedPreferences 帮助类，使用应用默认的SharedPreferences
 */
public class PreferencesHelper {

    private static final PreferencesHelper instance = new PreferencesHelper();

    public static PreferencesHelper getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        // BaseApplication must be created first; before that the context passed here is null.
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
