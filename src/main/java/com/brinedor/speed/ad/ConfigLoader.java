/*
 * Keeps one SpeedConfigInfo built from a JSON config, taken first from the copy saved in shared
 * preferences and otherwise downloaded with AsyncHttpClient. The constructor runs refresh, so the
 * first getInstance call already starts loading. refresh parses stored JSON through parseConfig
 * and, if that yields nothing, fetches from the URL getConfigUrl builds from the country code. A
 * successful download is parsed, kept in configInfo and saved with a timestamp under PrefKeys for
 * later refreshes to reuse. Results go to a single ConfigCallback, which is still null during the
 * refresh the constructor runs, so that first outcome reaches no listener.
 */
package com.brinedor.speed.ad;

import android.text.TextUtils;

import com.brinedor.speed.constant.PrefKeys;
import com.brinedor.speed.model.SpeedConfigInfo;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.util.JsonUtils;
import com.brinedor.speed.util.SpUtils;
import com.brinedor.speed.util.json.SafeJsonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigLoader {
    /**
     * Created lazily by getInstance; the second null check inside the lock keeps two racing
     * threads from each building a loader.
     */
    private static ConfigLoader instance = null;

    public static ConfigLoader getInstance() {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ConfigLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so extra loaders can be built beside the shared one, and each starts loading at once
     * because configInfo begins null.
     */
    public ConfigLoader() {
        refresh();
    }

    /**
     * Null until a stored or downloaded config parses; a download that parses to null also sets it
     * back to null.
     */
    private SpeedConfigInfo configInfo;

    public SpeedConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void refresh() {
        // Work happens only when checkTimeWindow on lastTimeConfigJson with 30 returns true or
        // nothing has loaded yet; otherwise refresh returns and configInfo is untouched.
        if (AppUtils.checkTimeWindow(PrefKeys.lastTimeConfigJson, 30, null) || configInfo == null) {
            JSONObject configJson = null;
            // An empty or unparsable stored string leaves configJson null, which sends control to
            // the download below.
            String json = SpUtils.getString(PrefKeys.configJson, "");
            try {
                configJson = TextUtils.isEmpty(json) ? null : new JSONObject(json);
            } catch (Throwable ignore) {}
            boolean localConfigLoaded = false;
            if (configJson != null) {
                // Stored JSON whose status is not 1 or that lacks data gives null here, which also
                // falls through to the download.
                configInfo = parseConfig(configJson);
                if (configInfo != null) {
                    localConfigLoaded = true;
                    if (listener != null) {
                        listener.onConfigLoaded(true, configInfo, null);
                    }
                }
            }
            if (localConfigLoaded == false) {
                // A new client is made per download, with a connect timeout of 20 * 1000 = 20000
                // ms.
                AsyncHttpClient client = new AsyncHttpClient();
                client.setConnectTimeout(20 * 1000);
                // The request is asynchronous, so refresh returns before configInfo changes; the
                // outcome is seen only through listener or a later getConfigInfo.
                client.get(getConfigUrl(), null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A non-200 status or a null body is ignored: no callback, nothing stored.
                        if (statusCode == 200 && response != null) {
                            SpeedConfigInfo configInfo_ = parseConfig(response);
                            configInfo = configInfo_;
                            try {
                                // The raw response is stored even when parseConfig returned null,
                                // with the current time in ms under lastTimeConfigJson; a failure
                                // while saving is swallowed so the callback below still runs.
                                SpUtils.putString(PrefKeys.configJson, response.toString());
                                SpUtils.putLong(PrefKeys.lastTimeConfigJson, Calendar.getInstance().getTimeInMillis());
                            } catch (Throwable ignore) {
                            }
                            if (listener != null) {
                                // isSuccess is true here even if the parsed info is null, and the
                                // raw response is passed along.
                                listener.onConfigLoaded(true, configInfo_, response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Failures report false with no info or JSON, and configInfo keeps its
                        // earlier value.
                        if (listener != null) {
                            listener.onConfigLoaded(false, null, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor calls refresh, despite being declared below it.
     */
    String country = AppUtils.getCountryCode();

    public String getConfigUrl() {
        // CN in any letter case picks the first domain and any other code the second, then cdn. is
        // prefixed; code cn gives host cdn.files-cn.example.
        String domain = country.equalsIgnoreCase("CN")
                ? "files-cn.example" : "files-global.example";
        String url = "http://%s/androidtools/speed_test_config.json";
        return String.format(url, "cdn." + domain);
    }

    /**
     * Only one listener is held; setting another replaces it and null stops delivery.
     */
    private ConfigCallback listener;

    public void setConfigCallback(ConfigCallback listener) {
        this.listener = listener;
    }

    public interface ConfigCallback {
        void onConfigLoaded(boolean isSuccess, SpeedConfigInfo configInfo, JSONObject json);
    }

    /**
     * Returns null when status is not 1, data is missing, or any exception is thrown while
     * reading, such as a ClassCastException from a countrys entry that is not a JSONObject;
     * otherwise every field is set, using the defaults shown for absent keys.
     */
    public SpeedConfigInfo parseConfig(JSONObject json) {
        SpeedConfigInfo info = null;
        try {
            int status = JsonUtils.getInt(json, "status");
            if (status == 1) {
                JSONObject data = JsonUtils.getJsonObject(json, "data");
                if (data != null) {
                    info = new SpeedConfigInfo();
                    ArrayList<String> adCountries = new ArrayList<>();
                    String latest_version = SafeJsonUtils.optString(data, "latest_version", "");
                    // Each countrys entry adds its country string, or an empty string when
                    // missing, keeping array order and duplicates.
                    JSONArray countries = SafeJsonUtils.optJsonArray(data, "countrys", new JSONArray());
                    for (int i = 0; i < countries.length(); i++) {
                        String adCountry = SafeJsonUtils.optString(((JSONObject) countries.get(i)), "country", "");
                        adCountries.add(adCountry);
                    }
                    int a_fb_applock_cache_time = SafeJsonUtils.optInt(data, "a_fb_applock_cache_time", 10);
                    int a_bd_applock_cache_time = SafeJsonUtils.optInt(data, "a_bd_applock_cache_time", 10);
                    int show_fb_num = SafeJsonUtils.optInt(data, "show_fb_num", 5);
                    int a_home_cache_time = SafeJsonUtils.optInt(data, "a_home_cache_time", 30);
                    int a_theme_list_cache_time = SafeJsonUtils.optInt(data, "a_theme_list_cache_time", 10);
                    int a_fb_clean_cache_time = SafeJsonUtils.optInt(data, "a_fb_clean_cache_time", 10);
                    int a_bd_clean_cache_time = SafeJsonUtils.optInt(data, "a_bd_clean_cache_time", 10);
                    int a_fb_cpu_cache_time = SafeJsonUtils.optInt(data, "a_fb_cpu_cache_time", 10);
                    int a_bd_cpu_cache_time = SafeJsonUtils.optInt(data, "a_bd_cpu_cache_time", 10);
                    int a_fb_battery_cache_time = SafeJsonUtils.optInt(data, "a_fb_battery_cache_time", 10);
                    int a_bd_battery_cache_time = SafeJsonUtils.optInt(data, "a_bd_battery_cache_time", 10);
                    // These two counts default to -1, unlike the positive defaults of the cache
                    // times.
                    int gift_number = SafeJsonUtils.optInt(data, "gift_number", -1);
                    int theme_number = SafeJsonUtils.optInt(data, "theme_number", -1);
                    // The key strings, not the local names, are what must match the server's JSON.
                    int a_fb_cgcg_cache_time = SafeJsonUtils.optInt(data, "a_fbcg_cacge_time", 3);
                    int a_bd_cgcg_cache_time = SafeJsonUtils.optInt(data, "a_bdcg_cacge_time", 3);
                    info.setaFBCgCacheTime(a_fb_cgcg_cache_time);
                    info.setaBDCgCacheTime(a_bd_cgcg_cache_time);
                    info.setaGiftNumber(gift_number);
                    info.setaThemeNumber(theme_number);
                    info.setaBDBatteryCacheTime(a_bd_battery_cache_time);
                    info.setaFBBatteryCacheTime(a_fb_battery_cache_time);
                    info.setaBDCpuCacheTime(a_bd_cpu_cache_time);
                    info.setaFBCpuCacheTime(a_fb_cpu_cache_time);
                    info.setaBDCleanCacheTime(a_bd_clean_cache_time);
                    info.setaFBCleanCacheTime(a_fb_clean_cache_time);
                    info.setaThemeListCacheTime(a_theme_list_cache_time);
                    info.setaHomeCacheTime(a_home_cache_time);
                    info.setShowFBNum(show_fb_num);
                    info.set3GAdCountry(adCountries);
                    info.setLatestVersion(latest_version);
                    info.setaFBApplockCacheTime(a_fb_applock_cache_time);
                    info.setaBDApplockCacheTime(a_bd_applock_cache_time);
                }
            }
        }  catch (Exception ignore) {}
        return info;
    }
}
