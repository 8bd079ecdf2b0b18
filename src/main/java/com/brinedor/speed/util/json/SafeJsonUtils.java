package com.brinedor.speed.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonUtils {

    /**
     * Global switch. When true, a value of the wrong type prints a stack trace before the default
     * is returned.
     */
    public static boolean logErrors = true;


    public static int optInt(JSONObject jsonObject, String path, int defaultValue) {
        return optInteger(jsonObject, path, defaultValue);
    }


    /**
     * Only a top-level key is looked up. A null object, empty path, absent key or unconvertible
     * value all return defaultValue.
     */
    public static Integer optInteger(JSONObject jsonObject, String path, Integer defaultValue) {

        if (null == jsonObject) {
            return defaultValue;
        }

        if (StringUtils.isEmpty(path)) {
            return defaultValue;
        }

        Integer value = null == defaultValue ? (Integer) null : defaultValue;

        if (jsonObject.has(path)) {
            try {
                // getInt also accepts numeric strings and truncates fractional numbers.
                value = Integer.valueOf(jsonObject.getInt(path));
            } catch (JSONException jsonexception) {
                if (logErrors) {
                    jsonexception.printStackTrace();
                }
            }
        }

        return value;
    }


    public static String optString(JSONObject jsonObject, String path, String defaultValue) {

        if (null == jsonObject) {
            return defaultValue;
        }

        if (StringUtils.isEmpty(path)) {
            return defaultValue;
        }

        String value = defaultValue;

        if (jsonObject.has(path)) {
            try {
                // getString turns non-string values into their text form instead of failing.
                value = jsonObject.getString(path);
            } catch (JSONException jsonexception) {
                if (logErrors) {
                    jsonexception.printStackTrace();
                }
            }
        }

        return value;
    }


    public static JSONArray optJsonArray(JSONObject jsonObject, String path, JSONArray defaultValue) {

        if (null == jsonObject) {
            return defaultValue;
        }

        if (StringUtils.isEmpty(path)) {
            return defaultValue;
        }

        JSONArray value = defaultValue;

        if (jsonObject.has(path)) {
            try {
                // No conversion here, so a value that is not an array leaves defaultValue in
                // place.
                value = jsonObject.getJSONArray(path);
            } catch (JSONException jsonexception) {
                if (logErrors) {
                    jsonexception.printStackTrace();
                }
            }
        }

        return value;
    }

}
