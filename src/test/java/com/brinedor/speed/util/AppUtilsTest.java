package com.brinedor.speed.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @Test
    public void versionIsUpToDateComparingPartByPartAsNumbers() {
        assertTrue(AppUtils.isVersionUpToDate("1.0.2", "1.0.2"));
        assertTrue(AppUtils.isVersionUpToDate("1.2", "1.2.0"));
        assertTrue(AppUtils.isVersionUpToDate("1.9.5", "1.10"));
        assertFalse(AppUtils.isVersionUpToDate("1.0.10", "1.0.9"));
        assertFalse(AppUtils.isVersionUpToDate("1.2.1", "1.2"));
        assertFalse(AppUtils.isVersionUpToDate("2.0", "1.99.99"));
    }

    @Test
    public void timeWindowHoldsForItsMinutesAfterTheStoredTime() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The ad singletons stamp the load time in SpUtils' "sysconfig" file.
        context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).edit()
                .putLong("recent", now - 4 * 60 * 1000L)
                .putLong("old", now - 6 * 60 * 1000L)
                .commit();

        assertTrue(AppUtils.checkTimeWindow("recent", 5, context));
        assertFalse(AppUtils.checkTimeWindow("old", 5, context));
        assertFalse(AppUtils.checkTimeWindow("never", 5, context));
        assertFalse(AppUtils.checkTimeWindow("recent", 5, null));
    }
}
