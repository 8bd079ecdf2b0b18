/*
 * Gson fills the fields from the JSON keys of the same names; each part's style is a
 * TemplateItemBean.
 */
package com.brinedor.adcommon.entity.config;

import java.io.Serializable;

/**
 * A view template: its id (picks the layout), whether the ad badge shows (ad_icon 1), and the
 * style of each part of the view.
 */
public class TemplateBean implements Serializable {

    private Integer tid;
    /**
     * Boxed like tid, so a missing key gives null; ad_icon == 1 would then unbox and throw, while
     * Integer.valueOf(1).equals(ad_icon) gives false.
     */
    private Integer ad_icon;
    private TemplateItemBean title;
    private TemplateItemBean description;
    private TemplateItemBean download_button;
    private TemplateItemBean background;

    public Integer getTid() {
        return tid;
    }

    public Integer getAd_icon() {
        return ad_icon;
    }

    public TemplateItemBean getTitle() {
        return title;
    }

    public TemplateItemBean getDescription() {
        return description;
    }

    public TemplateItemBean getDownload_button() {
        return download_button;
    }

    public TemplateItemBean getBackground() {
        return background;
    }
}
