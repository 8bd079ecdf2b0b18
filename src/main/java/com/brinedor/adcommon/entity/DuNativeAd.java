/*
 * Wraps an object of type e held in duAd: loadAd creates it from the numeric id and attaches a
 * callback that forwards its three events to the AdListener with this wrapper as the ad. The
 * getters and view methods forward to duAd.
 */
package com.brinedor.adcommon.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;

import java.util.List;

/**
 * An ad of the DU ad SDK (the config's "baidu" platform); its ad id is the SDK's numeric pid.
 */
public class DuNativeAd extends AbsNativeAd {
    private final Context context;
    /**
     * Null until loadAd runs, so the getters and view methods are only for use after loadAd.
     */
    private e duAd;

    public DuNativeAd(Context context, String id, int adChannelType, List<PlatformBean> platformBean) {
        super(id, adChannelType, platformBean);
        this.context = context;
    }

    /**
     * An id that is not a number cannot be loaded and fails at once.
     */
    @Override
    public void loadAd(final AdListener listener) {
        try {
            // Example: id "12345" is passed as 12345; an id like "ca-12" throws and is reported
            // through onError before anything is created.
            duAd = new e(context, Integer.parseInt(getId()));
        } catch (NumberFormatException ex) {
            listener.onError(this, ex);
            return;
        }
        duAd.a(new c_2() {
            @Override
            public void a(e ad, a_2 error) {
                // The wrapper, not the object of type e, is passed on, so AdManager can key it by
                // getId.
                listener.onError(DuNativeAd.this, error);
            }

            @Override
            public void a(e ad) {
                listener.onAdLoaded(DuNativeAd.this);
            }

            @Override
            public void b(e ad) {
                listener.onClickAd(DuNativeAd.this);
            }
        });
        duAd.c();
    }

    @Override
    public boolean isAdLoaded() {
        return duAd.a();
    }

    @Override
    public String getAdTitle() {
        return duAd.d();
    }

    @Override
    public String getAdBody() {
        return duAd.e();
    }

    @Override
    public String getAdCallToAction() {
        return duAd.h();
    }

    @Override
    public String getAdCoverImageUrl() {
        return duAd.g();
    }

    @Override
    public String getAdIconUrl() {
        return duAd.f();
    }

    @Override
    public void registerViewForInteraction(View view, ViewGroup viewGroup, String position) {
        duAd.a(view);
    }

    @Override
    public void unregisterView() {
        duAd.b();
    }

    @Override
    public void destroy() {
        // Only unregisters the view; duAd itself is kept.
        unregisterView();
    }
}
