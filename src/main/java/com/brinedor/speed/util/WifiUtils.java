/*
 * Answers Wi-Fi questions through system services looked up once, when the class loads, from the
 * application context. isWifiConnected asks ConnectivityManager about the Wi-Fi network type and
 * reports false on any exception. getCurrentConfig finds the saved configuration whose SSID
 * matches the connected one. getSecurityType turns a configuration into a small integer code.
 */
package com.brinedor.speed.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brinedor.speed.SpeedApplication;

import java.util.List;

public class WifiUtils {

    /**
     * Both static fields are set at class load, so SpeedApplication's context must already exist
     * when WifiUtils is first touched.
     */
    private static Context appContext = SpeedApplication.getAppContext();
    private static WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

    public static boolean isWifiConnected() {
        boolean isConnected = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            isConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    /**
     * 获取wifi的基本信息SSID
     */
    public static String getSsid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // For UTF-8 names, getSSID returns the name in double quotes. This is the same form
        // WifiConfiguration.SSID uses, so getCurrentConfig can compare the two directly.
        return  wifiInfo.getSSID();
    }

    public static int getSecurityType(WifiConfiguration config) {
        int security = 1;    // -1. no config   0. none   1. WEP   2. PSK/WPA   3. EAP
        if (config == null) {
            security = -1;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            security = 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            security = 3;
        } else {
            // When no key-management flag matched, a non-null first WEP key means 1. Otherwise the
            // network is open, 0.
            if (config.wepKeys[0] != null) {
                security = 1;
            } else {
                security = 0;
            }
        }
        return security;
    }

    public static WifiConfiguration getCurrentConfig() {
        WifiConfiguration currentConfig = null;
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        String ssid = getSsid();
        if (null== existingConfigs || existingConfigs.size() == 0) {
            currentConfig = null;
        } else {
            for (int i = 0; i < existingConfigs.size(); i++) {
                // The loop does not stop at a match, so when SSIDs repeat the last matching entry
                // wins. With no match, or a null or empty saved list, the result is null.
                currentConfig = ssid.equals(existingConfigs.get(i).SSID) ? existingConfigs.get(i) : currentConfig;
            }
        }
        return currentConfig;
    }
}
