/*
 * Tests the rating prompt that BrowserActivity starts raise: nine starts show nothing and the
 * tenth shows a RatingDialog. A low star closes it without rating, and the count goes on toward
 * the next prompt. Four or five stars mark the app rated, open the store page and show a toast,
 * and then no more prompts appear. setUp clears static preference caches by reflection and points
 * the home grid at a MockWebServer. tearDown waits for the network, destroys every browser it
 * started and stops the server.
 */
package com.fenrelor.snapdownloader.app.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.model.ModelURL;
import com.fenrelor.snapdownloader.app.settings.AppSettings;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.network.NetworkIdle;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RatingHelperTest {
    private final MockWebServer server = new MockWebServer();
    private BrowserActivity browser;

    /**
     * Sets a private static field by reflection; the null target selects the static field.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Static stores from earlier tests would keep another application's preferences.
        setStatic(RatingHelper.class, "prefs", null);
        setStatic(AppSettings.class, "sites", null);
        // The home grid's one site and its icon are on a local server.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets 404, so the site and icon loads end at once without reaching
                // any outside host.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ModelURL site = new ModelURL(0, "Local", server.url("/site").toString(), server.url("/icon.png").toString(), 0, 0, 1);
        // Writes the home site list as JSON under the key the app reads, and turns off tab restore
        // so one start does not reopen tabs left by the one before.
        AppSettings.getPrefs().prefs.edit().putString("HomeSiteList1.0.12", new Gson().toJson(site))
                .putBoolean("pref_restore_lost_tabs", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Kept ahead of server.shutdown() so whatever NetworkIdle waits for still finds a running
        // server.
        NetworkIdle.await();
        // A resumed browser stays on the process-wide bus: close each one.
        for (ActivityController<BrowserActivity> started : browsers) started.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * Every controller is kept so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<BrowserActivity>> browsers = new ArrayList<>();

    /** Starts the browser n times; the dialog shown last, if any. */
    private Dialog browserStarts(int n) {
        for (int i = 0; i < n; i++) {
            // setup runs create, start and resume, where each start is counted; browser keeps the
            // latest one, whose started intents are read later.
            browsers.add(Robolectric.buildActivity(BrowserActivity.class, new Intent()).setup());
            browser = browsers.get(browsers.size() - 1).get();
            // Runs the work the start posted, such as showing the dialog, before the next start.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Gives the latest dialog created since the last ShadowDialog.reset, or null; the reset
        // between rounds keeps an old dismissed prompt from being returned.
        return ShadowDialog.getLatestDialog();
    }

    private void tapStar(Dialog dialog, String tag) {
        ((ViewGroup) dialog.findViewById(R.id.layout_rating_stars)).findViewWithTag(tag).performClick();
        // Five seconds of fake time lets any delayed dismissal, intent or toast that the tap
        // scheduled run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private boolean rated() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("_rated_1.0.12", false);
    }

    // J26
    @Test
    public void everyTenthBrowserStartPromptsUntilFourOrFiveStarsRateAndOpenTheStorePage() {
        // Starts 1 to 9 show nothing and start 10 shows the prompt.
        assertNull(browserStarts(9));
        Dialog dialog = browserStarts(1);
        assertTrue(dialog instanceof RatingDialog && dialog.isShowing());

        // Two stars close the dialog with no rating flag, no store intent and no toast.
        tapStar(dialog, "2");
        assertFalse(dialog.isShowing());
        assertFalse(rated());
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        ShadowDialog.reset();
        // After a low rating the count starts a new round: ten more starts bring the prompt back.
        assertNull(browserStarts(9));
        dialog = browserStarts(1);
        assertTrue(dialog.isShowing());
        tapStar(dialog, "5");
        assertFalse(dialog.isShowing());
        assertTrue(rated());
        assertEquals("market://details?id=com.fenrelor.snapdownloader", shadowOf(browser).getNextStartedActivity().getDataString());
        assertTrue(ShadowToast.getLatestToast() instanceof GooglePlayTipToast);

        ShadowDialog.reset();
        // Once rated, a full round of ten starts shows nothing.
        assertNull(browserStarts(10));
    }
}
