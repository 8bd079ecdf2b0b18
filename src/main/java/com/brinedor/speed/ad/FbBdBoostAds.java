/*
 * Holds one Facebook NativeAd and one com.duapps.ad ad object for the boost wall, reusing a loaded
 * ad when AppUtils.checkTimeWindow passes on its time key and it has not been clicked, and
 * otherwise requesting a new one. init starts both paths when a network is present, and the second
 * runs only once SpeedApplication.adsInitialized is true. Loads and reuses are announced by
 * posting a MessageEventBus named ReceiveBoostWallFB or ReceiveBoostWallBD on the default
 * EventBus, after which callers fetch the ad through the getters. Click flags and the preference
 * timestamps GetBoostWallFbAdForLastTime and GetBoostWallBDAdForLastTime are the state shared
 * between listeners and reuse checks, while Flurry and EventLogger record requests, cache hits and
 * failures.
 */
package com.brinedor.speed.ad;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.c_2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.speed.EventLogger;
import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.model.MessageEventBus;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.util.SpUtils;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FbBdBoostAds {
    /**
     * Lazily created; the second null check inside the lock stops racing callers from building two
     * instances.
     */
    private static FbBdBoostAds instance = null;

    public static FbBdBoostAds getInstance() {
        if (instance == null) {
            synchronized (FbBdBoostAds.class) {
                if (instance == null) {
                    instance = new FbBdBoostAds();
                }
            }
        }
        return instance;
    }

    public FbBdBoostAds() {

    }

    /**
     * Replaced by each request, and the load listener compares its ad with this field so a
     * callback from a replaced ad is not treated as current.
     */
    private NativeAd fbAd;
    private final String fbTag = "BoostAd_FB";
    private com.duapps.ad.e bdAd;
    private final String bdTag = "BoostAd_BD";
    /**
     * The limit passed to every checkTimeWindow call in this class.
     */
    private final int defaultLimit = 5;
    private final int fallbackLimit = 5;

    /**
     * Does nothing without a context or a network; otherwise sets up Crashlytics through Fabric,
     * logging instead of throwing if that fails, then runs the FB path before the second ad path.
     */
    public void init(Context context) {
        if (context == null)
            return;
        WeakReference<Context> contextRef = new WeakReference<>(context);
        if (contextRef == null || contextRef.get() == null) return;
        if (!AppUtils.isNetworkAvailable(contextRef.get())) {
            //No network
        } else {
            //Network is available.
            try {
                Fabric.with(contextRef.get(), new Crashlytics());
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }

            refreshFbAd(contextRef.get());
            loadBdAd(contextRef.get());
        }
    }

    public void refreshFbAd(Context context) {
        // Reuse needs all four: the time check on the FB key passes, an ad exists, the SDK reports
        // it loaded, and it has not been clicked since its last load; any miss starts a new
        // request.
        if (AppUtils.checkTimeWindow("GetBoostWallFbAdForLastTime", defaultLimit, context)
                && fbAd != null && fbAd.isAdLoaded() && !fbClicked) {
            showCachedFbAd();
        } else {
            requestFbAd(context);
        }
    }

    /**
     * Set on click by either listener and cleared only when a new ad loads, so a clicked ad is
     * neither reused nor returned by getFbAdIfReady.
     */
    private boolean fbClicked = false;

    @SuppressWarnings("deprecation")
    private void requestFbAd(Context context) {
        try {
            // A fresh NativeAd replaces fbAd at once, so until it loads getFbAd returns the new,
            // unloaded ad rather than the earlier one.
            fbAd = new NativeAd(context, "YOUR_FB_PLACEMENT_ID");
            Map<String, String> eventValues = new HashMap<>();
            eventValues.put("value", "Event_Request");
            FlurryAgent.logEvent(fbTag, eventValues);
            EventLogger.logEventWithAttributes(fbTag, eventValues);
            fbAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {}

                @Override
                public void onAdLoaded(Ad ad) {
                    // A load from an ad other than the current fbAd is only logged, with no event
                    // posted or time stamped.
                    if (ad != fbAd) {
                        EventLogger.logEvent("ResultAdViewNativeAdDif_广告对象不一致");
                    } else {
                        MessageEventBus msg = new MessageEventBus();
                        msg.receiveName = "ReceiveBoostWallFB";
                        msg.type = 0;
                        org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                        // Clearing the flag and stamping the load time in ms is what lets the
                        // reuse checks accept this ad later.
                        fbClicked = false;
                        SpUtils.putLong("GetBoostWallFbAdForLastTime", Calendar.getInstance().getTimeInMillis());
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        fbClicked = true;
                    } catch (Exception ignore) {}
                }
            });
            fbAd.loadAd();
        } catch (Throwable ignore) {}
    }

    private void showCachedFbAd() {
        // Swaps in a listener that only tracks clicks, so a reused ad neither posts again nor
        // restamps, and its stored time still dates from the original load.
        fbAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                fbClicked = true;
            }
        });
        // Posts the same event as a fresh load so subscribers treat both alike.
        MessageEventBus msg = new MessageEventBus();
        msg.receiveName = "ReceiveBoostWallFB";
        msg.type = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(msg);

        try {
            Map<String, String> eventValues = new HashMap<>();
            eventValues.put("value", "Event_Cache");
            FlurryAgent.logEvent(fbTag, eventValues);
            EventLogger.logEventWithAttributes(fbTag, eventValues);
        } catch (Exception ignore) {}
    }

    private final void showCachedBdAd() {
        // Same swap as the FB path: the replacement callbacks only record clicks.
        bdAd.a(new c_2() {
            @Override
            public void a(com.duapps.ad.e ad, com.duapps.ad.a_2 error) {
            }

            @Override
            public void a(com.duapps.ad.e ad) {
            }

            @Override
            public void b(com.duapps.ad.e ad) {
                bdClicked = true;
            }
        });
        MessageEventBus msg = new MessageEventBus();
        msg.receiveName = "ReceiveBoostWallBD";
        msg.type = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(msg);
        try {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("value", "Event_Cache");
            FlurryAgent.logEvent(bdTag, eventValue);
            EventLogger.logEventWithAttributes(bdTag, eventValue);
        } catch (Exception ignore) {}
    }

    public NativeAd getFbAd() {
        return fbAd;
    }

    public com.duapps.ad.e getBdAd() {
        return bdAd;
    }

    /**
     * Returns fbAd only under the same four conditions as refreshFbAd, else null; it never starts
     * a request.
     */
    public NativeAd getFbAdIfReady(Context context) {
        return AppUtils.checkTimeWindow("GetBoostWallFbAdForLastTime", defaultLimit, context) &&
                fbAd != null && fbAd.isAdLoaded() && !fbClicked ? fbAd : null;
    }

    /**
     * Counterpart for the second ad, using its own time key and click flag.
     */
    public com.duapps.ad.e getBdAdIfReady(Context context) {
        return AppUtils.checkTimeWindow("GetBoostWallBDAdForLastTime", defaultLimit, context) &&
                bdAd != null && bdAd.a() && !bdClicked ? bdAd : null;
    }

    private void loadBdAd(Context context) {
        // Skipped entirely while SpeedApplication.adsInitialized is false, and this class calls it
        // only from init, so nothing here retries later.
        if (SpeedApplication.adsInitialized) {
            if (AppUtils.checkTimeWindow("GetBoostWallBDAdForLastTime", defaultLimit, context)
                    && bdAd != null && bdAd.a() && !bdClicked) {
                showCachedBdAd();
            } else {
                requestBdAd(context);
            }
        }
    }

    /**
     * Set by any click callback and cleared only when a new ad loads.
     */
    private boolean bdClicked = false;

    private void requestBdAd(Context context) {
        try {
            // The new ad object replaces bdAd before its listener is attached, so the identity
            // check below ignores callbacks from the previous one.
            bdAd = new com.duapps.ad.e(context, Integer.valueOf("12397"));
            Map<String, String> eventValues = new HashMap<>();
            eventValues.put("Value", "Event_Request");
            FlurryAgent.logEvent(bdTag, eventValues);
            EventLogger.logEventWithAttributes(bdTag, eventValues);
            bdAd.a(new c_2() {

                @Override
                public void a(com.duapps.ad.e ad, com.duapps.ad.a_2 error) {
                    // A failure is only logged; bdAd keeps the failed object, so the reuse check
                    // fails until a later load.
                    try {
                        Map<String, String> eventValues = new HashMap<>();
                        eventValues.put("Value", "Event_Failed");
                        FlurryAgent.logEvent(bdTag, eventValues);
                        EventLogger.logEventWithAttributes(bdTag, eventValues);
                    } catch (Throwable ignore) {}
                }

                @Override
                public void a(com.duapps.ad.e ad) {
                    // For the current ad only, this posts ReceiveBoostWallBD, clears bdClicked and
                    // stamps the time that loadBdAd and getBdAdIfReady check.
                    if (ad != bdAd) return;
                    try {
                        MessageEventBus msg = new MessageEventBus();
                        msg.receiveName = "ReceiveBoostWallBD";
                        msg.type = 0;
                        org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                        bdClicked = false;
                        SpUtils.putLong("GetBoostWallBDAdForLastTime", Calendar.getInstance().getTimeInMillis());
                    } catch (Throwable ignore) {}
                }

                @Override
                public void b(com.duapps.ad.e ad) {
                    // Only the click flag changes, so this ad stops being reused or returned until
                    // another load.
                    bdClicked = true;
                }
            });
            // Called after the callback is attached, matching the order of setAdListener before
            // loadAd on the FB path.
            bdAd.c();
        } catch (Throwable ignore) {}
    }
}
