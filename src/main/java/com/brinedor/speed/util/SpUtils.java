/*
 * Wraps two private SharedPreferences files. sysconfig is opened through the application context
 * and holds string, boolean and long values. fotoad_uuid_config is opened through a context the
 * caller passes and holds strings. Every reader returns the supplied default when the key is
 * absent. The sysconfig writers use commit, which writes to disk before returning. putUuidString
 * uses apply, which updates memory at once and writes in the background.
 */
package com.brinedor.speed.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.speed.SpeedApplication;

/**
 * SP工具类
 *
 */

public class SpUtils {

    private static final String UUID_CONFIG_FILE = "fotoad_uuid_config";

    public static SharedPreferences getSysConfig() {
        return SpeedApplication.getAppContext().getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String deValue) {
        return getSysConfig().getString(key, deValue);
    }

    public static void putString(String strKey, String strValue) {
        SharedPreferences.Editor editor = getSysConfig().edit();

        editor.putString(strKey, strValue);
        // commit blocks the calling thread on disk I/O, and its success flag is discarded here.
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean deValue) {
        return getSysConfig().getBoolean(key, deValue);
    }


    public static void putBoolean(String strKey, boolean bValue) {
        SharedPreferences.Editor editor = getSysConfig().edit();

        editor.putBoolean(strKey, bValue);
        editor.commit();
    }


    /**
     * Reading a key that was stored with another type throws ClassCastException, for example
     * getLong on a value written by putString.
     */
    public static long getLong(String key, long deValue) {
        return getSysConfig().getLong(key, deValue);
    }

    public static void putLong(String strKey, long lValue) {
        SharedPreferences.Editor editor = getSysConfig().edit();

        editor.putLong(strKey, lValue);
        editor.commit();
    }

    public static SharedPreferences getUuidConfig(Context context) {
        return context.getSharedPreferences(UUID_CONFIG_FILE, Context.MODE_PRIVATE);
    }

    public static String getUuidString(Context context, String key, String deValue) {
        return getUuidConfig(context).getString(key, deValue);
    }

    public static void putUuidString(Context context, String strKey, String strValue) {
        SharedPreferences.Editor editor = getUuidConfig(context).edit();

        editor.putString(strKey, strValue);
        editor.apply();
    }
}
