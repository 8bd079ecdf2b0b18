/*
 * Manages the two native ads on the result wall: one Facebook ad and one DuApps ad. init checks
 * for a network, then runs the Facebook path and then the DuApps path. Each path either reuses the
 * ad it already holds or requests a new one. A fresh load posts a MessageEventBus event, clears
 * the click flag and stores the load time in SpUtils. A reuse posts the same event right away.
 * Subscribers then fetch the ad through getFbAd or getBdAd. A click on either ad forces the next
 * load call to request a fresh one.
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

public class ResultWallAds {

    private static ResultWallAds instance = null;

    /**
     * Event names for Flurry and EventLogger, so the two ad sources report separately.
     */
    private final String fbTag = "ResultAd_FB";

    private final String bdTag = "ResultAd_BD";

    /**
     * Set by any click callback and cleared only when a freshly requested ad loads. While it is
     * true, the load calls never reuse the current ad.
     */
    private boolean fbClicked = false;
    private boolean bdClicked = false;

    /**
     * Each request replaces its field before loading starts, so a getter may return an ad that has
     * not loaded yet.
     */
    private NativeAd fbAd;
    private com.duapps.ad.e bdAd;

    public static ResultWallAds getInstance() {
        if (instance == null) {
            synchronized (ResultWallAds.class) {
                if (instance == null) {
                    instance = new ResultWallAds();
                }
            }
        }

        return instance;
    }


    public void init(Context context) {

        if (context == null)
            return;

        WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);

        if (contextWeakReference == null || contextWeakReference.get() == null)
            return;

        // Offline, init returns before Crashlytics setup and before either load. The DuApps path
        // also needs SpeedApplication.adsInitialized.
        if (!AppUtils.isNetworkAvailable(contextWeakReference.get()))
            return;

        try {
            Fabric.with(contextWeakReference.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        loadFbAd(contextWeakReference.get());
        loadBdAd(contextWeakReference.get());
    }


    public void loadFbAd(Context context) {

        // Reuse needs all four: the time-window check on the same key that onAdLoaded stamps, an
        // existing ad, a loaded ad and no click. Example: the ad is loaded and unclicked and the
        // window check passes, so reuseFbAd posts the event again with no network request. After a
        // click, fbClicked is true and the next call requests a fresh ad.
        if (AppUtils.checkTimeWindow("GetResultWallFbAdForLastTime", defaultLimit, context)
                && fbAd != null
                && fbAd.isAdLoaded()
                && !fbClicked) {
            reuseFbAd();
        } else {
            requestFbAd(context);
        }
    }

    /**
     * Passed to checkTimeWindow by both ad sources.
     */
    private final int defaultLimit = 5;
    private final int retryLimit = 5;


    private void requestFbAd(Context context) {

        try {
            // The field is replaced before loading. A late callback from the previous ad then
            // fails the identity check in onAdLoaded.
            fbAd = new NativeAd(context, "YOUR_FB_RESULT_WALL_PLACEMENT_ID");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value", "Event_Request");
            // The Request event is logged before the listener is set and before loading starts, so
            // it counts attempts, not successful loads.
            FlurryAgent.logEvent(fbTag, hashMap);
            EventLogger.logEventWithAttributes(fbTag, hashMap);

            fbAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ignores a load from an ad that a newer request has replaced, so a stale load
                    // neither posts nor stamps the time.
                    if (ad != fbAd) {
                        EventLogger.logEvent("ResultAdViewNativeAdDif_广告对象不一致");
                        return;
                    }
                    // Subscribers listening for ReceiveResultWallFB learn the ad is ready. The
                    // click flag resets and the load time is stored for the next reuse check.
                    MessageEventBus messageEventBus = new MessageEventBus();
                    messageEventBus.receiveName = "ReceiveResultWallFB";
                    messageEventBus.type = 0;
                    org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);
                    fbClicked = false;
                    SpUtils.putLong("GetResultWallFbAdForLastTime", Calendar.getInstance().getTimeInMillis());
                }

                @Override
                public void onAdClicked(Ad ad) {

                    try {
                        fbClicked = true;
                    } catch (Exception e) {
                        ;
                    }
                }
            });
            fbAd.loadAd();
        } catch (Throwable t) {
            ;
        }
    }


    private void reuseFbAd() {

        // The new listener only tracks clicks. A later load callback on the reused ad neither
        // posts again nor refreshes the stored time.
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

        // Posts the same event as a fresh load, so subscribers handle a cached ad the same way.
        MessageEventBus messageEventBus = new MessageEventBus();
        messageEventBus.receiveName = "ReceiveResultWallFB";
        messageEventBus.type = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);

        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value", "Event_Cache");
            FlurryAgent.logEvent(fbTag, hashMap);
            EventLogger.logEventWithAttributes(fbTag, hashMap);
        } catch (Exception e) {
            ;
        }

    }

    private void reuseBdAd() {
        // Mirrors reuseFbAd for the DuApps ad. The new listener only records clicks, through its b
        // callback.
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

        MessageEventBus messageEventBus = new MessageEventBus();
        messageEventBus.receiveName = "ReceiveResultWallBD";
        messageEventBus.type = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);

        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value", "Event_Cache");
            FlurryAgent.logEvent(bdTag, hashMap);
            EventLogger.logEventWithAttributes(bdTag, hashMap);
        } catch (Exception e) {
            ;
        }
    }

    public NativeAd getFbAd() {
        return fbAd;
    }

    public com.duapps.ad.e getBdAd() {
        return bdAd;
    }


    private void loadBdAd(Context context) {

        // Without SpeedApplication.adsInitialized the DuApps ad is neither reused nor requested,
        // and getBdAd keeps returning whatever it held.
        if (!SpeedApplication.adsInitialized)
            return;

        // The same four-part reuse test as loadFbAd, with bdAd.a() in place of isAdLoaded and the
        // DuApps time key.
        if (AppUtils.checkTimeWindow("GetResultWallBDAdForLastTime", defaultLimit, context)
                && bdAd != null
                && bdAd.a()
                && !bdClicked) {
            reuseBdAd();
        } else {
            requestBdAd(context);
        }
    }


    private void requestBdAd(Context context) {

        try {
            // The DuApps placement id must be numeric
            bdAd = new com.duapps.ad.e(context,
                    Integer.valueOf("12395"));

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Value", "Event_Request");
            FlurryAgent.logEvent(bdTag, hashMap);
            EventLogger.logEventWithAttributes(bdTag, hashMap);
            // The two-argument a callback only logs Event_Failed. The one-argument a callback
            // posts the event and stamps the time. b records a click.
            bdAd.a(new c_2() {
                @Override
                public void a(com.duapps.ad.e ad, com.duapps.ad.a_2 error) {

                    try {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("Value", "Event_Failed");
                        FlurryAgent.logEvent(bdTag, hashMap);
                        EventLogger.logEventWithAttributes(bdTag, hashMap);
                    } catch (Throwable t) {
                        ;
                    }
                }

                @Override
                public void a(com.duapps.ad.e ad) {
                    // A replaced ad's late load is neither announced nor stamped.
                    if (ad != bdAd)
                        return;

                    try {
                        MessageEventBus messageEventBus = new MessageEventBus();
                        messageEventBus.receiveName = "ReceiveResultWallBD";
                        messageEventBus.type = 0;
                        org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);
                        bdClicked = false;
                        SpUtils.putLong("GetResultWallBDAdForLastTime", Calendar.getInstance().getTimeInMillis());
                    } catch (Throwable throwable) {
                        ;
                    }
                }

                @Override
                public void b(com.duapps.ad.e ad) {
                    bdClicked = true;
                }
            });
            bdAd.c();
        } catch (Throwable t) {
            ;
        }
    }

}
