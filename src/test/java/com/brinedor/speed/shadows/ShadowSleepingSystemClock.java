/*
 * Replaces SystemClock.sleep with a real Thread.sleep in tests that use this shadow; the rest of
 * its behaviour comes from ShadowPausedSystemClock.
 */
package com.brinedor.speed.shadows;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep sleeps for real, as on a device. Robolectric's own only moves its clock while
 * System.currentTimeMillis keeps real time, so a thread that paces a timed loop with
 * SystemClock.sleep (MainFragmentOne's upload probe) would spin and flood the main looper.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and re-sets the flag for the caller. The
            // platform's SystemClock.sleep instead keeps sleeping for the full time and re-sets
            // the flag afterwards.
            Thread.currentThread().interrupt();
        }
    }
}
