/*
 * Callbacks for one ad's outcome; AdManager implements them internally and relays each call to its
 * registered listeners.
 */
package com.brinedor.adcommon;

import com.brinedor.adcommon.entity.AbsNativeAd;

/**
 * What AdManager tells its listeners about each request: every listener hears every ad.
 */
public interface AdListener {
    void onError(AbsNativeAd ad, Object error);

    void onAdLoaded(AbsNativeAd ad);

    void onClickAd(AbsNativeAd ad);
}
