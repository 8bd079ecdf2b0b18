// Stands in for Flurry Analytics (com.flurry.android.FlurryAgent), which no registry here serves:
// a local recorder that writes each event to the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "logEvent: " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent: " + eventId + " " + parameters);
    }

    /**
     * The context is ignored, and no session ends. The call only writes one log line.
     */
    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }
}
