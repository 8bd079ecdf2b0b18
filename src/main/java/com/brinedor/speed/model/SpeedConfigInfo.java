/*
 * Holds the values ConfigLoader.parseConfig copies out of the config response. Every field is
 * written through a setter, but only latestVersion has a getter, so it is the only value that can
 * be read back through this class. Unset int fields stay 0, and unset reference fields stay null.
 */
package com.brinedor.speed.model;

import java.util.ArrayList;

/**
 * The speed-test config as ConfigLoader.parseConfig reads it from the config server's "data".
 */
public class SpeedConfigInfo {
    /**
     * The ...CacheTime fields come in aFB/aBD pairs per screen (Cg, Battery, Cpu, Clean, Applock),
     * plus aHomeCacheTime and aThemeListCacheTime. Their units come from the server data and are
     * not converted here.
     */
    private int aFBCgCacheTime;
    private int aBDCgCacheTime;
    private int aGiftNumber;
    private int aThemeNumber;
    private int aThemeListCacheTime;
    private int aBDBatteryCacheTime;
    private int aFBBatteryCacheTime;
    private int aBDCpuCacheTime;
    private int aFBCpuCacheTime;
    private int aBDCleanCacheTime;
    private int aFBCleanCacheTime;
    private int aHomeCacheTime;
    /**
     * Stored as given; no range is checked.
     */
    private int showFBNum;
    /**
     * Set through set3GAdCountry, whose name differs from the field's. The setter keeps the
     * caller's list object, so later changes to that list show here.
     */
    private ArrayList<String> ad3GCountry;
    /**
     * Null until the setter runs; getLatestVersion returns it as stored.
     */
    private String latestVersion;
    private int aFBApplockCacheTime;
    private int aBDApplockCacheTime;

    public void setaFBCgCacheTime(int aFBCgCacheTime) {
        this.aFBCgCacheTime = aFBCgCacheTime;
    }

    public void setaBDCgCacheTime(int aBDCgCacheTime) {
        this.aBDCgCacheTime = aBDCgCacheTime;
    }

    public void setaGiftNumber(int aGiftNumber) {
        this.aGiftNumber = aGiftNumber;
    }

    public void setaThemeNumber(int aThemeNumber) {
        this.aThemeNumber = aThemeNumber;
    }

    public void setaThemeListCacheTime(int aThemeListCacheTime) {
        this.aThemeListCacheTime = aThemeListCacheTime;
    }

    public void setaBDBatteryCacheTime(int aBDBatteryCacheTime) {
        this.aBDBatteryCacheTime = aBDBatteryCacheTime;
    }

    public void setaFBBatteryCacheTime(int aFBBatteryCacheTime) {
        this.aFBBatteryCacheTime = aFBBatteryCacheTime;
    }

    public void setaBDCpuCacheTime(int aBDCpuCacheTime) {
        this.aBDCpuCacheTime = aBDCpuCacheTime;
    }

    public void setaFBCpuCacheTime(int aFBCpuCacheTime) {
        this.aFBCpuCacheTime = aFBCpuCacheTime;
    }

    public void setaBDCleanCacheTime(int aBDCleanCacheTime) {
        this.aBDCleanCacheTime = aBDCleanCacheTime;
    }

    public void setaFBCleanCacheTime(int aFBCleanCacheTime) {
        this.aFBCleanCacheTime = aFBCleanCacheTime;
    }

    public void setaHomeCacheTime(int aHomeCacheTime) {
        this.aHomeCacheTime = aHomeCacheTime;
    }

    public void setShowFBNum(int showFBNum) {
        this.showFBNum = showFBNum;
    }

    public void set3GAdCountry(ArrayList<String> ad3GCountry) {
        this.ad3GCountry = ad3GCountry;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setaFBApplockCacheTime(int aFBApplockCacheTime) {
        this.aFBApplockCacheTime = aFBApplockCacheTime;
    }

    public void setaBDApplockCacheTime(int aBDApplockCacheTime) {
        this.aBDApplockCacheTime = aBDApplockCacheTime;
    }
}
