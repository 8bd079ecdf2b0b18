/*
 * Keeps one Facebook NativeAd and one com.duapps.ad ad object for the main wall, reusing each
 * while AppUtils.checkTimeWindow passes on its time key and the ad is still unclicked, and
 * requesting a fresh one otherwise. init is the only public entry and needs a context and a
 * network; the second ad path also waits for SpeedApplication.adsInitialized. Each fresh load or
 * reuse posts a MessageEventBus named ReceiveMainWallFB or ReceiveMainWallBD on the default
 * EventBus, and subscribers then read the ads through getFbAd and getBdAd. Click flags and the
 * timestamps stored under GeMainWallFbAdForLastTime and GetMainWallBdAdForLastTime tie the
 * listeners to the reuse checks.
 */
package com.brinedor.speed.ad;

import android.content.Context;
import android.util.Log;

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

public class MailWallAds {
    /**
     * Lazily created; the repeated null check inside the lock keeps racing callers to one
     * instance.
     */
    private static MailWallAds instance = null;

    public static MailWallAds getInstance() {
        if (instance == null) {
            synchronized (MailWallAds.class) {
                if (instance == null) {
                    instance = new MailWallAds();
                }
            }
        }
        return instance;
    }

    public MailWallAds() {

    }

    /**
     * Replaced on each request and compared against in onAdLoaded so stale callbacks are skipped.
     */
    private NativeAd fbAd;
    private final String fbTag = "MailWallAd_FB";
    private com.duapps.ad.e bdAd;
    private final String bdTag = "MailWallAd_BD";
    /**
     * The limit passed to both checkTimeWindow calls here.
     */
    private final int defaultLimit = 5;
    private final int fallbackLimit = 5;

    /**
     * Returns early without a context or network; otherwise Crashlytics is set up through Fabric,
     * with a failure logged instead of thrown, before both ad paths run.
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

    private void refreshFbAd(Context context) {
        // This key string must equal the one stamped in onAdLoaded below, or the reuse check reads
        // a time that is never written.
        if (AppUtils.checkTimeWindow("GeMainWallFbAdForLastTime", defaultLimit, context)
                && fbAd != null && fbAd.isAdLoaded() && !fbClicked) {
            showCachedFbAd();
        } else {
            requestFbAd(context);
        }
    }
    /**
     * Set on click and cleared only by a fresh load, which keeps a clicked ad from being reused.
     */
    private boolean fbClicked = false;

    @SuppressWarnings("deprecation")
    private void requestFbAd(final Context context) {
        try {
            // The new ad replaces fbAd before loading, so getFbAd may return an ad that has not
            // loaded yet.
            fbAd = new NativeAd(context, "YOUR_FB_PLACEMENT_ID");
            Map<String, String> eventValues = new HashMap<>();
            eventValues.put("value", "Event_Request");
            FlurryAgent.logEvent(fbTag, eventValues);
            EventLogger.logEventWithAttributes(fbTag, eventValues);
            fbAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Errors are only written to the log; no event is posted and no time is
                    // stamped, so the next init requests again.
                    Log.v(MailWallAds.class.getName(), "onError");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only the ad that is still current posts and stamps; others are just logged.
                    if (ad != fbAd) {
                        EventLogger.logEvent("MainWallAdDif_广告对象不一致");
                    } else {
                        MessageEventBus msg = new MessageEventBus();
                        msg.receiveName = "ReceiveMainWallFB";
                        msg.type = 0;
                        org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                        // Resetting the flag and storing the time in ms lets refreshFbAd reuse
                        // this ad on a later init.
                        fbClicked = false;
                        SpUtils.putLong("GeMainWallFbAdForLastTime", Calendar.getInstance().getTimeInMillis());
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    fbClicked = true;
                }
            });
            fbAd.loadAd();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showCachedFbAd() {

        // Replaces the load listener with one that only tracks clicks, so reuse does not stamp a
        // new time.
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
        // Same event as a fresh load, so subscribers need not tell the two apart.
        MessageEventBus msg = new MessageEventBus();
        msg.receiveName = "ReceiveMainWallFB";
        msg.type = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(msg);
        try {
            Map<String, String> eventValues = new HashMap<String, String>();
            eventValues.put("value", "Event_Cache");
            FlurryAgent.logEvent(fbTag, eventValues);
            EventLogger.logEventWithAttributes(fbTag, eventValues);
        } catch (Exception ignore) {}

    }

