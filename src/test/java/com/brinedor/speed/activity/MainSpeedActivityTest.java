/*
 * Drives MainSpeedActivity under Robolectric, with LocalServer answering the config and promotion
 * requests the app makes at start. Each test sets a served body first, then builds activities one
 * after another to mimic relaunches. Between builds it nulls ConfigLoader's static instance, so
 * the next build reads its config afresh. Background work is awaited through the await helper,
 * which alternates real sleeps with moving the main looper's clock forward.
 */
package com.brinedor.speed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.fotoad.NativeAd;
import com.brinedor.speed.ad.ConfigLoader;
import com.brinedor.speed.constant.PrefKeys;
import com.brinedor.speed.service.LocalPushService;
import com.brinedor.speed.test.R;
import com.brinedor.speed.util.SpUtils;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The start through SpeedApplication, the update bar and the promotion dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainSpeedActivityTest {

    @Before
    public void setUp() {
        // Must run before any activity is built, since the builds below make the requests it
        // answers.
        LocalServer.start();
        // a fresh config loader for this start, as in a new process
        ReflectionHelpers.setStaticField(ConfigLoader.class, "instance", null);
    }

    @After
    public void serveTheFilesAgain() {
        // Both served bodies are set back to null after every test, so a config or promotion
        // served by one test does not reach the next.
        LocalServer.setData("speed_test_config.json", null);
        LocalServer.setData("promotion_ads.json", null);
    }

    @Test
    public void startRunsTheAppAndTabsSwitchPageAndHighlight() {
        // Robolectric creates the application before the test body runs, so the service start and
        // ad config checked here come from the application's own start.
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService takes the oldest queued service intent, so LocalPushService must
        // be the first service the start launches.
        assertEquals(LocalPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(AdManager.instance(app).getConfigBean());

        // setup() runs create, start, postCreate, resume and visible, so the pager and tab labels
        // are in place by the time they are read.
        MainSpeedActivity activity = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_pip_cleaner_main);
        assertEquals(0, pager.getCurrentItem());
        // The first tab starts selected. Its label uses 0xff00AAC9, the colour every selected
        // label takes below, while unselected labels use 0xff75C2D0.
        assertEquals(0xff00AAC9, ((TextView) activity.findViewById(R.id.tv_pager_one)).getCurrentTextColor());

        // Clicking the third tab's container jumps the pager to index 2 and must recolour both the
        // new label and the one it left.
        activity.findViewById(R.id.rl_pager_three).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xff00AAC9, ((TextView) activity.findViewById(R.id.tv_pager_three)).getCurrentTextColor());
        assertEquals(0xff75C2D0, ((TextView) activity.findViewById(R.id.tv_pager_one)).getCurrentTextColor());

        pager.setCurrentItem(1); // a swipe
        // Highlighting follows a setCurrentItem call that involves no tab click, so it is tied to
        // the pager's page change itself.
        assertEquals(0xff00AAC9, ((TextView) activity.findViewById(R.id.tv_pager_two)).getCurrentTextColor());
        assertEquals(0xff75C2D0, ((TextView) activity.findViewById(R.id.tv_pager_three)).getCurrentTextColor());
    }

    @Test
    public void updateBarShowsANewerServedVersionUntilUpdateNowOrClose() throws Exception {
        // The served latest_version 2.0 is above the installed 1.0.0 named further down, so the
        // bar must appear.
        LocalServer.setData("speed_test_config.json", "{\"status\":1,\"data\":{\"latest_version\":\"2.0\"}}");
        // the first start fetches the config from the server and keeps it
        Robolectric.buildActivity(MainSpeedActivity.class).setup();
        // The fetch ends off the main thread, so the test polls until ConfigLoader holds the
        // parsed config.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ConfigLoader.getInstance().getConfigInfo() != null;
            }
        });
        // The bar is read on a second build, made once the config is in hand, so the check does
        // not hang on when the fetch finished.
        MainSpeedActivity activity = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        View bar = activity.findViewById(R.id.rl_update_show);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The title is "Speed Test " followed by the served version.
        assertEquals("Speed Test 2.0", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // Installing a package named com.android.vending makes it visible to the activity, and the
        // update click must produce an intent aimed at that package.
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        activity.findViewById(R.id.btn_update_now).performClick();
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        // Update now also hides the bar at once.
        assertEquals(View.GONE, bar.getVisibility());
        ReflectionHelpers.setStaticField(ConfigLoader.class, "instance", null);
        activity = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        // A fresh loader and a new build still leave the bar hidden, so the dismissal is
        // remembered across starts, not only in the old activity.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_update_show).getVisibility());

        // close dismisses a newer version just the same
        SpUtils.putString(PrefKeys.configJson, "{\"status\":1,\"data\":{\"latest_version\":\"3.0\"}}");
        // The loader is reset after the preference write, so the next build picks up 3.0 from
        // preferences. The bar showing again proves that dismissing 2.0 does not hide a later
        // version.
        ReflectionHelpers.setStaticField(ConfigLoader.class, "instance", null);
        activity = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        bar = activity.findViewById(R.id.rl_update_show);
        assertEquals(View.VISIBLE, bar.getVisibility());
        activity.findViewById(R.id.iv_update_close).performClick();
        // The close icon hides the bar just as update now did.
        assertEquals(View.GONE, bar.getVisibility());
        ReflectionHelpers.setStaticField(ConfigLoader.class, "instance", null);
        activity = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        // The bar is still gone on a fresh start, so closing is remembered like updating.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_update_show).getVisibility());

        // a version equal to the installed one (1.0.0) shows nothing
        SpUtils.putString(PrefKeys.ignoreVersion, "");
        // ignoreVersion was cleared on the line above, so the hidden bar that follows comes from
        // the version comparison alone, not from an earlier dismissal.
        SpUtils.putString(PrefKeys.configJson, "{\"status\":1,\"data\":{\"latest_version\":\"1.0.0\"}}");
        ReflectionHelpers.setStaticField(ConfigLoader.class, "instance", null);
        activity = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_update_show).getVisibility());
    }

    @Test
    public void promotionDialogShowsTheServedAdOnce() throws Exception {
        // One ad is served under promotion_speed_alert. Its name, body and visitSiteUrl are what
        // the dialog must show and open.
        LocalServer.setData("promotion_ads.json", "{\"promotion_speed_alert\":[{\"name\":\"Wi-Fi Booster\","
                + "\"body\":\"Find the strongest channel.\",\"action\":\"Visit\","
                + "\"imageUrl\":\"http://img.promotion.example/promo_wifi.png\","
                + "\"visitSiteUrl\":\"http://www.speednews.example/\"}]}");
        final MainSpeedActivity activity = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        // The dialog tagged test appears only after background loading ends, so the test polls for
        // the fragment rather than reading it right after setup.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("test") != null;
            }
        });
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("test")).getView();
        assertEquals("Wi-Fi Booster", ((TextView) dialog.findViewById(R.id.ad_tv_title)).getText().toString());
        assertEquals("Find the strongest channel.", ((TextView) dialog.findViewById(R.id.ad_tv_desc)).getText().toString());
        // The action button starts an intent whose data is the ad's visitSiteUrl.
        dialog.findViewById(R.id.ad_btn).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.speednews.example/", site.getDataString());

        final MainSpeedActivity next = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        // An absence cannot be polled for, so a fixed 1 s real sleep plus 1 s of looper time gives
        // a new start the chance to wrongly show the dialog again.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(next.getSupportFragmentManager().findFragmentByTag("test"));

        // shown again once the flag is cleared, the close button dismisses it
        SpUtils.putBoolean("show_Promotion_dialog", false);
        // Setting show_Promotion_dialog back to false is what lets the next start show the dialog
        // again, so that flag is the once-only guard.
        final MainSpeedActivity again = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return again.getSupportFragmentManager().findFragmentByTag("test") != null;
            }
        });
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("test")).getView()
                .findViewById(com.brinedor.adcommon.R.id.iv_ad_alert_dialog_close).performClick();
        // Idled so the removal queued by the close click runs before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("test"));
    }

    @Test
    public void promotionImageArrivingInTheBackgroundShowsTheDialogOnReturn() {
        // With no promotion asked for, the only dialog that can appear is the one from the message
        // sent by hand below.
        SpUtils.putBoolean("show_Promotion_dialog", true); // this start asks for no promotion
        ActivityController<MainSpeedActivity> controller = Robolectric.buildActivity(MainSpeedActivity.class).setup();
        MainSpeedActivity activity = controller.get();
        controller.pause().saveInstanceState(new Bundle()).stop(); // sent to the background
        // then the ad's image is saved: onBitmapLoaded's message
        activity.nativeAd = new Gson().fromJson("{\"name\":\"Wi-Fi Booster\"}", NativeAd.class);
        // nativeAd is set before message 1 is sent, so the handler has an ad to show.
        ReflectionHelpers.<Handler>getField(activity, "messageHandler").sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        // With the activity stopped and its state saved, the message must leave the dialog
        // unshown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("test"));

        // Restarting and resuming must bring the held-back dialog up, so the pending show is kept
        // until the activity is in front again.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("test"));
    }

    /**
     * Polls up to 100 rounds, each sleeping 50 ms of real time for background threads and moving
     * the main looper 100 ms. That is about 5 s of real waiting at most.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            // Picasso batches its results on a delayed message: let the clock move
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop, so a timeout fails here with a plain
        // assertion error.
        assertTrue(condition.call());
    }
}
