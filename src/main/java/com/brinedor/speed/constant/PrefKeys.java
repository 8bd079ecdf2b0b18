/*
 * Collects the keys under which app settings are saved to and read from shared preferences as
 * public static strings, so every reader and writer of a setting uses the same key.
 */
package com.brinedor.speed.constant;

public class PrefKeys {
    public static String flagArp =                  "flag_arp";
    public static String lastPhoneBoost =           "last_phone_boost";
    public static String fiveStarDialogIsShow =     "FiveStarDialogIsShow";
    public static String appOpenTimesCount =        "AppOpenTimesCount";
    public static String ignoreVersion =            "IgnoreVersion";

    public static String lastTimeConfigJson =       "GetLastTimeConfigJson";
    public static String configJson =               "ConfigJson";
    /** Host MainFragmentOne pings (default preferences); unset means 220.255.2.153. */
    public static String pingHost =                 "PingHost";
}
