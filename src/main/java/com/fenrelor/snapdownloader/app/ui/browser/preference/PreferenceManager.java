/*
 * Reads and writes the app's settings through one process-wide object that holds no values of its
 * own. Every getter and setter goes to the default SharedPreferences afresh, so a change made on
 * the preferences screen is seen at the next call. Boolean settings use the boolean accessors.
 * Numeric settings go through getInt and putInt, which store the number as its decimal string. A
 * getter returns the matching DEFAULT_ constant while its key has not been written, and init
 * writes every default in one edit, overwriting whatever the user chose.
 */
package com.fenrelor.snapdownloader.app.ui.browser.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Data;

/**
 * The app's settings, kept in the default SharedPreferences under the keys the preferences
 * screen uses. Numbers are stored as strings, as a list preference stores its value.
 */
public final class PreferenceManager {

    /**
     * Changing a key string leaves any value saved under the old key behind, and the getter then
     * falls back to its default.
     */
    public static final String DOWNLOAD_WIFI_ONLY = "pref_download_wifi_only";
    /** Index 0..4 of the concurrent download limits 1, 2, 4, 8, 16. */
    public static final String DOWNLOAD_CONCURRENT_LIMIT = "pref_download_concurrent_limit";
    public static final String FLASH_SUPPORT = "pref_flash_support";
    public static final String TEXT_SIZE = "pref_text_size";
    /** Index 0..4: play one, play all, repeat one, repeat all, shuffle. */
    public static final String PLAY_MODE = "pref_play_mode";
    public static final String MUSIC_PLAY_MODE = "pref_music_play_mode";
    public static final String KEEP_HISTORY = "pref_keep_history";
    public static final String CLEAR_CACHE_EXIT = "pref_clear_cache_exit";
    public static final String CLEAR_HISTORY_EXIT = "pref_clear_history_exit";
    public static final String CLEAR_COOKIES_EXIT = "pref_clear_cookies_exit";
    public static final String CLEAR_WEB_STORAGE_EXIT = "pref_clear_web_storage_exit";
    public static final String COLOR_MODE = "pref_color_mode";
    public static final String RESTORE_LOST_TABS = "pref_restore_lost_tabs";
    public static final String COOKIES = "pref_cookies";
    public static final String AD_BLOCK = "pref_ad_block";

    private static final boolean DEFAULT_DOWNLOAD_WIFI_ONLY = false;
    /** Index 2: four downloads at a time. */
    private static final int DEFAULT_DOWNLOAD_CONCURRENT_LIMIT = 2;
    private static final int DEFAULT_FLASH_SUPPORT = 0;
    private static final int DEFAULT_TEXT_SIZE = 3;
    private static final int DEFAULT_PLAY_MODE = 0;
    private static final boolean DEFAULT_KEEP_HISTORY = true;
    private static final boolean DEFAULT_CLEAR_CACHE_EXIT = false;
    private static final boolean DEFAULT_CLEAR_HISTORY_EXIT = false;
    private static final boolean DEFAULT_CLEAR_COOKIES_EXIT = false;
    private static final boolean DEFAULT_CLEAR_WEB_STORAGE_EXIT = false;
    private static final boolean DEFAULT_COLOR_MODE = true;
    private static final boolean DEFAULT_RESTORE_LOST_TABS = true;
    private static final boolean DEFAULT_COOKIES = true;
    private static final boolean DEFAULT_AD_BLOCK = true;

    /**
     * Created lazily by getInstance; it carries no fields, so one instance serves every caller and
     * thread.
     */
    private static PreferenceManager instance;

    private PreferenceManager() {
    }

