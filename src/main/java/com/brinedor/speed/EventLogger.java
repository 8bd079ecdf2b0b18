/*
 * Sends custom analytics events through Answers only while Fabric.j() returns true, and swallows
 * any Exception so logging does not disturb the caller.
 */
package com.brinedor.speed;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class EventLogger {

    public static void logEvent(String eventName) {
        try {
            if(Fabric.j()) {
                Answers.getInstance().logCustom(new CustomEvent(eventName));
            }
        } catch (Exception e) {
        }
    }

    public static void logEventWithAttributes(String key, Map<String, String> attr) {
        try {
            if(null != attr && 0 != attr.size() && Fabric.j()) {
                // Events are always named "value", and only the map's "value" entry is sent, under
                // the name key; a map lacking that entry throws into the empty catch.
                CustomEvent event = new CustomEvent("value");

                if (null != key && null != attr) {
                    event.putCustomAttribute(key, attr.get("value").toString());
                }

                Answers.getInstance().logCustom(event);
            }
        } catch (Exception e) {
        }
    }

}
