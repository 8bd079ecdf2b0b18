/*
 * Checks the third main tab's version row and rate row, hosted in a plain FragmentActivity and
 * added with commitNow so its views exist at once. Whether the store is present is set by
 * installing the com.android.vending package in the shadow package manager. Without it the version
 * row starts nothing, while the rate row falls back to a package-less VIEW intent for the same
 * link. Toasts are checked after idling the looper for one second, which runs the delayed work the
 * click posted.
 */
package com.brinedor.speed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.brinedor.speed.test.R;
import com.brinedor.speed.view.CustomToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentThreeTest {

    /**
     * The link that both rows open, in the store and in the browser fallback.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.brinedor.speed.test";

    private FragmentActivity activity;

    @Before
    public void showTab() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MainFragmentThree.newInstance(activity)).commitNow();
    }

    @Test
    public void showsTheVersionAndItsRowOpensTheStoreOnlyWhenInstalled() {
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.tvVersionCode)).getText().toString());

        activity.findViewById(R.id.rlVersion).performClick();
        // No store is installed, so the version row starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        installPlayStore();
        activity.findViewById(R.id.rlVersion).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // With the store installed, the intent is aimed at its package and carries the app's store
        // link.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(STORE_LINK, store.getDataString());
    }

    @Test
    public void rateRowOpensTheStoreOrElseTheBrowserThenShowsTheToast() {
        activity.findViewById(R.id.best_reputation).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // A null package leaves the choice of handler open, which is the browser fallback.
        assertNull(browser.getPackage());
        assertEquals(STORE_LINK, browser.getDataString());
        // The toast comes from delayed work, so one second of looper time is run before checking
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getLatestToast() instanceof CustomToast);

        installPlayStore();
        activity.findViewById(R.id.best_reputation).performClick();
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 2 means each click showed one toast, on the fallback path and on the store path alike.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Installing into the shadow package manager makes the store package visible for the rest of
     * the test only.
     */
    private void installPlayStore() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
    }
}
