/*
 * Robolectric tests of the settings screen: clearing user data by the ticked checkboxes, restoring
 * default preferences, and passing the download limit and Wi-Fi-only switch on to the Fetch
 * client. setUp swaps the app's static Fetch client for a proxy that records each call as its
 * method name and first argument, then builds the activity and takes the SettingsFragment from its
 * container. click finds a preference by key, clicks it, and idles the main looper so the dialog
 * it opens can be read from ShadowDialog.
 */
package com.fenrelor.snapdownloader.app.ui.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.table.History;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.tonyodev.fetch2.Fetch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Holds entries such as "setGlobalNetworkType WIFI_ONLY", built from the method name and the
     * first argument's string form.
     */
    private final List<String> fetchCalls = new ArrayList<>();
    private SettingsFragment fragment;

    @Before
    public void setUp() throws Exception {
        // records what reaches the app's Fetch client, then hands it on
        Field field = MyApp.class.getDeclaredField("fetch");
        field.setAccessible(true);
        final Fetch real = (Fetch) field.get(null);
        field.set(null, Proxy.newProxyInstance(Fetch.class.getClassLoader(), new Class[]{Fetch.class}, (proxy, method, args) -> {
            fetchCalls.add(method.getName() + " " + args[0]);
            Object result = method.invoke(real, args);
            // Returning the proxy in place of the real client keeps chained calls going through
            // the recorder.
            return result == real ? proxy : result;
        }));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(String key) {
        Preference preference = fragment.findPreference(key);
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's WebView, telling whether a WebView's cache was cleared with its disk files. */
    @Implements(WebView.class)
    public static class CacheClearingWebView extends ShadowWebView {
        /**
         * Static so the test can read it without a WebView instance; because it is or'ed, it stays
         * true once any clearCache call includes disk files.
         */
        static boolean cacheCleared;

        @Implementation
        @Override
        protected void clearCache(boolean includeDiskFiles) {
            super.clearCache(includeDiskFiles);
            cacheCleared |= includeDiskFiles;
        }
    }

    @Test
    @Config(shadows = CacheClearingWebView.class)
    public void clearDataClearsWhatIsTicked() {
        new History("Example", "http://example.com").save();
        CookieManager.getInstance().setCookie("http://example.com", "a=b");

        click("pref_clear_user_data");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with history ticked and cookies unticked, so the first confirm clears
        // only the history.
        assertTrue(((CheckBox) dialog.getCustomView().findViewById(R.id.checkHistory)).isChecked());
        assertFalse(((CheckBox) dialog.getCustomView().findViewById(R.id.checkCookies)).isChecked());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, History.count(History.class));
        assertEquals("a=b", CookieManager.getInstance().getCookie("http://example.com"));

        new History("Example", "http://example.com").save();
        click("pref_clear_user_data");
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.getCustomView().findViewById(R.id.checkHistory)).setChecked(false);
        ((CheckBox) dialog.getCustomView().findViewById(R.id.checkCookies)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // With only cookies ticked, the history row saved just before survives while the cookie is
        // removed.
        assertEquals(1, History.count(History.class));
        assertEquals(null, CookieManager.getInstance().getCookie("http://example.com"));

        // J10: cached pages ticked clears the WebView cache, files on disk included
        assertFalse(CacheClearingWebView.cacheCleared);
        click("pref_clear_user_data");
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.getCustomView().findViewById(R.id.checkCachedPages)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(CacheClearingWebView.cacheCleared);
    }

    @Test
    public void restoreDefaultsResetsThePreferences() {
        // Both values are set away from their defaults first, so the asserts show that the reset
        // happened.
        PreferenceManager.getInstance().setTextSize(0);
        PreferenceManager.getInstance().setMultiDownloadCount(4);
        click("pref_restore_default");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The defaults after the reset are text size 3 and concurrent download count 2.
        assertEquals(3, PreferenceManager.getInstance().getTextSize());
        assertEquals(2, PreferenceManager.getInstance().getMultiDownloadCount());
    }

    @Test
    public void concurrentLimitAndWifiOnlyReachTheFetchClient() {
        click("pref_download_concurrent_limit");
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the choice at list position 3, which gets stored as the count 3.
        choices.getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PreferenceManager.getInstance().getMultiDownloadCount());
        assertEquals("3", ((ListPreference) fragment.findPreference("pref_download_concurrent_limit")).getValue());
        // The recorded calls are used as the failure message, so a failing run shows what reached
        // Fetch.
        assertTrue(fetchCalls.toString(), fetchCalls.contains("setDownloadConcurrentLimit 8"));

        click("pref_download_wifi_only");
        assertTrue(PreferenceManager.getInstance().getDownloadWiFiOnly());
        assertTrue(((SwitchPreferenceCompat) fragment.findPreference("pref_download_wifi_only")).isChecked());
        assertTrue(fetchCalls.toString(), fetchCalls.contains("setGlobalNetworkType WIFI_ONLY"));
    }
}
