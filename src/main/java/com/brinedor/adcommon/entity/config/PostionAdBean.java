/*
 * Gson fills each field from the JSON key of the same name.
 */
package com.brinedor.adcommon.entity.config;

import java.io.Serializable;
import java.util.List;

/**
 * One ad position: how long its ad is kept (cache_time, seconds), the platforms to request, the
 * promotion settings and the templates that style its view.
 */
public class PostionAdBean implements Serializable {

    /**
     * A primitive int, so a missing key reads as 0; for example 3600 means one hour.
     */
    private int cache_time;
    /**
     * The list AdManager.requestAd passes to each ad it builds.
     */
    private List<PlatformBean> platform;
    private PromotionBean promotion;
    private List<TemplateBean> template;

    public int getCache_time() {
        return cache_time;
    }

    public List<PlatformBean> getPlatform() {
        return platform;
    }

    public PromotionBean getPromotion() {
        return promotion;
    }

    public List<TemplateBean> getTemplate() {
        return template;
    }
}
