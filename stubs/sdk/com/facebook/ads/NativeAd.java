// Stands in for Facebook Audience Network's native ad (com.facebook.ads.NativeAd), which no
// registry here serves. There is no ad server: loadAd answers "no fill" through onError on the
// main looper, unless a test gave the next ad with deliverNext; then that ad is delivered through
// onAdLoaded. A click on the view registered for interaction reaches onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NativeAd implements Ad {

    private static final Queue<String[]> nextAds = new ConcurrentLinkedQueue<>();

    /** For tests: the next loadAd of a NativeAd delivers an ad with these fields. */
    public static void deliverNext(String title, String body, String callToAction, String iconUrl, String coverUrl) {
        nextAds.add(new String[]{title, body, callToAction, iconUrl, coverUrl});
    }

    private AdListener listener;
    /** title, body, call to action, icon URL, cover URL; null until an ad is delivered. */
    private String[] fields;
    private View registeredView;

    /**
     * The context and placement id are ignored; the real NativeAd uses the placement id to request
     * its ad.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String[] next = nextAds.poll();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fields = next;
                if (listener == null) {
                    return;
                }
                if (next == null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return fields != null;
    }

    public String getAdTitle() {
        return fields == null ? null : fields[0];
    }

    public String getAdBody() {
        return fields == null ? null : fields[1];
    }

    public String getAdCallToAction() {
        return fields == null ? null : fields[2];
    }

    public Image getAdIcon() {
        return fields == null || fields[3] == null ? null : new Image(fields[3]);
    }

    public Image getAdCoverImage() {
        return fields == null || fields[4] == null ? null : new Image(fields[4]);
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    /** Loads the image from its URL into the view. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image == null || TextUtils.isEmpty(image.getUrl())) {
            return;
        }
        Picasso.with(imageView.getContext()).load(image.getUrl()).into(imageView);
    }

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
