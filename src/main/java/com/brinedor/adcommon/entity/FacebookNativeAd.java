/*
 * Wraps a Facebook Audience Network NativeAd made in the constructor from the id; loadAd attaches
 * an SDK listener that relays error, load and click to the given AdListener with this wrapper as
 * the ad, then starts the load. Getters and view calls forward to the SDK object.
 */
package com.brinedor.adcommon.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * An ad of Facebook Audience Network.
 */
public class FacebookNativeAd extends AbsNativeAd {
    private final NativeAd nativeAd;

    public FacebookNativeAd(Context context, String id, int adChannelType, List<PlatformBean> platformBean) {
        super(id, adChannelType, platformBean);
        // Created at once, unlike the DU wrapper, so the getters may be called before loadAd.
        nativeAd = new NativeAd(context, id);
    }

    @Override
    public void loadAd(final AdListener listener) {
        // Fully qualified because the SDK's AdListener and the library's AdListener share a name;
        // each loadAd replaces the previous SDK listener.
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError(FacebookNativeAd.this, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(FacebookNativeAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onClickAd(FacebookNativeAd.this);
            }
        });
        // Started only after the listener is set, so no outcome is missed.
        nativeAd.loadAd();
    }

    @Override
    public boolean isAdLoaded() {
        return nativeAd.isAdLoaded();
    }

    @Override
    public String getAdTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getAdBody() {
        return nativeAd.getAdBody();
    }

    @Override
    public String getAdCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getAdCoverImageUrl() {
        // The null check keeps an ad without a cover image from throwing; it then gives null.
        return nativeAd.getAdCoverImage() == null ? null : nativeAd.getAdCoverImage().getUrl();
    }

    @Override
    public String getAdIconUrl() {
        return nativeAd.getAdIcon() == null ? null : nativeAd.getAdIcon().getUrl();
    }

    @Override
    public NativeAd.Image getFacebookNativeAdImageAdCover() {
        return nativeAd.getAdCoverImage();
    }

    @Override
    public NativeAd.Image getFacebookNativeAdImageAdIcon() {
        return nativeAd.getAdIcon();
    }

    @Override
    public void registerViewForInteraction(View view, ViewGroup viewGroup, String position) {
        // viewGroup and position are not used for this network.
        nativeAd.registerViewForInteraction(view);
    }

    @Override
    public void unregisterView() {
        nativeAd.unregisterView();
    }

    @Override
    public void destroy() {
        nativeAd.unregisterView();
    }
}
