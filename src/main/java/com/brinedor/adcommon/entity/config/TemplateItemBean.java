/*
 * Keeps each style value as the raw text Gson reads: color and background_color must be parsed as
 * colours and font as a number, e.g. "14" to 14 sp, before use.
 */
package com.brinedor.adcommon.entity.config;

import java.io.Serializable;

/**
 * The style of one part of a template: text colour ("#RRGGBB"), text size in sp ("14"), whether
 * the part pulses (dynamic 1) and its background colour.
 */
public class TemplateItemBean implements Serializable {

    private String color;
    private String font;
    /**
     * Null when the key is missing.
     */
    private Integer dynamic;
    private String background_color;

    public String getColor() {
        return color;
    }

    public String getFont() {
        return font;
    }

    public Integer getDynamic() {
        return dynamic;
    }

    public String getBackground_color() {
        return background_color;
    }
}
