/*
 * Holds two nullable Integer settings, active and delay_times, through plain getters and setters.
 * It is Serializable and is kept by PromotionBean as its grab setting.
 */
package com.brinedor.adcommon.entity.config;

import java.io.Serializable;

/**
 *  抓取功能 bean
 */

public class GrabBean implements Serializable {

    private Integer active;
    private Integer delay_times;

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getDelay_times() {
        return delay_times;
    }

    public void setDelay_times(Integer delay_times) {
        this.delay_times = delay_times;
    }


}
