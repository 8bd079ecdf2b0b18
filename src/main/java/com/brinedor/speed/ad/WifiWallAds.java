/*
 * Manages the native ads on the Wi-Fi wall: one Facebook ad and one DuApps ad. Each has its own
 * click flag and a load time stored in SpUtils. init returns early without a context or a network
 * connection. Otherwise it loads the Facebook ad and then the DuApps ad, choosing for each between
 * reusing the held ad and requesting a new one. A fresh load posts a ReceiveWifiWallFB or
 * ReceiveWifiWallBD event, resets the click flag and stamps the time. A reuse posts the same event
 * at once. Subscribers read the ads through the plain getters, or through the IfReady getters,
 * which apply the reuse test without loading anything.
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

public class WifiWallAds {


    private static WifiWallAds instance = null;

    /**
     * Event names under which the two ad sources log to Flurry and EventLogger.
     */
    private final String fbTag = "WifiAd_FB";

    private final String bdTag = "WifiAd_BD";

    /**
     * Raised by a click callback and lowered only when a freshly requested ad loads. While raised,
     * the matching load call and IfReady getter never hand back the current ad.
     */
    private boolean fbClicked = false;
    private boolean bdClicked = false;

    /**
     * Replaced at the start of each request, so getFbAd and getBdAd may return an ad that is still
     * loading. The IfReady getters filter those out.
     */
    private NativeAd fbAd;
    private com.duapps.ad.e bdAd;

    public static WifiWallAds getInstance() {
        if (instance == null) {
            synchronized (WifiWallAds.class) {
                if (instance == null) {
                    instance = new WifiWallAds();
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

        // Offline, init returns before Crashlytics setup and before either load.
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

        // Reuse needs the window check on GetWifiWallFbAdForLastTime, an existing ad, a loaded ad
        // and no click. Example: a loaded, unclicked ad that passes the check is reused with no
        // request. After a click, the next call builds and loads a new NativeAd.
        if (AppUtils.checkTimeWindow("GetWifiWallFbAdForLastTime", defaultLimit, context)
                && fbAd != null
                && fbAd.isAdLoaded()
                && !fbClicked) {
            reuseFbAd();
        } else {
            requestFbAd(context);
        }
    }
    /**
     * The limit both ad sources pass to checkTimeWindow.
     */
    private final int defaultLimit = 5;
    private final int retryLimit = 5;


    private void requestFbAd(Context context) {

        try{

            // The field is replaced before loading, so a late callback from the previous ad fails
            // the identity check in onAdLoaded.
            fbAd = new NativeAd(context, "YOUR_FB_WIFI_WALL_PLACEMENT_ID");

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value", "Event_Request");
            FlurryAgent.logEvent(fbTag, hashMap);
            EventLogger.logEventWithAttributes(fbTag, hashMap);
            fbAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A load from a replaced ad is logged and ignored. It neither posts nor stamps
                    // the time.
                    if (ad != fbAd) {
                        EventLogger.logEvent("ResultAdViewNativeAdDif_广告对象不一致");
                        return;
                    }
                    // Tells subscribers the ad is ready, clears the click flag and records the
                    // time checked by loadFbAd and getFbAdIfReady.
                    MessageEventBus messageEventBus = new MessageEventBus();
                    messageEventBus.receiveName = "ReceiveWifiWallFB";
                    messageEventBus.type = 0;
                    org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);

                    fbClicked = false;
                    SpUtils.putLong("GetWifiWallFbAdForLastTime", Calendar.getInstance().getTimeInMillis());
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
        messageEventBus.receiveName = "ReceiveWifiWallFB";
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

        // The DuApps counterpart of reuseFbAd. Only the b callback acts, and it records a click.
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
        messageEventBus.receiveName = "ReceiveWifiWallBD";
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

    /**
     * Applies the same four-part test as loadFbAd but only returns the ad or null. It posts no
     * event, logs nothing and starts no request. Example: after a click it returns null even if
     * the ad is loaded.
     */
    public NativeAd getFbAdIfReady(Context context){

        if (AppUtils.checkTimeWindow("GetWifiWallFbAdForLastTime", defaultLimit, context)
                && fbAd != null
                && fbAd.isAdLoaded()
                && !fbClicked) {
            return fbAd;
        }

        return null;
    }

    /**
     * The DuApps version of getFbAdIfReady. It uses the GetWifiWallBDAdForLastTime key and
     * requires bdAd.a() to return true.
     */
    public com.duapps.ad.e getBdAdIfReady(Context context){

        if (AppUtils.checkTimeWindow("GetWifiWallBDAdForLastTime", defaultLimit, context)
                && bdAd != null
                && bdAd.a()
                && !bdClicked) {
            return bdAd;
        }

        return null;
    }


    private void loadBdAd(Context context) {
        // Until SpeedApplication.adsInitialized is true the DuApps ad is neither reused nor
        // requested.
        if (!SpeedApplication.adsInitialized)
            return;

        // The same reuse test as getBdAdIfReady, so a non-null result there means this call would
        // reuse rather than request.
        if (AppUtils.checkTimeWindow("GetWifiWallBDAdForLastTime", defaultLimit, context)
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
                    Integer.valueOf("12396"));

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Value", "Event_Request");
            FlurryAgent.logEvent(bdTag, hashMap);
            EventLogger.logEventWithAttributes(bdTag, hashMap);
            // The two-argument a callback only logs Event_Failed. The one-argument a callback
            // posts and stamps. b records a click.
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
                        messageEventBus.receiveName = "ReceiveWifiWallBD";
                        messageEventBus.type = 0;
                        org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);

                        // Clearing the flag here, together with the new time, lets loadBdAd and
                        // getBdAdIfReady accept this ad until it is clicked.
                        bdClicked = false;
                        SpUtils.putLong("GetWifiWallBDAdForLastTime", Calendar.getInstance().getTimeInMillis());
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
