/*
 * Checks FbBdBoostAds' rule for reusing its native ad across repeated init calls. A loaded,
 * unclicked ad is kept while it is under five minutes old. A new request is made once the ad is
 * older or has been clicked. Age comes from GetBoostWallFbAdForLastTime in the sysconfig
 * preferences, which the test backdates.
 */
package com.brinedor.speed.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FbBdBoostAdsTest {

    @Test
    public void reusesALoadedUnclickedAdInsideItsMinutesAndRequestsAnewOtherwise() {
        Application app = RuntimeEnvironment.getApplication();
        FbBdBoostAds ads = FbBdBoostAds.getInstance();

        // Queues a filled response for the next request. Without one, a request stays unloaded, as
        // the check after backdating shows.
        NativeAd.deliverNext("Boost", "Frees memory", "Open", null, null);
        ads.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        NativeAd loaded = ads.getFbAd();
        assertTrue(loaded.isAdLoaded());

        // Inside its 5 minutes and unclicked: kept, no new request (which would answer "no fill").
        ads.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loaded, ads.getFbAd());

        // Past its 5 minutes: requested anew.
        app.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).edit()
                .putLong("GetBoostWallFbAdForLastTime", System.currentTimeMillis() - 6 * 60 * 1000L).commit();
        // Backdated by 6 minutes, past the 5-minute limit, so this init requests anew. Nothing is
        // queued, so the new ad stays unloaded.
        ads.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(loaded, ads.getFbAd());
        assertFalse(ads.getFbAd().isAdLoaded());

        // Clicked: requested anew even inside its minutes.
        NativeAd.deliverNext("Boost", "Frees memory", "Open", null, null);
        ads.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        NativeAd clicked = ads.getFbAd();
        View card = new View(app);
        // The click reaches the ad through the registered view, so the next init sees it as
        // clicked even inside its minutes.
        clicked.registerViewForInteraction(card);
        card.performClick();
        ads.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(clicked, ads.getFbAd());
    }
}
