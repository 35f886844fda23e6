/*
 * Reads single typed values from a JSONObject and returns a default instead of throwing. A null
 * object, a missing tag or a value that cannot be converted all give the default. The defaults are
 * an empty string, -1, the caller's value and false; a JSONException is printed and swallowed.
 */
package com.aldadex.general.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    public static String getStringFromJSON(String tag, JSONObject json) {

        if(json == null){
            return "";
        }

        String result = "";

        try {
            if (json.has(tag)) {
                result = json.getString(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getIntFromJSON(String tag, JSONObject json) {

        if(json == null){
            return -1;
        }

        int result = -1;

        // A -1 actually stored under the tag looks the same as a missing or unreadable value.
        try {
            if (json.has(tag)) {
                result = json.getInt(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getLongFromJSON(String tag, long defaultValue, JSONObject json) {

        if(json == null){
            return defaultValue;
        }

        long result = defaultValue;

        try {
            if (json.has(tag)) {
                result = json.getLong(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean getBooleanFromJSON(String tag, JSONObject json) {

        if(json == null){
            return false;
        }

        boolean result = false;

        try {
            if (json.has(tag)) {
                result = json.getBoolean(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
