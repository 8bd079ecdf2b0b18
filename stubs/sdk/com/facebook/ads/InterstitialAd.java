// Stands in for Facebook Audience Network's interstitial (com.facebook.ads.InterstitialAd), which no
// registry here serves. There is no ad server: loadAd answers "no fill" through onError on the main
// looper, unless a test gave the next interstitial with deliverNext. show reports the display once
// per delivered ad; there is no screen for the user to dismiss.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class InterstitialAd implements Ad {

    private static final AtomicInteger nextAds = new AtomicInteger();

    /** For tests: the next loadAd of an InterstitialAd delivers an ad. */
    public static void deliverNext() {
        nextAds.incrementAndGet();
    }

    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The context and placement id are ignored; the real InterstitialAd uses the placement id to
     * request its ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean given = nextAds.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = given;
                if (listener == null) {
                    return;
                }
                if (given) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
