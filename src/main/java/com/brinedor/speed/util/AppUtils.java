/*
 * Static helpers for the rest of the app, with no state of their own. The version name and code
 * and the package name come from the shared Utils, and the time windows read the timestamps
 * SpUtils stores. Store links are built from the running package's name. Methods that start an
 * activity add FLAG_ACTIVITY_NEW_TASK, so any Context can call them.
 */
package com.brinedor.speed.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.brinedor.adcommon.Utils;

import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: package and version facts, the Play Store and browser, screen and memory
 * sizes, the network state and the stored time windows.
 */
public class AppUtils {

    /**
     * The package of the Play Store app; openInGooglePlay pins its intent to it.
     */
    private static final String GOOGLE_PLAY = "com.android.vending";
    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String STORE_DETAILS = "https://play.google.com/store/apps/details?id=";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * True while fewer than {@code minutes} minutes have passed since the time (ms, as
     * Calendar.getTimeInMillis) stored with SpUtils under {@code key}: the ad singletons reuse a
     * cached ad inside that window. No stored time, or a null context, is outside the window.
     */
    public static boolean checkTimeWindow(String key, int minutes, Context context) {
        if (context == null) return false;
        // With minutes 30 the window is 1,800,000 ms. A stored time 20 minutes old gives 1,200,000
        // < 1,800,000, so the result is true. With no stored value the default 0 makes the
        // difference the whole epoch time, so the result is false.
        return System.currentTimeMillis() - SpUtils.getLong(key, 0L) < minutes * 60 * 1000L;
    }

    /** Converts density-independent pixels to pixels, rounded to the nearest pixel. */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds: 3 dip at density 1.5 is 4.5, plus 0.5 is 5.0, giving
        // 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Free memory of the device in bytes. */
    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    /** Total memory of the device in bytes. */
    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static String getAppPackageName(Context context) {
        return Utils.getPackageName(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package data; only the lookup's success matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        return Utils.getVersionName(context);
    }

    /** The version code as a string, as the push server takes it. */
    public static String getVersionCode(Context context) {
        return String.valueOf(Utils.getVersionCode(context));
    }

    /**
     * True when {@code localVersion} is at least {@code latestVersion}, comparing the dot-separated
     * parts as numbers from the left; a missing or non-numeric part counts as 0, so 1.2 equals 1.2.0
     * and 1.10 is newer than 1.9.
     */
    public static boolean isVersionUpToDate(String latestVersion, String localVersion) {
        String[] latestParts = latestVersion.split("\\.");
        String[] localParts = localVersion.split("\\.");
        // Trace for latest "2.0" and local "1.9.9": part 0 is 2 against 1, so local is older and
        // the result is false. For "1.2" against "1.2.0", all three parts compare equal.
        for (int i = 0; i < Math.max(latestParts.length, localParts.length); i++) {
            int latest = versionPart(latestParts, i);
            int local = versionPart(localParts, i);
            if (latest != local) {
                return local > latest;
            }
        }
        // Every part matched, so an equal version counts as up to date.
        return true;
    }

    private static int versionPart(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            // "1.2a" makes the part 0, so "1.2a" compares like "1.0".
            return 0;
        }
    }

    /** The app's Play Store page as a web link, which the store and a browser both open. */
    public static String getStoreLink(Context context) {
        return STORE_DETAILS + context.getPackageName();
    }

    /** The app's page in the store app. */
    public static Uri getMarketUri(Context context) {
        return Uri.parse(MARKET_DETAILS + context.getPackageName());
    }

    /**
     * Opens a store link, or the page of a bare package name, in the Play Store. Returns false when
     * the store could not be started.
     */
    public static boolean openInGooglePlay(String link, Context context) {
        Uri uri = Uri.parse(link.contains(":") ? link : MARKET_DETAILS + link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package skips the chooser. It also means the intent fails with
        // ActivityNotFoundException when the store app is absent or disabled, which gives false.
        intent.setPackage(GOOGLE_PLAY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Hands a link to whatever app views it (a browser, or the store for market: links). */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Callers include receivers and the application context, which have no task of their own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No catch here, so ActivityNotFoundException reaches the caller when no app handles the
        // link.
        context.startActivity(intent);
    }

    /** The device's country code, e.g. "CN". */
    public static String getCountryCode() {
        // This is empty when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    /** The device's language code, e.g. "en". */
    public static String getPreferredLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A new random id for the device when no advertising id can be had; the caller keeps it in its
     * preferences ("deviceUniqueID") and reuses it from there.
     */
    public static String getFallbackId() {
        // Every call gives a different UUID, so the caller must store the first one to keep a
        // stable id.
        return UUID.randomUUID().toString();
    }
}
