/*
 * Runs MainActivity with storage permission granted or denied. It checks the tabs shown after a
 * grant, the drawer and theme switch, the drawer's intents, the exit dialog, the top sites list,
 * and how OpenUrlInNewTab events on MyApp's bus are handled. Every test goes through start(),
 * which sets the permission state before the activity is built. tearDown destroys the controller
 * before the next test. HTTP and HTTPS traffic from clients that honour the JVM proxy properties
 * goes to a local server that answers 404.
 */
package com.fenrelor.snapdownloader.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.model.ModelURL;
import com.fenrelor.snapdownloader.app.settings.AppSettings;
import com.fenrelor.snapdownloader.app.ui.bookmark.BookmarkActivity;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.bus.BrowserEvents;
import com.fenrelor.snapdownloader.app.ui.history.HistoryActivity;
import com.fenrelor.snapdownloader.app.ui.main.home.adapter.TopSiteAdapter;
import com.fenrelor.snapdownloader.app.network.NetworkIdle;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two storage permissions, in the order passed to onRequestPermissionsResult, so the
     * result arrays below line up with them index by index.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ActivityController<MainActivity> controller;
    private final MockWebServer proxy = new MockWebServer();

    /** The top sites' icons are remote: their requests go to a local proxy that has none. */
    public static void proxyTo(MockWebServer proxy) throws Exception {
        proxy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request is answered 404, whatever its path or host.
                return new MockResponse().setResponseCode(404);
            }
        });
        proxy.start();
        // The proxy properties are JVM-wide, which is why unproxy must clear them after each test.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", proxy.getHostName());
            System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getPort()));
        }
    }

    /**
     * The properties are cleared before the server shuts down, so no client is left pointed at a
     * closed port.
     */
    public static void unproxy(MockWebServer proxy) throws Exception {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        proxy.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        proxyTo(proxy);
    }

    private MainActivity start(boolean granted) {
        // Permissions are set on the shadow application before the activity is built, so its check
        // during setup sees the chosen state. Idling afterwards runs the work posted during
        // start-up.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        NetworkIdle.await();
        // the bus is static: a live MainActivity would hear the next test's events
        controller.destroy();
        // Every test calls start(), so controller is set. The proxy goes last, after the activity
        // is gone.
        unproxy(proxy);
    }

    // J1
    @Test
    public void grantedStorageShowsBrowserAndDownloadTabs() {
        TabLayout tabs = start(true).findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Browser", tabs.getTabAt(0).getText());
        assertEquals("Download", tabs.getTabAt(1).getText());
    }

    // J1
    @Test
    public void storageIsAskedAndOnlyAGrantShowsTheTabs() {
        MainActivity activity = start(false);
        // With storage denied, the activity asks for it at start-up with request code 0, and the
        // results below are fed back with that code.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(0, STORAGE, denied);
        shadowOf(Looper.getMainLooper()).idle();
        // A denial leaves the container empty and creates no TabLayout.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
        assertNull(activity.findViewById(R.id.tabLayout));

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // A later grant for the same request builds the tabs, so a denial is not final.
        activity.onRequestPermissionsResult(0, STORAGE, granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
    }

    /** The drawer slides in computeScroll, which drawing calls; no drawing happens here. */
    private static void settle(DrawerLayout drawer) {
        // 100 frames of 16 ms, 1.6 s of simulated time, each followed by computeScroll to step the
        // drawer's slide.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    // J2
    @Test
    public void homeButtonTogglesDrawerAndThemeSwitchRecreatesWithOtherTheme() {
        MainActivity activity = start(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.ivHome).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.findViewById(R.id.ivHome).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Starts from whichever theme is current and expects the switch to invert it.
        boolean dark = AppSettings.isDarkTheme();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        SwitchCompat switchTheme = nav.getHeaderView(0).findViewById(R.id.switchTheme);
        assertEquals(dark, switchTheme.isChecked());
        switchTheme.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!dark, AppSettings.isDarkTheme());
        // The switch makes the activity recreate itself. The controller then returns the new
        // instance, told apart from the old one by identity.
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        TypedValue primary = new TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The expected primary color follows the new theme. If the old theme was dark, the light
        // colorPrimary is expected; if it was light, colorPrimary_dark is expected.
        int expected = dark ? R.color.colorPrimary : R.color.colorPrimary_dark;
        assertEquals(recreated.getResources().getColor(expected), primary.data);
        SwitchCompat newSwitch = ((NavigationView) recreated.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.switchTheme);
        assertEquals(!dark, newSwitch.isChecked());
    }

    // J3
    @Test
    public void drawerItemsStartTheirScreensAndIntents() {
        MainActivity activity = start(true);
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_bookmarks, 0);
        // Each getNextStartedActivity call takes the next started intent, so each drawer item is
        // matched to the one intent it started.
        Intent bookmarks = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), bookmarks.getComponent().getClassName());
        // The default of -1 tells a missing PARAM extra apart from an explicit 0.
        assertEquals(0L, bookmarks.getLongExtra("PARAM", -1));

        nav.getMenu().performIdentifierAction(R.id.nav_history, 0);
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Only the end of the link is checked, so the scheme and host are not pinned.
        assertTrue(market.getDataString(), market.getDataString().endsWith("details?id=com.fenrelor.snapdownloader"));

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.fenrelor.snapdownloader"));
    }

    // J4
    @Test
    public void backAsksAndOnlyExitFinishes() {
        MainActivity activity = start(true);
        // The first attempt is dismissed with the negative button and must not exit. The second
        // checks the message and that only the positive button finishes.
        activity.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit app?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    // J5
    @Test
    public void topSiteTapOpensBrowserWithItsUrlAndHowToToggles() {
        MainActivity activity = start(true);
        RecyclerView sites = activity.findViewById(R.id.recyclerSites);
        // The test clicks child 0 of the list and reads item 0 from the adapter, so it assumes the
        // first child shows the first item.
        ModelURL site = (ModelURL) ((TopSiteAdapter) sites.getAdapter()).getData(0);
        sites.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(site.getUrl(), intent.getStringExtra("url"));

        View howTo = activity.findViewById(R.id.llHowToWrapper);
        // Each tap flips llHowToWrapper between VISIBLE and GONE, starting from not shown.
        activity.findViewById(R.id.tvHowTo).performClick();
        assertEquals(View.VISIBLE, howTo.getVisibility());
        activity.findViewById(R.id.tvHowTo).performClick();
        assertEquals(View.GONE, howTo.getVisibility());
    }

    @Test
    public void openUrlEventOpensTheBrowserExactlyOnce() {
        MainActivity activity = start(true);
        // Otto delivers during post(), so the started intent can be read right after.
        MyApp.getBus().post(new BrowserEvents.OpenUrlInNewTab("http://example.com/a"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://example.com/a", intent.getStringExtra("url"));
        // A null second intent proves the one event started exactly one browser.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // an incognito request opens in an incognito tab of the browser it starts
        MyApp.getBus().post(new BrowserEvents.OpenUrlInNewTab("http://example.com/c", BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO));
        // The intent MainActivity started is replayed into a real BrowserActivity to check that it
        // opens an incognito tab loading the URL.
        ActivityController<BrowserActivity> incognito = Robolectric.buildActivity(BrowserActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(incognito.get().getCurrentTab().isIncognito());
        assertEquals("http://example.com/c", shadowOf(incognito.get().getCurrentTab().getWebView()).getLastLoadedUrl());
        incognito.pause().stop().destroy();

        // a live browser takes the event itself
        final List<String> opened = new ArrayList<>();
        Object browser = new Object() {
            @Subscribe
            public void loadUrlInNewTab(BrowserEvents.OpenUrlInNewTab event) {
                opened.add(event.url);
            }
        };
        // With another subscriber registered, MainActivity is expected to start nothing and the
        // event must reach that subscriber exactly once. The finally block unregisters it even if
        // post() throws.
        MyApp.getBus().register(browser);
        try {
            MyApp.getBus().post(new BrowserEvents.OpenUrlInNewTab("http://example.com/b"));
        } finally {
            MyApp.getBus().unregister(browser);
        }
        assertEquals(1, opened.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
