/*
 * Checks AppUtils.isVersionUpToDate: each case gives true exactly when the first version is not
 * above the second.
 */
package com.brinedor.speed.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The update bar's rule: version names compared part by part as numbers. */
public class AppUtilsTest {

    @Test
    public void versionIsUpToDateComparingPartByPartAsNumbers() {
        assertTrue(AppUtils.isVersionUpToDate("1.0.2", "1.0.2"));
        // A missing part counts as zero, so 1.2 equals 1.2.0. As numbers 9 < 10, which puts 1.9.5
        // below 1.10, though "9" sorts after "1" as text.
        assertTrue(AppUtils.isVersionUpToDate("1.2", "1.2.0"));
        assertTrue(AppUtils.isVersionUpToDate("1.9.5", "1.10"));
        assertFalse(AppUtils.isVersionUpToDate("1.0.10", "1.0.9"));
        assertFalse(AppUtils.isVersionUpToDate("1.2.1", "1.2"));
    }
}
