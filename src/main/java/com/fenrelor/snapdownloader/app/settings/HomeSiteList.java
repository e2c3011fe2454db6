/*
 * Builds the home-screen site list from preferences. It uses the stored ModelURL entries under a
 * versioned key, or defaults when none are stored, followed by the user's own UserURL rows. It
 * also keeps a list of suggested URL strings, seeded from sites whose hasSuggested is true when
 * nothing is stored, and getSuggestions filters the sites against that list. Loading runs once in
 * the private constructor, so an instance reflects preferences as they were when it was created.
 */
package com.fenrelor.snapdownloader.app.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.model.ModelURL;
import com.fenrelor.snapdownloader.app.table.UserURL;

import java.util.ArrayList;

public class HomeSiteList {

    /**
     * The version text is part of the key, so sites saved under any other key string are not read
     * here.
     */
    private String sitesKey = HomeSiteList.class.getSimpleName() + "1.0.12";
    private String suggestKey = "_suggest_";
    private ArrayList<ModelURL> urls = new ArrayList<>();
    private ArrayList<String> suggestedUrls = new ArrayList<>();

    private HomeSiteList() {
        load();
    }

    /**
     * Matches by exact URL text; TextUtils.equals also treats two null strings as equal.
     */
    private boolean isSuggested(ModelURL url) {
        for (String s : suggestedUrls)
            if (TextUtils.equals(s, url.getUrl()))
                return true;
        return false;
    }

    public static HomeSiteList create() {
        return new HomeSiteList();
    }

    /**
     * Order matters: urls must be filled before suggestions are seeded from them, and user URLs
     * are appended only after both steps.
     */
    private void load() {
        urls = AppSettings.getPrefs().getObjectList(sitesKey, ModelURL.class);

        // With no stored value the store splits an empty string into an empty list, so the
        // defaults are used.
        if (CollectionUtils.isEmpty(urls)) {
            urls = ModelURL.OnDummyHomeSites();
        }

        if (CollectionUtils.isEmpty(suggestedUrls)) {
            suggestedUrls = AppSettings.getPrefs().getObjectList(suggestKey, String.class);
        }

        // Seeding runs only when nothing was stored; each suggested site's URL is added once, and
        // the inner scan skips a URL already in the list.
        if (CollectionUtils.isEmpty(suggestedUrls)) {
            for (ModelURL url : urls) {
                if (url.hasSuggested()) {
                    boolean canAdd = true;

                    for (String s : suggestedUrls)
                        if (TextUtils.equals(s, url.getUrl()))
                            canAdd = false;

                    // After each addition the whole list so far is re-encoded and written, so
                    // after the loop the stored value holds every seeded URL. Each is a JSON
                    // string literal, joined by the same separator that PrefStore.getStringList
                    // splits on, which lets getObjectList(suggestKey, String.class) read them
                    // back.
                    if (canAdd) {
                        suggestedUrls.add(url.getUrl());
                        PrefStore prefs = AppSettings.getPrefs();
                        PrefStore.checkKey(suggestKey);
                        // Store each URL as JSON, joined into one delimited string
                        Gson gson = new Gson();
                        ArrayList<String> encoded = new ArrayList<>();
                        for (Object o : suggestedUrls)
                            encoded.add(gson.toJson(o));
                        PrefStore.checkKey(suggestKey);
                        String[] values = encoded.toArray(new String[encoded.size()]);
                        prefs.prefs.edit().putString(suggestKey, TextUtils.join("\u201a\u2017\u201a", values)).apply();
                    }
                }
            }
        }

        // User URLs are appended after the stored or default sites on every load and are not saved
        // under sitesKey.
        for (UserURL url : UserURL.getAll())
            urls.add(new ModelURL(0, url.getName(), url.getUrl(), url.getIcon_url(), 3, 0, -1));
    }

    /**
     * Every site: the stored or default sites, then the user's own.
     */
    public final ArrayList<ModelURL> getList() {
        // Returns the instance's own list, not a copy, so changes made by callers alter what later
        // calls see.
        return urls;
    }

    /**
     * Keeps the order of urls; a user entry whose URL text matches a suggested URL is included
     * too.
     */
    public final ArrayList<ModelURL> getSuggestions() {
        ArrayList<ModelURL> list = new ArrayList<>();

        for (ModelURL url : urls)
            if (isSuggested(url))
                list.add(url);

        return list;
    }

    /**
     * Only entries whose getLevel returns 1 are kept, in list order.
     */
    public final ArrayList<ModelURL> getTopLevelUrls() {
        ArrayList<ModelURL> list = new ArrayList<>();

        for (ModelURL url : urls)
            if (url.getLevel() == 1)
                list.add(url);

        return list;
    }
}
