/*
 * Passes the event name unchanged to FlurryAgent.logEvent, adding no parameters.
 */
package com.brinedor.adcommon;

import com.flurry.android.FlurryAgent;

/**
 * Analytics events of the ad library, sent through Flurry as the app's own events are.
 */
public class AnalysisUtils {
    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }
}
