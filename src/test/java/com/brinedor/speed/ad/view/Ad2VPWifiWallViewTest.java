/*
 * Checks the ad walls, each a pager that holds the filled ad pages followed by one local card,
 * with a row of dots below. Each test stages ad fills, then calls the shared ads singleton's init
 * or the wall's loadWallAd. It then runs the main looper so that posted work and events land
 * before it counts pages. Every wall a test builds is unregistered from the default EventBus when
 * the test ends, so the singleton's events stop reaching walls from finished tests.
 */
package com.brinedor.speed.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.speed.ad.MailWallAds;
import com.brinedor.speed.ad.WifiWallAds;
import com.brinedor.speed.test.R;
import com.duapps.ad.e;
import com.facebook.ads.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Ad2VPWifiWallViewTest {

    @Test
    public void showsTheLocalCardAloneUntilAdsFillThenPutsThemFirst() {
        Application app = RuntimeEnvironment.getApplication();

        // No fill: the wall holds its local card only.
        WifiWallAds.getInstance().init(app);
        // Runs the main-thread work that init posted, so its outcome is in place before the first
        // wall is built.
        shadowOf(Looper.getMainLooper()).idle();
        Ad2VPWifiWallView openWall = new Ad2VPWifiWallView(app);
        openWall.addAvailableAd();
        // A count of 1 means the pager holds the local card alone.
        assertEquals(1, openWall.viewPager.getAdapter().getCount());

        try {
            // Facebook and DU fill: the open wall gets the singleton's events, ad pages go first.
            NativeAd.deliverNext("Wifi Guard", "Checks your network", "Install", null, null);
            e.deliverNext("Net Lock", "Locks your hotspot", "Get", null, null);
            // openWall already exists here, so the rise to 3 shows that a wall takes in fills that
            // arrive after it was built.
            WifiWallAds.getInstance().init(app);
            shadowOf(Looper.getMainLooper()).idle();
            // 3 is the two ad pages plus the local card.
            assertEquals(3, openWall.viewPager.getAdapter().getCount());

            // A wall opened later (the Wi-Fi screen calls this twice) takes the ready ads.
            Ad2VPWifiWallView laterWall = new Ad2VPWifiWallView(app);
            laterWall.addAvailableAd();
            // A second call must not add duplicate pages, so the count stays 3.
            laterWall.addAvailableAd();
            assertEquals(3, laterWall.viewPager.getAdapter().getCount());
            assertEquals("Wifi Guard",
                    ((TextView) laterWall.fbWallAdView.findViewById(R.id.native_ad_title)).getText().toString());
            assertEquals("Net Lock",
                    ((TextView) laterWall.bdWallAdView.findViewById(R.id.native_ad_title)).getText().toString());

            // The indicator follows the pages.
            laterWall.viewPager.setCurrentItem(1);
            // The indicator's first child holds one dot per page; moving to page 1 must select dot
            // 1 and clear dot 0.
            ViewGroup dots = (ViewGroup) laterWall.indicator.getChildAt(0);
            assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

            // Paging to the local card and clicking it opens its link.
            laterWall.viewPager.setCurrentItem(2);
            ((View) laterWall.localWallAdView.getParent()).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(app.getString(R.string.re_url), opened.getDataString());
            // laterWall is unregistered inside the try block, because the finally block only
            // covers openWall.
            EventBus.getDefault().unregister(laterWall);
        } finally {
            EventBus.getDefault().unregister(openWall);
        }
    }

    @Test
    public void mainWallShowsTheLocalCardAloneUntilFacebookFillsThenPutsItFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // the singleton keeps an earlier test's ad
        ReflectionHelpers.setStaticField(MailWallAds.class, "instance", null);
        Ad2VPMainWallView wall = new Ad2VPMainWallView(app);
        try {
            wall.loadWallAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, wall.viewPager.getAdapter().getCount());
            // the local card, shown alone, has its link at once
            View local = (View) wall.localWallAdView.getParent();
            assertTrue(local.hasOnClickListeners());

            NativeAd.deliverNext("Mail Guard", "Sorts your mail", "Install", null, null);
            // A Facebook ad is now staged, so this load gives 2 pages: the ad, then the local
            // card.
            wall.loadWallAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, wall.viewPager.getAdapter().getCount());
            // the local card is page 1
            wall.viewPager.setCurrentItem(1);
            // The card keeps its click listener after it moves from being the only page to page 1.
            assertTrue(local.hasOnClickListeners());
            ViewGroup dots = (ViewGroup) wall.indicator.getChildAt(0);
            assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
        } finally {
            EventBus.getDefault().unregister(wall);
        }
    }

    @Test
    public void toolsWallWithoutAdsOpensTheLocalCardsLink() {
        Application app = RuntimeEnvironment.getApplication();
        Ad2VPToolsWallView wall = new Ad2VPToolsWallView(app);
        // Unregistered at once because this test needs no events, only the click on a wall that
        // has no ads.
        EventBus.getDefault().unregister(wall);
        ((View) wall.localAdView.getParent()).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.re_url), opened.getDataString());
    }
}
