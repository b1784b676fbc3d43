/*
 * Key-value storage contract for the SDK's settings. Each read takes a default to return for a
 * missing key.
 */
package com.belnofen.pedesxsdk.newTask.sp;

public interface ISharedPreferences {

    boolean contains(String key);

    int getInt(String key, int defValue);

    String getString(String key, String defValue);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defValue);

    void putBoolean(String key, boolean value);
}
