/*
 * Filled by Gson from the keys adid and ad_priority; a missing ad_priority stays null, and
 * unboxing null throws.
 */
package com.brinedor.adcommon.entity.config;

import java.io.Serializable;

/**
 * One ad id of a platform and its priority among the platform's ids (higher wins).
 */
public class PlatformDataBean implements Serializable {

    private String adid;
    private Integer ad_priority;

    public String getAdid() {
        return adid;
    }

    public Integer getAd_priority() {
        return ad_priority;
    }
}
