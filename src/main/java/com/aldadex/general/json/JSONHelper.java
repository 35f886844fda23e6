/*
 * Null-tolerant readers for single JSON fields and for arrays of model objects, each turning a
 * missing or unreadable value into a fixed default instead of an exception. Scalars default to an
 * empty string, -1, false or null. The array helpers always return a list, which is empty when the
 * key is absent or is not an array.
 */
package com.aldadex.general.json;

import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.Presentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    private static final String TAG = "JSONHelper";

    /**
     * Shared parser for timestamps in the pattern year-month-day hour:minute:second;
     * Locale.ENGLISH keeps parsing independent of the device locale.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Returns the empty string when the key is absent or its value cannot be read as a string, so
     * callers can test length() instead of checking for null.
     */
    public static String getString(String name, JSONObject jsonObject) {
        try {
            if (jsonObject.has(name)) {
                return jsonObject.getString(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as the two-argument form, but lets the caller choose the value returned for an absent
     * or unreadable key.
     */
    public static String getString(String name, JSONObject jsonObject, String fallback){
        try {
            if (jsonObject.has(name)) {
                return jsonObject.getString(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * -1 marks a missing or non-numeric value, so a genuine -1 in the data cannot be told apart
     * from absence.
     */
    public static int getInt(String name, JSONObject jsonObject) {
        return jsonObject.optInt(name, -1);
    }

    public static long getLong(String name, JSONObject jsonObject) {
        return jsonObject.optLong(name, -1);
    }

    public static long getLong(String name, long defaultValue, JSONObject jsonObject) {
        return jsonObject.optLong(name, defaultValue);
    }

    /**
     * As with getInt, -1 stands for an absent or unconvertible value.
     */
    public static double getDouble(String name, JSONObject jsonObject) {
        try {
            if (jsonObject.has(name)) {
                return jsonObject.getDouble(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean getBoolean(String name, JSONObject jsonObject) {
        return jsonObject.optBoolean(name, false);
    }

    /**
     * Returns null for a missing key or for any text that does not fit the pattern, since the
     * parse error is swallowed.
     */
    public static Date getDate(String name, JSONObject jsonObject) {
        String dateString = jsonObject.optString(name, null);
        Date returnDate = null;
        if(dateString != null) {
            try {
                returnDate = sdf.parse(dateString);
            } catch (Exception e) {
                //Do nothing
                return null;
            }
        }
        return returnDate;
    }

    /**
     * Each element becomes a Category in array order, and a missing or non-array key yields an
     * empty list rather than null.
     */
    public static ArrayList<Category> getCategoriesFromArray(String name, JSONObject jsonObject) {
        ArrayList<Category> categories;
        JSONArray array = jsonObject.optJSONArray(name);
        categories = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Category category = new Category(item);
                categories.add(category);
            }
        }
        LogHelper.debug(TAG, "--Categories"+categories);
        return categories;
    }

    /**
     * Builds Presentation objects in array order, with the same empty-list result for a missing
     * key.
     */
    public static ArrayList<Presentation> getPresentationsFromArray(String name, JSONObject jsonObject) {
        ArrayList<Presentation> rooms;
        JSONArray array = jsonObject.optJSONArray(name);
        rooms = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Presentation room = new Presentation(item);
                rooms.add(room);
            }
        }
        return rooms;
    }

    /**
     * Builds LongShortCombo objects in array order, with the same empty-list result for a missing
     * key.
     */
    public static ArrayList<LongShortCombo> getContactsFromArray(String name, JSONObject jsonObject) {
        ArrayList<LongShortCombo> contacts;
        JSONArray array = jsonObject.optJSONArray(name);
        contacts = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                LongShortCombo contact = new LongShortCombo(item);
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Builds NameHolder objects in array order, with the same empty-list result for a missing key.
     */
    public static ArrayList<NameHolder> getNameObjectsFromArray(String name, JSONObject jsonObject) {
        ArrayList<NameHolder> users = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                NameHolder user = new NameHolder(item);
                users.add(user);
            }
        }
        return users;
    }
}
