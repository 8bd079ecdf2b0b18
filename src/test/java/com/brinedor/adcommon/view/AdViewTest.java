/*
 * Runs AdView and AdViewForViewpager against ad configs fed straight into the AdManager singleton.
 * The NativeAd test double returns one queued ad per load, and a load fails when nothing is
 * queued. A recorder listener collects the ids that loaded or failed. Each test sets the config,
 * queues deliveries, requests through a view and idles the main looper so callbacks and delayed
 * retries run. Assertions then check the recorded ids and the texts the view shows.
 */
package com.brinedor.adcommon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.R;
import com.brinedor.adcommon.SharedPreferencesUitl;
import com.brinedor.adcommon.Utils;
import com.brinedor.adcommon.entity.AbsNativeAd;
import com.facebook.ads.NativeAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    /**
     * One Application object serves all calls to AdManager.instance within a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every view made here is kept so tearDown can destroy it and stop its pending retries.
     */
    private final List<AdView> views = new ArrayList<>();
    /**
     * Ordered set: shows the order of first loads and ignores repeated loads of one id.
     */
    private final Set<String> loadedIds = new LinkedHashSet<>();
    /**
     * A list, so each retry of a failing id is counted.
     */
    private final List<String> failedIds = new ArrayList<>();
    // AdManager is a process-wide singleton: this recorder is removed again after each test.
    private final AdListener recorder = new AdListener() {
        @Override
        public void onError(AbsNativeAd ad, Object error) {
            // Records the configured id the ad was requested with.
            failedIds.add(ad.getId());
        }

        @Override
        public void onAdLoaded(AbsNativeAd ad) {
            loadedIds.add(ad.getId());
        }

        @Override
        public void onClickAd(AbsNativeAd ad) {
        }
    };

    @After
    public void tearDown() {
        // Runs callbacks still posted from the test before the views are torn down, so none of
        // them fires into a destroyed view.
        shadowOf(Looper.getMainLooper()).idle();
        for (AdView view : views) {
            view.destory();
        }
        // Without this, the singleton would still call this test's recorder during later tests.
        AdManager.instance(app).removeListener(recorder);
    }

    /**
     * The recorder is added last, after the config is in place, so it records only the requests
     * that follow.
     */
    private void initConfig(String json) {
        AdManager.instance(app).initConfig(json);
        AdManager.instance(app).fetchAdConfigInfo();
        AdManager.instance(app).addListener(recorder);
    }

    private static String facebookPosition(String platforms) {
        // Template tid 5 with no styling, for tests that don't check the layout.
        return facebookPosition(platforms, "{\"tid\":5}");
    }

    private static String facebookPosition(String platforms, String template) {
        // One position named "test" with a cache_time of 1800 s, grab promotion off, and the given
        // platform and template arrays.
        return "{\"version\":\"1\",\"list\":{\"test\":{\"cache_time\":1800,\"platform\":[" + platforms
                + "],\"promotion\":{\"grab\":{\"active\":0,\"delay_times\":0}},\"template\":[" + template + "]}}}";
    }

    private AdView requestAd(String position) {
        // The pid attribute ties the view to the position the way a layout XML would.
        AdView view = new AdView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.pid, position).build());
        views.add(view);
        // The first argument false asks for an immediate request; the delayed test passes true.
        view.requestAd(false, position, false, null);
        // Lets the stubbed loads deliver and the view bind them before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void configuredPositionRequestsEachPlatformAndShowsTheLoadedFacebookAd() {
        // Uses the app's bundled adconfig.json, which configures both platforms for the splash
        // position.
        initConfig(Utils.getStringFromAsset(app, "adconfig.json"));
        // Queues the title, body and button text for the next Facebook load.
        NativeAd.deliverNext("Speed Booster", "Cleans memory in one tap", "Install", null, null);

        AdView view = requestAd(app.getString(R.string.ad_position_splash_activity));

        // Facebook delivered; the DU ("baidu") request was made too and had no fill.
        assertEquals(Arrays.asList("YOUR_FB_PLACEMENT_ID_SPLASH"), new ArrayList<>(loadedIds));
        // The other configured platform's request also went out; its failure is recorded under its
        // configured id.
        assertTrue(failedIds.contains("12393"));
        assertEquals("Speed Booster", view.tvTitle.getText().toString());
        assertEquals("Cleans memory in one tap", view.tvDesc.getText().toString());
        assertEquals("Install", view.btnAction.getText().toString());
    }

    @Test
    public void noFillIsRetriedThreeTimesAndShowsNothing() {
        // Nothing is queued, so every load of NOFILL fails.
        initConfig(facebookPosition("{\"from\":\"facebook\",\"from_priority\":1,\"data\":[{\"adid\":\"NOFILL\"}]}"));

        AdView view = requestAd("test");
        // One retry every 3 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        // One initial attempt plus retries at 3, 6 and 9 minutes fit in 10 minutes, giving four
        // failures.
        assertEquals(Arrays.asList("NOFILL", "NOFILL", "NOFILL", "NOFILL"), failedIds);
        // An empty title shows the view never bound an ad.
        assertEquals("", view.tvTitle.getText().toString());
    }

    @Test
    public void shownAdIsReplacedOnlyByAnAdOfAtLeastItsPlatformPriority() {
        String high = "{\"from\":\"facebook\",\"from_priority\":2,\"data\":[{\"adid\":\"HIGH\"}]}";
        String low = "{\"from\":\"facebook\",\"from_priority\":1,\"data\":[{\"adid\":\"LOW\"}]}";
        // Requests, and so deliveries, follow the config's order.
        initConfig(facebookPosition(high + "," + low));
        NativeAd.deliverNext("High", "high body", "Open", null, null);
        NativeAd.deliverNext("Low", "low body", "Open", null, null);
        AdView view = requestAd("test");
        // Both ads load, in config order.
        assertEquals(Arrays.asList("HIGH", "LOW"), new ArrayList<>(loadedIds));
        // LOW (priority 1) arrived after HIGH (priority 2) and did not replace it.
        assertEquals("High", view.tvTitle.getText().toString());

        // Reversed order: LOW is shown first, then HIGH replaces it because its priority is at
        // least LOW's.
        initConfig(facebookPosition(low + "," + high));
        NativeAd.deliverNext("Low", "low body", "Open", null, null);
        NativeAd.deliverNext("High", "high body", "Open", null, null);
        assertEquals("High", requestAd("test").tvTitle.getText().toString());
    }

    @Test
    public void configuredIdFormsAreResolvedBeforeRequesting() {
        // The id forms exercised: a plain id, an id with a trailing &, two &-and-* splits with
        // numbers, and a split whose second half lacks the &.
        initConfig(facebookPosition("{\"from\":\"facebook\",\"from_priority\":1,\"data\":["
                + "{\"adid\":\"PLAIN\"},{\"adid\":\"FIRST&\"},{\"adid\":\"A&100*B&\"},{\"adid\":\"C&-1*D&\"},"
                + "{\"adid\":\"E&30*F\"}]}"));

        requestAd("test");
        // Set equality ignores order and retries. PLAIN stays, FIRST& becomes FIRST, A&100*B&
        // becomes A, C&-1*D& becomes D, and E&30*F falls back to the default placeholder id.
        assertEquals(new LinkedHashSet<>(Arrays.asList("PLAIN", "FIRST", "A", "D", "YOUR_FACEBOOK_PLACEMENT_ID")),
                new LinkedHashSet<>(failedIds));

        // After more than 10 app openings the second id of a split is always taken.
        failedIds.clear();
        // The count is stored as a string, as the ad code reads it.
        SharedPreferencesUitl.setSharedPreferencesString(app, "open_application_times", "11");
        initConfig(facebookPosition("{\"from\":\"facebook\",\"from_priority\":1,\"data\":[{\"adid\":\"A&100*B&\"}]}"));
        requestAd("test");
        // With 11 openings, A&100*B& now resolves to B instead of A.
        assertEquals(new LinkedHashSet<>(Arrays.asList("B")), new LinkedHashSet<>(failedIds));
    }

    @Test
    public void delayedRequestWaitsOutTheRestOfThePositionsCacheTime() {
        initConfig(facebookPosition("{\"from\":\"facebook\",\"from_priority\":1,\"data\":[{\"adid\":\"ID\"}]}"));
        NativeAd.deliverNext("Speed Booster", "Cleans memory in one tap", "Install", null, null);
        // Loads once, so the position's last load time is now.
        AdView view = requestAd("test");

        // Just after a load the next request waits for the rest of the 1800 s cache time.
        view.requestAd(true, "test", false, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        // Nothing is requested within 29 minutes of the 30-minute wait.
        assertTrue(failedIds.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // At 30 minutes the request goes out, and it fails because nothing more was queued.
        assertEquals(Arrays.asList("ID"), failedIds);
    }

    @Test
    public void pagerItemShowsTheConfiguredBackgroundColour() {
        // A template with a red background and empty title, description and button sections.
        initConfig(facebookPosition("{\"from\":\"facebook\",\"from_priority\":1,\"data\":[{\"adid\":\"ID\"}]}",
                "{\"tid\":5,\"title\":{},\"description\":{},\"download_button\":{},\"background\":{\"color\":\"#FF0000\"}}"));

        // The pager view takes the position directly and applies the template without requesting
        // an ad.
        AdViewForViewpager view = new AdViewForViewpager(app, "test");

        // "#FF0000" parses to Color.RED, 0xFFFF0000.
        assertEquals(Color.RED, ((ColorDrawable) view.adContainer.getBackground()).getColor());
    }
}
