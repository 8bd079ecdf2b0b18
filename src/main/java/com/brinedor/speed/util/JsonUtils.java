/*
 * Reads one top-level key from an org.json object without throwing. getJsonArray falls back to a
 * new empty array, getJsonObject to null and getInt to 0. The fallback applies to a null object,
 * an empty key, an absent key, or a value of the wrong type.
 */
package com.brinedor.speed.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json 解析工具类
 */
public class JsonUtils {

    public static JSONArray getJsonArray(JSONObject jsonObject , String key){
        try {
            // A null key throws inside key.equals. The catch below turns that into the same
            // empty-array result.
            if(jsonObject == null || key.equals("")){
                return new JSONArray();
            }

            if (jsonObject.has(key)) {
                return jsonObject.getJSONArray(key);
            }else {
                return new JSONArray();
            }

        }catch (Exception e){
            return new JSONArray();
        }
    }

    public static JSONObject getJsonObject(JSONObject jsonObject , String key){
        try {
            if(jsonObject == null || key.equals("")){
                return null;
            }
            if (jsonObject.has(key)) {
                return jsonObject.getJSONObject(key);
            }else {
                return null;
            }

        }catch (Exception e){
            return null;
        }
    }

    public static int getInt(JSONObject jsonObject, String key) {
        try {
            if (jsonObject == null || key.equals("")) {
                return 0;
            }
            if (jsonObject.has(key)) {
                // getInt converts numeric strings and truncates doubles, so "12" and 12.9 both
                // give 12. A non-numeric value lands in the catch and gives 0.
                return jsonObject.getInt(key);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }


}