    private final void showCachedBdAd() {
        // As on the FB path, the replacement callbacks do nothing but record clicks.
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
        // Announces the cached ad with the same event name a fresh load posts.
        MessageEventBus msg = new MessageEventBus();
        msg.receiveName = "ReceiveMainWallBD";
        msg.type = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(msg);

        try {
            Map<String, String> eventValue = new HashMap<String, String>();
            eventValue.put("value", "Event_Cache");
            FlurryAgent.logEvent(bdTag, eventValue);
            EventLogger.logEventWithAttributes(bdTag, eventValue);
        } catch (Exception ignore) {}
    }

    /**
     * Returns the current ad with no readiness or click check, unlike the reuse test in
     * refreshFbAd.
     */
    public NativeAd getFbAd() {
        return fbAd;
    }

    /**
     * Also unchecked; it may be null before any request or an object that has not loaded.
     */
    public com.duapps.ad.e getBdAd() {
        return bdAd;
    }

    private void loadBdAd(Context context) {
        // Nothing happens until SpeedApplication.adsInitialized is true, and init is the only
        // caller.
        if (SpeedApplication.adsInitialized) {
            // Must stay the same string as the key stamped in the load callback below.
            if (AppUtils.checkTimeWindow("GetMainWallBdAdForLastTime", defaultLimit, context)
                    && bdAd != null && bdAd.a() && !bdClicked) {
                showCachedBdAd();
            } else {
                requestBdAd(context);
            }
        }
    }

    /**
     * Set by either click callback and cleared only by a fresh load.
     */
    private boolean bdClicked = false;

    private void requestBdAd(final Context context) {
        try {
            // The request is logged before the ad is built, so if the constructor throws a Request
            // event is still recorded while bdAd keeps its earlier value.
            Map<String, String> eventValues = new HashMap<String, String>();
            eventValues.put("Value", "Event_Request");
            FlurryAgent.logEvent(bdTag, eventValues);
            EventLogger.logEventWithAttributes(bdTag, eventValues);

            bdAd = new com.duapps.ad.e(context, Integer.valueOf("12393"));
            bdAd.a(new c_2() {

                @Override
                public void a(com.duapps.ad.e ad, com.duapps.ad.a_2 error) {
                    try {
                        Map<String, String> eventValues = new HashMap<String, String>();
                        eventValues.put("Value", "Event_Failed");
                        FlurryAgent.logEvent(bdTag, eventValues);
                        EventLogger.logEventWithAttributes(bdTag, eventValues);
                    } catch (Throwable ignore) {}
                }

                @Override
                public void a(com.duapps.ad.e ad) {

                    // For the current ad only, this posts ReceiveMainWallBD, clears bdClicked and
                    // stamps the time that loadBdAd checks.
                    if (ad != bdAd) return;
                    try {
                        MessageEventBus msg = new MessageEventBus();
                        msg.receiveName = "ReceiveMainWallBD";
                        msg.type = 0;
                        org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                        bdClicked = false;
                        SpUtils.putLong("GetMainWallBdAdForLastTime", Calendar.getInstance().getTimeInMillis());
                    }
                    catch (Throwable ignore) {}
                }

                @Override
                public void b(com.duapps.ad.e ad) {
                    // Marks the ad clicked so loadBdAd requests a new one next time.
                    bdClicked = true;

                }
            });
            // Called only after the callback is attached, the same order the FB path uses with
            // setAdListener and loadAd.
            bdAd.c();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
