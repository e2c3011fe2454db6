/*
 * Exercises the PreferenceManager singleton against the app's default shared preferences. It
 * checks the values read on a fresh install, that init() rewrites stored values to the defaults,
 * and that the keys and value types match what the preferences screen writes. The default checks
 * assume storage is empty when each test starts.
 */
package com.fenrelor.snapdownloader.app.ui.browser.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    private final PreferenceManager prefs = PreferenceManager.getInstance();

    @Test
    public void freshInstallReadsTheDefaults() {
        // Index 2 is the limit of 4 downloads MyApp falls back to.
        assertEquals(2, prefs.getMultiDownloadCount());
        assertFalse(prefs.getDownloadWiFiOnly());
        assertEquals(0, prefs.getPlayMode());
        assertTrue(prefs.getKeepBrowsingHistoryEnabled());
        assertTrue(prefs.getCookiesEnabled());
        assertTrue(prefs.getAdBlockEnabled());
        assertFalse(prefs.getClearHistoryExitEnabled());
    }

    @Test
    public void initPutsChangedSettingsBackToTheDefaults() {
        prefs.setMultiDownloadCount(4);
        prefs.setPlayMode(3);
        prefs.setDownloadWiFiOnly(true);

        // All three settings were changed just before, so init() is expected to overwrite stored
        // values, not only fill in missing ones.
        prefs.init();

        assertEquals(2, prefs.getMultiDownloadCount());
        assertEquals(0, prefs.getPlayMode());
        assertFalse(prefs.getDownloadWiFiOnly());
    }

    @Test
    public void settingsLiveInTheDefaultPreferencesUnderTheScreenKeys() {
        prefs.setMultiDownloadCount(3);
        // The framework's default SharedPreferences is read directly, so these assertions see the
        // stored form independently of PreferenceManager's getters.
        SharedPreferences shared = android.preference.PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A list preference keeps its value as a string.
        assertEquals("3", shared.getString("pref_download_concurrent_limit", null));

        // What the preferences screen writes is what the app reads.
        shared.edit().putBoolean("pref_download_wifi_only", true)
                .putString("pref_download_concurrent_limit", "0").commit();
        // commit() writes synchronously, so the getters right after already see true and 0. The
        // stored string "0" is expected back as the int 0.
        assertTrue(prefs.getDownloadWiFiOnly());
        assertEquals(0, prefs.getMultiDownloadCount());
    }
}
