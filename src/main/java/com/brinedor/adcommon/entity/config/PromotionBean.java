/*
 * Serializable holder for one GrabBean stored under grab, with a plain getter and setter; the
 * value may be null.
 */
package com.brinedor.adcommon.entity.config;

import java.io.Serializable;

/**
 *  推广功能
 */

public class PromotionBean implements Serializable {

    private GrabBean grab;

    public GrabBean getGrab() {
        return grab;
    }

    public void setGrab(GrabBean grab) {
        this.grab = grab;
    }

}
