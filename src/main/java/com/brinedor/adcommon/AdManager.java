/*
 * Holds the parsed ad config, the registered listeners and two maps of ads by id: those loading
 * and the latest loaded. requestAd builds the wrapper for the type, records it as loading and
 * starts it with an internal listener that moves it between the maps and rebroadcasts each outcome
 * to a copy of the listener list. initConfig and then fetchAdConfigInfo must run before requests,
 * or every position gets null platforms.
 */
package com.brinedor.adcommon;

import android.content.Context;

import com.brinedor.adcommon.entity.AbsNativeAd;
import com.brinedor.adcommon.entity.DuNativeAd;
import com.brinedor.adcommon.entity.FacebookNativeAd;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the ad config and loads each requested ad through its network's SDK (Facebook type 6, DU
 * "baidu" type 1; other types have no SDK here and fail). Every listener hears every outcome; the
 * views pick their own ads by id.
 */
public class AdManager {
    /**
     * Same numbers as AdRequest's types; TYPE_ALTAMOB is only used to select ads in
     * destoryAdByIDForAltaMob.
     */
    static final int TYPE_BAIDU = 1;
    static final int TYPE_ALTAMOB = 4;
    static final int TYPE_FACEBOOK = 6;

    private static AdManager instance;

    private final Context context;
    private String configJson;
    private ConfigBean configBean;
    private final List<AdListener> listeners = new ArrayList<>();
    // The latest loaded ad of each id, and the ads whose load is under way.
    private final HashMap<String, AbsNativeAd> adMaps = new HashMap<>();
    private final HashMap<String, AbsNativeAd> loadingMaps = new HashMap<>();

    private AdManager(Context context) {
        this.context = context;
    }

    public static synchronized AdManager instance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, reduced to the application context; later
            // calls' contexts are ignored.
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Keeps the config JSON; fetchAdConfigInfo reads it.
     */
    public void initConfig(String json) {
        this.configJson = json;
    }

    /**
     * The config comes from the JSON initConfig was given (the app's assets/adconfig.json).
     */
    public void fetchAdConfigInfo() {
        // Parses whatever initConfig stored last; calling it again replaces the config.
        configBean = new Gson().fromJson(configJson, ConfigBean.class);
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    public void addListener(AdListener listener) {
        // A listener already present by equals is not added again, so it hears each outcome once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdListener listener) {
        listeners.remove(listener);
    }

    public void requestAd(int type, String adId, boolean delay, String position) {
        List<PlatformBean> platforms = null;
        // With no config or an unknown position, platforms stays null and the ad is built with
        // null platforms.
        if (configBean != null && configBean.getList().containsKey(position)) {
            platforms = configBean.getList().get(position).getPlatform();
        }
        AbsNativeAd ad;
        if (type == TYPE_FACEBOOK) {
            ad = new FacebookNativeAd(context, adId, type, platforms);
        } else if (type == TYPE_BAIDU) {
            ad = new DuNativeAd(context, adId, type, platforms);
        } else {
            ad = new AbsNativeAd(adId, type, platforms) {
            };
        }
        // Recorded before loadAd because an ad can fail synchronously, as the base class does, and
        // the error path removes this entry; the reverse order would leave it marked loading.
        loadingMaps.put(adId, ad);
        ad.loadAd(managerListener);
    }

    /**
     * Used while the id is already loading or its view is paused: hands out the id's loaded ad,
     * if there is one.
     */
    public void requestBackupAd(int type, String adId) {
        AbsNativeAd ad = adMaps.get(adId);
        if (ad != null && ad.isAdLoaded()) {
            // Goes to every listener, like a fresh load; a missing or unloaded ad produces no
            // callback at all.
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onAdLoaded(ad);
            }
        }
    }

    public boolean isAdLoading(String adId) {
        return loadingMaps.containsKey(adId);
    }

    /**
     * Forgets every ad without calling destroy on it.
     */
    public void clearnMaps() {
        adMaps.clear();
        loadingMaps.clear();
    }

    public void destoryAdByID(String adId) {
        destroy(adMaps.remove(adId));
        destroy(loadingMaps.remove(adId));
    }

    public void destoryAdByIDForAltaMob(String adId) {
        AbsNativeAd ad = adMaps.get(adId);
        // Looks only at loaded ads, so an id that is still loading is left alone.
        if (ad != null && ad.getAdChannelType() == TYPE_ALTAMOB) {
            destoryAdByID(adId);
        }
    }

    private void destroy(AbsNativeAd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    private final AdListener managerListener = new AdListener() {
        @Override
        public void onError(AbsNativeAd ad, Object error) {
            loadingMaps.remove(ad.getId());
            // Iterates a copy so a listener may add or remove listeners inside its callback
            // without breaking the loop.
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onError(ad, error);
            }
        }

        @Override
        public void onAdLoaded(AbsNativeAd ad) {
            loadingMaps.remove(ad.getId());
            // Replaces any earlier loaded ad with the same id; the earlier one is not destroyed
            // here.
            adMaps.put(ad.getId(), ad);
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onAdLoaded(ad);
            }
        }

        @Override
        public void onClickAd(AbsNativeAd ad) {
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onClickAd(ad);
            }
        }
    };
}
