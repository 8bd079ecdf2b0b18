/*
 * Checks that WifiWallAds posts a MessageEventBus on the default EventBus only when its Facebook
 * native ad request is filled. The test subscribes itself and collects every event in a list. It
 * unregisters in finally, so a failed assertion does not leave it subscribed for later tests.
 */
package com.brinedor.speed.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brinedor.speed.model.MessageEventBus;
import com.facebook.ads.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiWallAdsTest {

    private final List<MessageEventBus> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEventBus event) {
        events.add(event);
    }

    @Test
    public void announcesTheFacebookAdOnlyWhenTheNetworkFillsIt() {
        Context context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        try {
            // No fill: nothing is announced and no ad is ready for the wall.
            WifiWallAds.getInstance().init(context);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(events.isEmpty());
            // With no fill, getFbAdIfReady returns null.
            assertNull(WifiWallAds.getInstance().getFbAdIfReady(context));

            // Queues a filled ad for the next request, so the second init succeeds.
            NativeAd.deliverNext("Wifi Guard", "Checks your network", "Install",
                    "https://ads.example/icon.png", "https://ads.example/cover.png");
            WifiWallAds.getInstance().init(context);
            shadowOf(Looper.getMainLooper()).idle();

            // One filled request gives exactly one event, named ReceiveWifiWallFB with type 0.
            assertEquals(1, events.size());
            assertEquals("ReceiveWifiWallFB", events.get(0).receiveName);
            assertEquals(0, events.get(0).type);
            assertEquals("Wifi Guard", WifiWallAds.getInstance().getFbAd().getAdTitle());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
