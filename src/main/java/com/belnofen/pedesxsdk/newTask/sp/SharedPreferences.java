/*
 * Implements ISharedPreferences over one private Android preferences file named by NAME, opened
 * once in the constructor. Each read passes straight through to that file. Each write opens its
 * own editor and applies a single value, so two puts in a row are two separate edits.
 */
package com.belnofen.pedesxsdk.newTask.sp;

import android.content.Context;

/**
 * The SDK's values in the app's shared preferences.
 */
public class SharedPreferences implements ISharedPreferences {

    public static final String NAME = "pedesxsdk";

    private final android.content.SharedPreferences preferences;

    public SharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        // apply writes to disk in the background: reads see the new value at once, but it may not
        // be persisted yet if the process dies.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
