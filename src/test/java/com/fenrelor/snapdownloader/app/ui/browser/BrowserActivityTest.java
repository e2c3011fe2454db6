/*
 * Runs BrowserActivity under Robolectric with the WebView engine's part played by hand, through
 * the clients that ShadowWebView exposes. Results are read back from the shadow's record of loads,
 * reloads and back or forward calls. setUp stores a one-site home grid in AppSettings'
 * preferences, with URLs on a MockWebServer that answers 404, and clears the static sites field so
 * the list is read again. Every test opens the screen through start, which keeps the controller,
 * so tearDown can wait for the shared HTTP client to go quiet and then destroy the last screen.
 * The tests cover intents, the address bar, tabs and incognito mode, bookmarking, history
 * recording, the menu and home grid, ad blocking and popups.
 */
package com.fenrelor.snapdownloader.app.ui.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.model.ModelURL;
import com.fenrelor.snapdownloader.app.settings.AppSettings;
import com.fenrelor.snapdownloader.app.table.Bookmark;
import com.fenrelor.snapdownloader.app.table.History;
import com.fenrelor.snapdownloader.app.ui.bookmark.BookmarkActivity;
import com.fenrelor.snapdownloader.app.ui.browser.bookmark.BookMarkAnimationView;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.browser.view.KAddressBar;
import com.fenrelor.snapdownloader.app.ui.browser.view.LightningView;
import com.fenrelor.snapdownloader.app.ui.browser.view.TabsManager;
import com.fenrelor.snapdownloader.app.ui.history.HistoryActivity;
import com.fenrelor.snapdownloader.app.ui.main.settings.SettingsActivity;
import com.fenrelor.snapdownloader.app.network.NetworkIdle;
import com.google.gson.Gson;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String PAGE = "http://example.com/page";
    private MockWebServer server;
    private ActivityController<BrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The home grid shows one site whose icon is served (404) from the local server.
        server = new MockWebServer();
        // Every queued answer is a 404, so the site's icon fetch fails.
        for (int i = 0; i < 5; i++) server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        // The site's page and its icon both point at the local server; menuItemsAndHomeGrid checks
        // that clicking the grid loads the page URL.
        ModelURL site = new ModelURL(0, "Local", server.url("/site").toString(), server.url("/icon.png").toString(), 0, 0, 1);
        // commit writes the preference synchronously, so it is in place before the activity reads
        // it.
        AppSettings.getPrefs().prefs.edit().putString("HomeSiteList1.0.12", new Gson().toJson(site)).commit();
        setStatic(AppSettings.class, "sites", null);
    }

    @After
    public void tearDown() throws Exception {
        NetworkIdle.await();
        // A test may already have destroyed a screen it replaced; this destroys only the one
        // stored last.
        if (controller != null) controller.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * Writes a private static field by reflection; passing null as the target only works for a
     * static field.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Writes to the default SharedPreferences with commit, so the change is visible before the
     * next step. historyKeepsNormalPagesOnly and adBlockBlocksListedHostsWhenOn rely on this for
     * KEEP_HISTORY and AD_BLOCK.
     */
    private static void setPref(String key, boolean value) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(key, value).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores the controller so that tests and tearDown can end this screen's lifecycle; the idle
     * runs work posted during setup.
     */
    private BrowserActivity start(Intent intent) {
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static WebView web(BrowserActivity a) {
        return a.getCurrentTab().getWebView();
    }

    /**
     * Returns the last URL handed to loadUrl on the current tab's WebView; no page is actually
     * fetched.
     */
    private static String loaded(BrowserActivity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** The WebView engine's part of a page load: start, title, finish. */
    private static void pageLoads(BrowserActivity a, String url, String title) {
        // Calls arrive in the engine's order, and the final idle lets UI updates posted by the
        // callbacks run.
        WebView w = web(a);
        ShadowWebView s = shadowOf(w);
        s.getWebViewClient().onPageStarted(w, url, null);
        s.getWebChromeClient().onReceivedTitle(w, title);
        s.getWebViewClient().onPageFinished(w, url);
        idle();
    }

    /**
     * Queues an empty task on the single-thread executor and waits up to 5 seconds for it. The
     * executor runs tasks in order, so when this one runs, every history write queued before it
     * has finished.
     */
    private static void waitForHistoryWrites() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MyApp.getSingleThreadExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * The second child of toolbarTabs shows the count; the first child is the button that opens
     * the tab switcher.
     */
    private static String tabCount(BrowserActivity a) {
        ViewGroup tabs = a.findViewById(R.id.toolbarTabs);
        return ((TextView) tabs.getChildAt(1)).getText().toString();
    }

    // J13
    @Test
    public void opensUrlQueryAndIntentData() {
        // A url extra loads exactly as given.
        assertEquals(PAGE, loaded(start(new Intent().putExtra("url", PAGE))));
        controller.pause().stop().destroy();
        // A query extra has its spaces trimmed and becomes a search URL, with the inner space
        // encoded as +.
        assertEquals("http://www.google.com/search?q=funny+cats",
                loaded(start(new Intent().putExtra("query", " funny cats "))));
        controller.pause().stop().destroy();
        // ACTION_VIEW data loads directly and hides the home screen.
        BrowserActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")));
        assertEquals("http://example.org/", loaded(a));
        assertEquals(View.GONE, a.findViewById(R.id.layoutHomeScreen).getVisibility());
        // A later intent reaches the running browser (singleTask) and loads in the current tab.
        // The two earlier sessions' tabs were kept (restore lost tabs is on) and come back.
        int tabs = a.getTabModel().size(false);
        assertEquals(3, tabs);
        // newIntent reaches the running screen as onNewIntent: the page loads in the current tab
        // and the tab count does not change.
        controller.newIntent(new Intent().putExtra("url", PAGE));
        assertEquals(PAGE, loaded(a));
        assertEquals(tabs, a.getTabModel().size(false));
    }

    // J13
    @Test
    public void addressBarGoesToUrlOrSearches_refreshStopBackForwardHome() {
        BrowserActivity a = start(new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutHomeScreen).getVisibility());
        KAddressBar bar = a.findViewById(R.id.addressBar);
        bar.setText("example.net");
        a.findViewById(R.id.addressGo).performClick();
        assertEquals("http://example.net/", loaded(a));
        assertEquals(View.GONE, a.findViewById(R.id.layoutHomeScreen).getVisibility());
        bar.setText("how to cook");
        a.findViewById(R.id.addressGo).performClick();
        assertEquals("http://www.google.com/search?q=how+to+cook", loaded(a));

        WebView w = web(a);
        // onPageStarted copies the page URL into the address bar.
        shadowOf(w).getWebViewClient().onPageStarted(w, PAGE, null);
        assertEquals(PAGE, bar.getText());
        // While loading the button stops; afterwards it reloads.
        a.findViewById(R.id.addressRefresh).performClick();
        // The page is still loading, so the button stops it instead of reloading, and the reload
        // count stays 0.
        assertEquals(0, shadowOf(w).getReloadInvocations());
        // Two history entries enable back. After onPageFinished, the same button reloads exactly
        // once.
        shadowOf(w).pushEntryToHistory("http://example.com/1");
        shadowOf(w).pushEntryToHistory(PAGE);
        shadowOf(w).getWebViewClient().onPageFinished(w, PAGE);
        a.findViewById(R.id.addressRefresh).performClick();
        assertEquals(1, shadowOf(w).getReloadInvocations());

        assertTrue(a.findViewById(R.id.toolbarBack).isEnabled());
        a.findViewById(R.id.toolbarBack).performClick();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        a.findViewById(R.id.toolbarForward).performClick();
        assertEquals(1, shadowOf(w).getGoForwardInvocations());
        // Home finishes the browser rather than loading a page.
        a.findViewById(R.id.toolbarHome).performClick();
        assertTrue(a.isFinishing());
    }

    // J14
    @Test
    public void tabsOpenSwitchCloseAndIncognito() {
        BrowserActivity a = start(new Intent().putExtra("url", PAGE));
        TabsManager tabs = a.getTabModel();
        LightningView first = a.getCurrentTab();
        // A new normal tab without a URL becomes current and shows the home screen.
        a.newTabButtonClicked(false);
        assertEquals(2, tabs.size(false));
        assertEquals("2", tabCount(a));
        assertNotSame(first, a.getCurrentTab());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutHomeScreen).getVisibility());

        a.tabClicked(0, false);
        assertSame(first, a.getCurrentTab());
        ViewGroup frame = a.findViewById(R.id.browserFrame);
        // Switching tabs puts the chosen tab's WebView into browserFrame as its first child.
        assertSame(first.getWebView(), frame.getChildAt(0));

        a.tabCloseClicked(0, false);
        assertEquals(1, tabs.size(false));
        assertEquals("1", tabCount(a));
        // Closing the current tab makes another tab current.
        assertNotSame(first, a.getCurrentTab());

        a.newTabButtonClicked(true);
        a.newTabButtonClicked(true);
        assertTrue(a.isIncognito());
        assertTrue(a.getCurrentTab().isIncognito());
        assertEquals(2, tabs.size(true));
        // The counter shows the current mode's tabs only: 2 incognito, though one normal tab is
        // still open.
        assertEquals("2", tabCount(a));
        // Back closes the current tab while its mode has more than one.
        a.onBackPressed();
        assertEquals(1, tabs.size(true));
        a.closeAllTabs(true);
        assertEquals(0, tabs.size(true));
        // With no tab left in the mode the home screen shows.
        assertNull(a.getCurrentTab());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutHomeScreen).getVisibility());
        // Once no incognito tab is left, clicking normal tab 0 leaves incognito mode, and the
        // counter shows 1.
        a.tabClicked(0, false);
        assertFalse(a.isIncognito());
        assertEquals("1", tabCount(a));
        // The tab count opens the switcher; Back there selects the centred tab.
        ((ViewGroup) a.findViewById(R.id.toolbarTabs)).getChildAt(0).performClick();
        idle();
        View switcher = a.findViewById(R.id.tabSwitcher);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        a.onBackPressed();
        // Advances the clock so the switcher's delayed hiding completes before its visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, switcher.getVisibility());
        // Back in the switcher neither finishes the screen nor closes a tab.
        assertFalse(a.isFinishing());
        assertEquals(1, tabs.size(false));
    }

    // J15
    @Test
    public void bookmarkButtonTogglesBookmark() {
        BrowserActivity a = start(new Intent().putExtra("url", PAGE));
        // The page load gives the tab a URL and a title to bookmark.
        pageLoads(a, PAGE, "Example page");
        View star = a.findViewById(R.id.addressBookmark);
        assertFalse(star.isSelected());
        // The first click stores the bookmark at once, but the star is selected only after 400 ms
        // of clock time. The second click removes the bookmark and clears the star with no wait.
        star.performClick();
        assertTrue(Bookmark.isContained(PAGE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(star.isSelected());
        star.performClick();
        assertFalse(Bookmark.isContained(PAGE));
        assertFalse(star.isSelected());
    }

    // J15: the star animation view made from a layout (the attribute-set constructor) lays out
    // and plays to its end.
    @Test
    public void bookmarkAnimationFromLayoutPlays() {
        BrowserActivity a = start(new Intent());
        // buildAttributeSet gives an empty attribute set, so this goes through the constructor
        // that layout inflation uses.
        BookMarkAnimationView view = new BookMarkAnimationView(a, Robolectric.buildAttributeSet().build());
        boolean[] finished = {false};
        view.setBookMarkAnimationViewListener(new BookMarkAnimationView.BookMarkAnimationViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        // The view is added to the window and idled so it is laid out before the image is set.
        // start then plays, and advancing the clock by 2 seconds lets it reach onFinished.
        a.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
        view.setupBookmarkImage(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(finished[0]);
    }

    // J16
    @Test
    public void historyKeepsNormalPagesOnly() throws Exception {
        BrowserActivity a = start(new Intent().putExtra("url", PAGE));
        pageLoads(a, PAGE, "Normal page");
        a.newTabButtonClicked(true);
        a.goURL("http://example.com/secret");
        pageLoads(a, "http://example.com/secret", "Secret page");
        WebView secret = web(a);
        // Switches to the normal tab before the incognito tab's title arrives. A late title must
        // still count as incognito and so must not be recorded.
        a.tabClicked(0, false);
        // the incognito tab's title comes after the switch to a normal tab
        shadowOf(secret).getWebChromeClient().onReceivedTitle(secret, "Secret page");
        // With KEEP_HISTORY off, a normal page must not be stored either.
        setPref(PreferenceManager.KEEP_HISTORY, false);
        a.goURL("http://example.com/off");
        pageLoads(a, "http://example.com/off", "Off page");
        // History is written on the background executor, so the counts are read only after its
        // queue drains.
        waitForHistoryWrites();
        assertEquals(1, SugarRecord.find(History.class, "url=?", PAGE).size());
        // Only the first normal page was stored, so it is the table's single row.
        assertEquals(1, SugarRecord.count(History.class));
    }

    // J17
    @Test
    public void menuItemsAndHomeGrid() {
        BrowserActivity a = start(new Intent());
        RecyclerView grid = a.findViewById(R.id.recyclerHomeScreenSites);
        // Clicking site 0 in the home grid loads its page URL in the current tab.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(server.url("/site").toString(), loaded(a));

        // The two arrays run in parallel. Night mode starts no screen and turns on the dark theme;
        // each other item must start the activity listed at the same index.
        int[] items = {R.id.menu_night_mode, R.id.menu_bookmarks, R.id.menu_settings, R.id.menu_history};
        Class<?>[] opened = {null, BookmarkActivity.class, SettingsActivity.class, HistoryActivity.class};
        for (int i = 0; i < items.length; i++) {
            a.findViewById(R.id.toolbarMenu).performClick();
            idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView list = (ListView) popup.getContentView();
            int position = 0;
            while (((MenuItem) list.getAdapter().getItem(position)).getItemId() != items[i]) position++;
            list.performItemClick(null, position, items[i]);
            idle();
            // Read on every pass, but only compared for the items that start a screen.
            Intent next = shadowOf(a).getNextStartedActivity();
            if (opened[i] == null) {
                assertTrue(AppSettings.isDarkTheme());
            } else {
                assertEquals(opened[i].getName(), next.getComponent().getClassName());
            }
        }
    }

    // J18
    @Test
    public void adBlockBlocksListedHostsWhenOn() throws Exception {
        BrowserActivity a = start(new Intent().putExtra("url", PAGE));
        WebView w = web(a);
        WebViewClient client = shadowOf(w).getWebViewClient();
        // A non-null response means the request is blocked, and null lets the WebView load it. The
        // list may not be read yet, so the call is retried for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        // The list is read in the background on first use.
        while (client.shouldInterceptRequest(w, "http://ads.example.com/banner.js") == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(client.shouldInterceptRequest(w, "http://ads.example.com/banner.js"));
        // A host that is not on the list is let through.
        assertNull(client.shouldInterceptRequest(w, "http://news.example.com/story"));
        // Turning AD_BLOCK off takes effect on the next request without reopening the screen.
        setPref(PreferenceManager.AD_BLOCK, false);
        assertNull(client.shouldInterceptRequest(w, "http://ads.example.com/banner.js"));
    }

    // J14: a popup opened from an incognito page gets a new incognito tab of its own, which its
    // close removes again; the normal tab keeps its page.
    @Test
    public void incognitoPopupOpensAndClosesItsOwnTab() {
        BrowserActivity a = start(new Intent().putExtra("url", PAGE));
        TabsManager tabs = a.getTabModel();
        WebView normal = web(a);
        a.newTabButtonClicked(true);
        WebView opener = web(a);
        // A Message carrying a WebViewTransport is how the engine asks for a new window. The app
        // has to place the new WebView into the transport, where getWebView reads it below.
        Message msg = new Handler(Looper.getMainLooper()).obtainMessage();
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        msg.obj = transport;
        // The arguments are the opener, false for a dialog and true for a user gesture.
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, msg);
        idle();
        WebView popup = transport.getWebView();
        assertNotSame(normal, popup);
        // The popup becomes the current tab and raises the incognito count to 2, while the normal
        // tab keeps its WebView.
        assertSame(web(a), popup);
        assertEquals(1, tabs.size(false));
        assertEquals(2, tabs.size(true));
        // Closing the window removes the popup's tab and makes the opener current again.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(1, tabs.size(true));
        assertSame(opener, web(a));
    }
}
