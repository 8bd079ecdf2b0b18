/*
 * Gson fills version and list from the JSON keys of the same names; list maps each position name
 * to the PostionAdBean that AdManager.requestAd looks up.
 */
package com.brinedor.adcommon.entity.config;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The ad config (assets/adconfig.json, assets/configad.json): its version and the ad positions by
 * name.
 */
public class ConfigBean implements Serializable {

    private String version;
    private HashMap<String, PostionAdBean> list;

    public String getVersion() {
        return version;
    }

    public HashMap<String, PostionAdBean> getList() {
        return list;
    }
}
