/*
 * Lazily creates and caches one PrefStore and one HomeSiteList in static fields, and reads and
 * writes the dark-theme flag through the store. Building the site list reads preferences through
 * getPrefs, so the store is created on demand before the list uses it.
 */
package com.fenrelor.snapdownloader.app.settings;

import com.fenrelor.snapdownloader.app.MyApp;

public final class AppSettings {

    private static PrefStore prefs;
    private static HomeSiteList sites;

    public static PrefStore getPrefs() {
        if (prefs == null) {
            prefs = new PrefStore(MyApp.getAppContext());
        }
        return prefs;
    }

    public static void setDarkTheme(boolean enabled) {
        getPrefs().putBoolean("_is_dark_theme_", enabled);
    }

    public static HomeSiteList getSites() {
        if (sites == null) {
            sites = HomeSiteList.create();
        }
        return sites;
    }

    public static boolean isDarkTheme() {
        return getPrefs().getBoolean("_is_dark_theme_", false);
    }
}
