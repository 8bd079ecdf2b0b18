/*
 * Reads top-level values from an org.json object and returns caller-chosen defaults instead of
 * throwing. Each opt method returns the default for a null object or a null or empty key. It also
 * keeps the default for an absent key. The default is replaced only when the typed getter
 * succeeds. On a conversion failure the stack trace is printed if logErrors is set, and the
 * default is kept.
 */
package com.brinedor.speed.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonUtils {

    /**
     * This switch is shared by every opt method. Setting it to false only silences the stack
     * traces; the defaults still apply.
     */
    public static boolean logErrors = true;


    /**
     * The int default is boxed and the result unboxed. optInteger returns either that default or a
     * parsed int, so the result here is never null.
     */
    public static int optInt(JSONObject jsonObject, String key, int defaultValue) {
        return optInteger(jsonObject, key, defaultValue);
    }


    /**
     * Only a top-level key is looked up. A null object, empty key, absent key or unconvertible
     * value all return defaultValue.
     */
    public static Integer optInteger(JSONObject jsonObject, String key, Integer defaultValue) {

        if (null == jsonObject) {
            return defaultValue;
        }

        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }

        Integer value = defaultValue;

        if (jsonObject.has(key)) {
            try {
                value = Integer.valueOf(jsonObject.getInt(key));
            } catch (JSONException jsonexception) {
                if (logErrors) {
                    jsonexception.printStackTrace();
                }
            }
        }

        return value;
    }


    public static String optString(JSONObject jsonObject, String key, String defaultValue) {

        if (null == jsonObject) {
            return defaultValue;
        }

        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }

        String value = defaultValue;

        if (jsonObject.has(key)) {
            try {
                // getString coerces non-string values, so a stored number 5 comes back as "5".
                value = jsonObject.getString(key);
            } catch (JSONException jsonexception) {
                if (logErrors) {
                    jsonexception.printStackTrace();
                }
            }
        }

        return value;
    }


    public static JSONArray optJsonArray(JSONObject jsonObject, String key, JSONArray defaultValue) {

        if (null == jsonObject) {
            return defaultValue;
        }

        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }

        JSONArray value = defaultValue;

        if (jsonObject.has(key)) {
            try {
                // getJSONArray does not parse text, so an array stored as a string fails and
                // leaves the default in place.
                value = jsonObject.getJSONArray(key);
            } catch (JSONException jsonexception) {
                if (logErrors) {
                    jsonexception.printStackTrace();
                }
            }
        }

        return value;
    }

}
