/*
 * Derives a name-based UUID from ANDROID_ID followed by Build.MODEL, so the same pair always gives
 * the same id.
 */
package com.brinedor.adcommon.getuuid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * An id of the device rather than of the install: the same after a reinstall, made from the
 * device's ANDROID_ID and model.
 */
public class UniversalID {
    public static String getUniversalID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is concatenated as the text "null".
        return UUID.nameUUIDFromBytes((androidId + Build.MODEL).getBytes()).toString();
    }
}
