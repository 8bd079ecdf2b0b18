/*
 * Base of the native ad wrappers AdManager hands to its listeners: it fixes the id, type number
 * and platform list at construction and gives every other operation a default that subclasses
 * replace with calls into their network's SDK.
 */
package com.brinedor.adcommon.entity;

import android.view.View;
import android.view.ViewGroup;

import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * One native ad of AdManager: its id, the request type of its network (as AdRequest numbers them)
 * and the platforms of the position it was requested for. This base is an ad of a network whose
 * SDK the app does not have: loading it fails and it shows nothing; the networks' ads override it.
 */
public abstract class AbsNativeAd implements NativeAdInterf {
    private final String id;
    private final int adChannelType;
    private final List<PlatformBean> platformBean;

    /**
     * platformBean may be null when AdManager found no config for the position.
     */
    protected AbsNativeAd(String id, int adChannelType, List<PlatformBean> platformBean) {
        this.id = id;
        this.adChannelType = adChannelType;
        this.platformBean = platformBean;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getAdChannelType() {
        return adChannelType;
    }

    public List<PlatformBean> getPlatformBean() {
        return platformBean;
    }

    /**
     * Starts loading; the outcome goes to listener (onAdLoaded or onError, later onClickAd).
     */
    public void loadAd(AdListener listener) {
        // Reports failure on the calling thread before loadAd returns, and never calls onAdLoaded
        // or onClickAd.
        listener.onError(this, "no ad SDK for channel type " + adChannelType);
    }

    public boolean isAdLoaded() {
        // Always false here, so AdManager.requestBackupAd never hands out such an ad.
        return false;
    }

    @Override
    public String getAdTitle() {
        // Every content getter returns null in the base, so views must accept null texts and URLs.
        return null;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    /**
     * The Facebook SDK's own images, for Facebook ads only.
     */
    public NativeAd.Image getFacebookNativeAdImageAdCover() {
        // NativeAd here is the Facebook SDK class, not the fotoad.NativeAd of the promotion
        // server.
        return null;
    }

    public NativeAd.Image getFacebookNativeAdImageAdIcon() {
        return null;
    }

    /**
     * Lets the network count the impression and clicks on view.
     */
    public void registerViewForInteraction(View view, ViewGroup viewGroup, String position) {
    }

    public void unregisterView() {
    }

    /**
     * Does nothing here; both subclasses only unregister their view in it.
     */
    public void destroy() {
    }
}
