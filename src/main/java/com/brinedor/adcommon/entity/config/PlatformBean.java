/*
 * Gson fills the fields from the JSON keys from, from_priority and data.
 */
package com.brinedor.adcommon.entity.config;

import java.io.Serializable;
import java.util.List;

/**
 * One ad platform of a position: its name (see Constants.FROM_*), its priority among the
 * position's platforms (higher wins) and its ad ids.
 */
public class PlatformBean implements Serializable {

    private String from;
    /**
     * Boxed, so a missing key leaves null rather than 0; unboxing it then throws.
     */
    private Integer from_priority;
    private List<PlatformDataBean> data;

    public String getFrom() {
        return from;
    }

    public Integer getFrom_priority() {
        return from_priority;
    }

    public List<PlatformDataBean> getData() {
        return data;
    }
}
