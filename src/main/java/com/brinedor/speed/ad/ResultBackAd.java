/*
 * Keeps one app-wide full-screen interstitial ad and lets callers load, show and release it. Call
 * init first. It needs a context and a network connection. It sets up Crashlytics, raises
 * SpeedApplication.resultBackAdRequested and starts a load. Call showAd later, once the ad has
 * loaded. destroyAd releases the ad. Each listener callback records its stage as an event under
 * one tag.
 */
package com.brinedor.speed.ad;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brinedor.speed.EventLogger;
import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.util.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ResultBackAd {

    /**
     * Created lazily by getInstance and never reset, so every caller shares the one interstitial
     * held below.
     */
    private static ResultBackAd instance = null;
    private final String tag = "ResultbackAd_FB";

    /**
     * Null before the first init and after destroyAd. It also stays null when the constructor in
     * requestAd throws.
     */
    private InterstitialAd interstitialAd;

    public static ResultBackAd getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check, under the
        // class lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ResultBackAd.class) {
                if (instance == null) {
                    instance = new ResultBackAd();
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

        // Crashlytics is set up before the network check, so this runs even offline. A setup
        // failure is only reported and does not stop init.
        try {
            Fabric.with(contextWeakReference.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Offline, init returns without raising the requested flag and without loading.
        if (!AppUtils.isNetworkAvailable(contextWeakReference.get()))
            return;

        try {
            // The shared flag is raised before the request starts, so it stays true even if the
            // load later fails.
            SpeedApplication.resultBackAdRequested = true;
        } catch (Throwable t) {
        }

        requestAd(contextWeakReference.get());
    }

    private void requestAd(Context context) {

        if (context == null)
            return;

        if (interstitialAd != null) {
            interstitialAd = null;
        }

        // Any failure while building or loading is swallowed. The field was cleared just before,
        // so a throw from the constructor leaves it null and showAd returns false.
        try {
            interstitialAd = new InterstitialAd(context, "YOUR_FB_RESULT_BACK_PLACEMENT_ID");
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    try {
                        // Each callback logs one event under tag with its stage in the value
                        // attribute. The catch keeps a logging failure from escaping the callback.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", "Displayed");
                        EventLogger.logEventWithAttributes(tag, params);
                    } catch (Throwable t) {
                        ;
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", "onError");
                        EventLogger.logEventWithAttributes(tag, params);
                    } catch (Throwable t) {
                        ;
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", "onAdLoaded");
                        EventLogger.logEventWithAttributes(tag, params);
                    } catch (Throwable t) {
                        ;
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", "onAdClicked");
                        EventLogger.logEventWithAttributes(tag, params);
                    } catch (Throwable t) {
                        ;
                    }
                }
            });

            // The Request event is logged only after loadAd returns without throwing.
            interstitialAd.loadAd();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("value", "Request");
            EventLogger.logEventWithAttributes(tag, params);
        } catch (Throwable t) {
            ;
        }
    }

    public boolean showAd() {

        boolean result = false;

        // Shows only when an ad exists and reports loaded. The result tells the caller whether
        // anything was shown, for example false right after init while loading is still pending.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            result = true;
        }

        return result;

    }

    public void destroyAd() {
        // Releases the ad and clears the field. Later showAd calls then return false until init
        // requests a new ad.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

}
