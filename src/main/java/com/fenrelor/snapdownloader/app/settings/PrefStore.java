/*
 * Wraps the app's default SharedPreferences with typed getters and a list format in which each
 * element is stored as JSON and the elements are joined by a fixed separator into one string.
 * getObjectList reverses that format with Gson, while HomeSiteList writes it directly through the
 * public prefs field.
 */
package com.fenrelor.snapdownloader.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p>
 *     Name: PrefStore
 * </p>
 *
 * <p>
 *     Stores collections as a single delimited string.
 * </p>
 */
public final class PrefStore {

    /**
     * Public so callers can edit it directly. It stays null if the constructor caught the
     * exception, and getBoolean, putBoolean and getObjectList then throw.
     */
    public SharedPreferences prefs;
    private String defaultValue = "";

    public PrefStore(Context context) {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void checkKey(String key) {
        if (key == null)
            throw new NullPointerException();
    }

    private ArrayList<String> getStringList(String key) {
        String storedString = prefs.getString(key, defaultValue);
        // A missing key yields the empty default, and TextUtils.split returns an empty array for
        // an empty string, so the list is empty rather than holding one blank element.
        return new ArrayList<>(Arrays.asList(TextUtils.split(storedString, "\u201a\u2017\u201a")));
    }

    public final int getInt(String key) {
        try {
            // The default is 1 when the key is absent. The result is 0 only when reading fails,
            // for example when the key holds a non-int value.
            return prefs.getInt(key, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each piece is parsed by Gson as cls, so for String elements every stored piece must be a
     * JSON string literal, as HomeSiteList writes them.
     */
    public final <T> ArrayList<T> getObjectList(String key, Class<T> cls) {
        final Gson gson = new Gson();
        ArrayList<String> stringList = getStringList(key);
        ArrayList<T> objectArrayList = new ArrayList<>();
        for (String encodedObject : stringList)
            objectArrayList.add(gson.fromJson(encodedObject, cls));
        return objectArrayList;
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        checkKey(key);
        prefs.edit().putBoolean(key, value).apply();
    }
}
