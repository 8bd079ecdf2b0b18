/*
 * Reads and writes string and int values in one private preferences file named by PREFS_NAME,
 * shared by every caller of this class.
 */
package com.brinedor.adcommon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad library's own preferences file.
 */
public class SharedPreferencesUitl {
    private static final String PREFS_NAME = "adcommon";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedPreferencesString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setSharedPreferencesString(Context context, String key, String value) {
        // apply updates memory at once and writes the file in the background, so a later read
        // already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setSharedPreferencesInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
