// Stands in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry here serves:
// a local recorder that writes each logged exception to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