    /**
     * synchronized so two threads calling it first at the same moment cannot build two instances;
     * afterwards it always returns the same object.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    /**
     * The application's default preferences, which the preferences screen edits too.
     */
    private static SharedPreferences prefs() {
        // The application context is fetched on each call, so these methods need no context
        // argument and work the same from services, receivers and activities.
        Context context = MyApp.getAppContext();
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Puts every setting back to its default.
     */
    public void init() {
        // One editor takes all the puts, and apply() makes them visible together in memory while
        // the disk write happens in the background. MUSIC_PLAY_MODE is reset with
        // DEFAULT_PLAY_MODE, so both play modes go back to index 0.
        prefs().edit()
                .putBoolean(DOWNLOAD_WIFI_ONLY, DEFAULT_DOWNLOAD_WIFI_ONLY)
                .putString(DOWNLOAD_CONCURRENT_LIMIT, String.valueOf(DEFAULT_DOWNLOAD_CONCURRENT_LIMIT))
                .putString(FLASH_SUPPORT, String.valueOf(DEFAULT_FLASH_SUPPORT))
                .putString(TEXT_SIZE, String.valueOf(DEFAULT_TEXT_SIZE))
                .putString(PLAY_MODE, String.valueOf(DEFAULT_PLAY_MODE))
                .putString(MUSIC_PLAY_MODE, String.valueOf(DEFAULT_PLAY_MODE))
                .putBoolean(KEEP_HISTORY, DEFAULT_KEEP_HISTORY)
                .putBoolean(CLEAR_CACHE_EXIT, DEFAULT_CLEAR_CACHE_EXIT)
                .putBoolean(CLEAR_HISTORY_EXIT, DEFAULT_CLEAR_HISTORY_EXIT)
                .putBoolean(CLEAR_COOKIES_EXIT, DEFAULT_CLEAR_COOKIES_EXIT)
                .putBoolean(CLEAR_WEB_STORAGE_EXIT, DEFAULT_CLEAR_WEB_STORAGE_EXIT)
                .putBoolean(COLOR_MODE, DEFAULT_COLOR_MODE)
                .putBoolean(RESTORE_LOST_TABS, DEFAULT_RESTORE_LOST_TABS)
                .putBoolean(COOKIES, DEFAULT_COOKIES)
                .putBoolean(AD_BLOCK, DEFAULT_AD_BLOCK)
                .apply();
    }

    /**
     * Numbers are kept as strings, so the default is turned into a string for getString and parsed
     * back. A missing key yields the default. A stored text that is not a number, such as "abc",
     * throws NumberFormatException and also yields the default, so callers always get an int.
     */
    private int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(prefs().getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Writes the decimal string, e.g. 8 becomes "8", which is the form getInt parses back; apply
     * saves asynchronously.
     */
    private void putInt(String key, int value) {
        prefs().edit().putString(key, String.valueOf(value)).apply();
    }

    public boolean getDownloadWiFiOnly() {
        return prefs().getBoolean(DOWNLOAD_WIFI_ONLY, DEFAULT_DOWNLOAD_WIFI_ONLY);
    }

    public void setDownloadWiFiOnly(boolean enabled) {
        prefs().edit().putBoolean(DOWNLOAD_WIFI_ONLY, enabled).apply();
    }

    /**
     * Returns the stored index into the limit table, not the limit itself; with nothing saved it
     * returns 2.
     */
    public int getMultiDownloadCount() {
        return getInt(DOWNLOAD_CONCURRENT_LIMIT, DEFAULT_DOWNLOAD_CONCURRENT_LIMIT);
    }

    /**
     * The argument is the table index, not a number of downloads.
     */
    public void setMultiDownloadCount(int index) {
        putInt(DOWNLOAD_CONCURRENT_LIMIT, index);
    }

    public int getFlashSupport() {
        return getInt(FLASH_SUPPORT, DEFAULT_FLASH_SUPPORT);
    }

    public void setFlashSupport(int flashSupport) {
        putInt(FLASH_SUPPORT, flashSupport);
    }

    public int getTextSize() {
        return getInt(TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    public void setTextSize(int textSize) {
        putInt(TEXT_SIZE, textSize);
    }

    /**
     * Only PLAY_MODE is read here; setMusicPlayMode writes the separate MUSIC_PLAY_MODE key.
     */
    public int getPlayMode() {
        return getInt(PLAY_MODE, DEFAULT_PLAY_MODE);
    }

    public void setPlayMode(int mode) {
        putInt(PLAY_MODE, mode);
    }

    public void setMusicPlayMode(int mode) {
        putInt(MUSIC_PLAY_MODE, mode);
    }

    public boolean getKeepBrowsingHistoryEnabled() {
        return prefs().getBoolean(KEEP_HISTORY, DEFAULT_KEEP_HISTORY);
    }

    public boolean getClearCacheExit() {
        return prefs().getBoolean(CLEAR_CACHE_EXIT, DEFAULT_CLEAR_CACHE_EXIT);
    }

    public boolean getClearHistoryExitEnabled() {
        return prefs().getBoolean(CLEAR_HISTORY_EXIT, DEFAULT_CLEAR_HISTORY_EXIT);
    }

    public boolean getClearCookiesExitEnabled() {
        return prefs().getBoolean(CLEAR_COOKIES_EXIT, DEFAULT_CLEAR_COOKIES_EXIT);
    }

    public boolean getClearWebStorageExitEnabled() {
        return prefs().getBoolean(CLEAR_WEB_STORAGE_EXIT, DEFAULT_CLEAR_WEB_STORAGE_EXIT);
    }

    public boolean getColorModeEnabled() {
        return prefs().getBoolean(COLOR_MODE, DEFAULT_COLOR_MODE);
    }

    public boolean getRestoreLostTabsEnabled() {
        return prefs().getBoolean(RESTORE_LOST_TABS, DEFAULT_RESTORE_LOST_TABS);
    }

    public boolean getCookiesEnabled() {
        return prefs().getBoolean(COOKIES, DEFAULT_COOKIES);
    }

    public boolean getAdBlockEnabled() {
        return prefs().getBoolean(AD_BLOCK, DEFAULT_AD_BLOCK);
    }

    /**
     * The download folder, relative to the external storage root.
     */
    public String getDownloadDirectory() {
        // Not read from SharedPreferences: the value is the constant Data.SAVE_FOLDER, so no
        // setting changes it.
        return Data.SAVE_FOLDER;
    }
}
