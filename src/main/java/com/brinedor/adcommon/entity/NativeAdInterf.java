/*
 * Implemented by AbsNativeAd, whose base returns null for every getter but getId, so callers must
 * handle null.
 */
package com.brinedor.adcommon.entity;

/**
 * The texts and image URLs a view shows of a native ad.
 */
public interface NativeAdInterf {
    String getId();

    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();

    String getAdCoverImageUrl();

    String getAdIconUrl();
}
