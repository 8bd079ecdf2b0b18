/*
 * Runs the native ads on the tool wall: one Facebook ad and one DuApps ad, each with its own click
 * flag and stored load time. init returns early without a context or a network connection.
 * Otherwise it loads the Facebook ad and then the DuApps ad. Each load call either reuses the ad
 * it holds, when the time window passes and the ad is loaded and unclicked, or requests a fresh
 * one. A fresh load posts a ReceiveToolsWallFB or ReceiveToolsWallBD event, resets the click flag
 * and records the time. A reuse posts the same event at once. Subscribers then read the ad with
 * getFbAd or getBdAd.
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

public class ToolWallAds {

    private static ToolWallAds instance = null;

    /**
     * Event names for the two ad sources in Flurry and EventLogger.
     */
    private final String fbTag = "ToolAd_FB";

    private final String bdTag = "ToolAd_BD";

    /**
     * Raised by any click callback and lowered only when a freshly requested ad finishes loading.
     * While raised, the matching load call always requests a new ad instead of reusing.
     */
    private boolean fbClicked = false;
    private boolean bdClicked = false;

    /**
     * Replaced at the start of each request, before loading, so the getters can return an ad that
     * is still loading.
     */
    private NativeAd fbAd;
    private com.duapps.ad.e bdAd;

    public static ToolWallAds getInstance() {
        if (instance == null) {
            synchronized (ToolWallAds.class) {
                if (instance == null) {
                    instance = new ToolWallAds();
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

        // Reuse needs the window check on GetToolFbAdForLastTime, an existing ad, a loaded ad and
        // no click. Example: an hour-old load that passes the check and was never clicked is
        // reused with no request. The same ad after a click fails the last test and a new NativeAd
        // is requested.
        if (AppUtils.checkTimeWindow("GetToolFbAdForLastTime", defaultLimit, context)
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
        try {
            // The new ad replaces the field before loadAd, so callbacks from the ad it replaced
            // fail the identity check below.
            fbAd = new NativeAd(context, "YOUR_FB_TOOL_WALL_PLACEMENT_ID");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value", "Event_Request");
            FlurryAgent.logEvent(fbTag, hashMap);
            EventLogger.logEventWithAttributes(fbTag, hashMap);
            fbAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The log entry is written under MailWallAds' class name, so search logcat for
                    // that tag.
                    Log.v(MailWallAds.class.getName(), "onError");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A load from a replaced ad is logged and ignored, so it neither posts the
                    // event nor stamps the time.
                    if (ad != fbAd) {
                        EventLogger.logEvent("ToolAdViewNativeAdDif_广告对象不一致");
                        return;
                    }
                    // Tells subscribers the ad is ready, clears the click flag and stores the load
                    // time that the next loadFbAd checks.
                    MessageEventBus messageEventBus = new MessageEventBus();
                    messageEventBus.receiveName = "ReceiveToolsWallFB";
                    messageEventBus.type = 0;
                    org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);
                    fbClicked = false;
                    SpUtils.putLong("GetToolFbAdForLastTime", Calendar.getInstance().getTimeInMillis());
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

        // Replaces the listener with one that only records clicks. A later load callback on this
        // ad then neither posts nor refreshes the stored time.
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

        // Posts the same event as a fresh load, so subscribers treat the cached ad like a new one.
        MessageEventBus messageEventBus = new MessageEventBus();
        messageEventBus.receiveName = "ReceiveToolsWallFB";
        messageEventBus.type = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);


        try {
            HashMap<String, String> hashMap = new HashMap<>();
            // Marked as a cache hit to tell reuses apart from requests in the event logs.
            hashMap.put("value", "Event_Cache");
            FlurryAgent.logEvent(fbTag, hashMap);
            EventLogger.logEventWithAttributes(fbTag, hashMap);
        } catch (Exception e) {
            ;
        }

    }

    private void reuseBdAd() {
        // The DuApps counterpart of reuseFbAd. Only the b callback does anything, and it records a
        // click.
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
        messageEventBus.receiveName = "ReceiveToolsWallBD";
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
        // Until SpeedApplication.adsInitialized is true the DuApps ad is neither reused nor
        // requested.
        if (!SpeedApplication.adsInitialized)
            return;

        // The same reuse test as loadFbAd, with bdAd.a() in place of isAdLoaded and
        // GetToolBdAdForLastTime as the time key.
        if (AppUtils.checkTimeWindow("GetToolBdAdForLastTime", defaultLimit, context)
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
                    Integer.valueOf("12394"));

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
                        messageEventBus.receiveName = "ReceiveToolsWallBD";
                        messageEventBus.type = 0;
                        org.greenrobot.eventbus.EventBus.getDefault().post(messageEventBus);

                        bdClicked = false;
                        SpUtils.putLong("GetToolBdAdForLastTime", Calendar.getInstance().getTimeInMillis());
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
