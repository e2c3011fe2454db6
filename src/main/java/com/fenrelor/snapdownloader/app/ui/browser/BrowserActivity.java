/*
 * Runs a tabbed in-app web browser that can detect media on a page and download it. The activity
 * connects a tab store (TabsManager), a presenter that creates, switches and deletes tabs and
 * holds the incognito flag, a UI controller for the toolbar, progress and home screen, and a
 * download controller that watches navigation and resource loads. handleIntent turns a "query" or
 * "url" extra into a URL before init, and init passes that intent to the presenter once. Event-bus
 * subscribers and WebView callbacks feed into these same controllers. init must run before any
 * other method because it creates the tab store, presenter and controllers that the other methods
 * use.
 */
package com.fenrelor.snapdownloader.app.ui.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.task.MainThreadRunnerProvider;
import com.fenrelor.snapdownloader.task.Task;
import com.fenrelor.snapdownloader.task.TaskCallback;
import com.fenrelor.snapdownloader.task.TaskEmitter;
import com.fenrelor.snapdownloader.app.AppConstants;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.BannerAd;
import com.fenrelor.snapdownloader.app.core.base.BaseAdActivity;
import com.fenrelor.snapdownloader.app.table.History;
import com.fenrelor.snapdownloader.app.ui.browser.bus.BookmarkEvents;
import com.fenrelor.snapdownloader.app.ui.browser.bus.BrowserEvents;
import com.fenrelor.snapdownloader.app.ui.browser.controller.UIController;
import com.fenrelor.snapdownloader.app.ui.browser.database.HistoryItem;
import com.fenrelor.snapdownloader.app.ui.browser.dialog.BrowserDialog;
import com.fenrelor.snapdownloader.app.ui.browser.dialog.DownloadBottomSheet;
import com.fenrelor.snapdownloader.app.ui.browser.download.DownloadController;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Data;
import com.fenrelor.snapdownloader.app.ui.browser.listener.BrowserView;
import com.fenrelor.snapdownloader.app.ui.browser.model.BrowserMediaModel;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.browser.receiver.NetworkReceiver;
import com.fenrelor.snapdownloader.app.ui.browser.utils.UrlUtils;
import com.fenrelor.snapdownloader.app.ui.browser.utils.Utils;
import com.fenrelor.snapdownloader.app.ui.browser.utils.WebUtils;
import com.fenrelor.snapdownloader.app.ui.browser.view.BrowserPresenter;
import com.fenrelor.snapdownloader.app.ui.browser.view.LightningView;
import com.fenrelor.snapdownloader.app.ui.browser.view.TabsManager;
import com.fenrelor.snapdownloader.app.ui.rating.RatingHelper;
import com.squareup.otto.Subscribe;
import com.tonyodev.fetch2.Request;

import java.util.ArrayList;

public class BrowserActivity extends BaseAdActivity implements UIController, BrowserView {

    // Storage
    private TabsManager mTabsManager; // Storage

    // Download
    private DownloadController downloadController;

    /**
     * Created in init and holds the tab list operations and the current incognito mode; most tab
     * actions delegate here.
     */
    private BrowserPresenter mPresenter;
    /**
     * Trimmed "query" extra of the latest intent, or an empty string when there is none; written
     * by handleIntent and read by processIntentData.
     */
    String intentQuery;
    String intentURL;

    // UI
    private BrowserUIController uiController;

    /**
     * Forwards each connectivity change to the tabs; registered in onResume and unregistered in
     * onPause, so the two calls stay paired.
     */
    private final NetworkReceiver mNetworkReceiver = new NetworkReceiver() {
        @Override
        public void onConnectivityChange(boolean isConnected) {
            mTabsManager.notifyConnectionStatus(isConnected);
        }
    };

    private final Object mBusEventListener = new Object() {

        @SuppressWarnings("unused")
        @Subscribe
        public void loadHistory(BrowserEvents.OpenHistoryInCurrentTab event) {

        }

        @SuppressWarnings("unused")
        @Subscribe
        public void loadUrlInNewTab(BrowserEvents.OpenUrlInNewTab event) {
            // The mode is switched before the tab is added, so the tab goes into that mode's list;
            // BACKGROUND uses the two-argument newTab and leaves the mode as it is.
            if (event.location == BrowserEvents.OpenUrlInNewTab.Location.NEW_TAB) {
                setIncognitoMode(false);
                newTab(event.url, false, true);
            } else if (event.location == BrowserEvents.OpenUrlInNewTab.Location.BACKGROUND) {
                newTab(event.url, false);
            } else if (event.location == BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO) {
                setIncognitoMode(true);
                newTab(event.url, true, true);
            }
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void videoDownloadable(BrowserEvents.VideoDownloadable event) {
            // Shows or hides the download button according to whether the page reported
            // downloadable video.
            uiController.showDownloadButton(event.isDownloadable());
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void bookmarkChanged(BookmarkEvents.BookmarkChanged event) {
            handleBookmarksChange();
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void bookmarkDeleted(BookmarkEvents.Deleted event) {
            handleBookmarksChange();
        }

        private void handleBookmarksChange() {
        }
    };

    @Override
    public void tabCloseClicked(int position, boolean swap) {
        // swap picks the incognito or normal list that position refers to, as onBackPressed shows
        // by passing isIncognito().
        mPresenter.deleteTab(position, swap);
    }

    @Override
    public void newTabButtonClicked(boolean isIncognito) {
        // Switching the mode first puts the new blank tab (null url) into the chosen mode's list.
        setIncognitoMode(isIncognito);
        newTab(null, isIncognito, true);
    }

    @Override
    public void newTabButtonLongClicked() {
    }

    @Override
    public void closeBrowser() {
    }

    @Override
    public void closeActivity() {
    }

    @Override
    public void closeEmptyTab() {
    }

    @Override
    public void tabClicked(int position, boolean swap) {
        // swap chooses the mode, and position is an index into that mode's tab list.
        setIncognitoMode(swap);
        showTab(position, swap);
    }

    @Override
    public void bookmarkItemClicked(final HistoryItem item) {

    }

    @Override
    public void bookmarkButtonClicked() {

    }

    public void onDownloadStartedAnimation() {
        uiController.onDownloadStartedAnimation();
    }

    @Override
    public void changeToolbarBackground(Bitmap favicon, Drawable drawable) {
    }

    @Override
    public void updateHistory(String title, String url) {
        // History is skipped in incognito, when the keep-history preference is off, when the title
        // is null, or for inline data:text/html pages; for example, url "data:text/html,<b>x</b>"
        // is never stored.
        boolean shouldNotAddToHistory = mPresenter.isIncognito()
                || !PreferenceManager.getInstance().getKeepBrowsingHistoryEnabled()
                || title == null || title.contains("data:text/html") || url.contains("data:text/html");

        if (shouldNotAddToHistory) {
            return;
        }

        // The database write happens on a background executor inside addItemToHistory.
        addItemToHistory(title, url);
    }

    @Override
    public void onPageError() {
        uiController.errorProgress();
    }

    @Override
    public void updateUrl(String url, boolean shortUrl) {
        uiController.updateUrl(url, shortUrl);
    }

    @Override
    public void updateTabNumber(int number, int incognitoNumber) {
        uiController.updateTabNumber(number, incognitoNumber);
    }

    @Override
    public void updateProgress(int progress) {
        uiController.updateProgress(progress);
    }

    @Override
    public void setBackButtonEnabled(boolean enabled) {
        uiController.setBackButtonEnabled(enabled);
    }

    @Override
    public void setForwardButtonEnabled(boolean enabled) {
        uiController.setForwardButtonEnabled(enabled);
    }

    /**
     * Shares the activity monitor with both newTab methods, so switching and creating tabs through
     * this activity do not overlap.
     */
    private synchronized void showTab(int position, boolean swap) {
        mPresenter.tabChanged(position, swap);
    }

    /**
     * The refresh button is shown exactly when the home screen is hidden, and the progress bar is
     * hidden in both cases.
     */
    private void showHomeScreen(boolean show) {
        uiController.showProgress(false);
        uiController.showHomeScreen(show);
        uiController.showAddressRefreshButton(!show);
    }

    @Override
    public BannerAd getAdBanner() {
        // Banner placement is looked up by the key "browser".
        return AdManager.getBannerAd("browser");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // handleIntent runs before init, so the intent init reads already has its data set to the
        // parsed URL.
        handleIntent(getIntent());
        init(savedInstanceState);

        RatingHelper.maybeShowRating(BrowserActivity.this);
    }

    /**
     * Creation order matters: the tab store, presenter and UI controller must exist before the bus
     * listener is registered, because its handlers call them.
     */
    void init(Bundle savedInstanceState) {
        mTabsManager = new TabsManager();
        mPresenter = new BrowserPresenter(this, isIncognito());
        // With clear-on-exit storage enabled, saved tab state is discarded so no earlier tabs come
        // back.
        if (PreferenceManager.getInstance().getClearWebStorageExitEnabled()) {
            mTabsManager.clearSavedState();
        }
        uiController = new BrowserUIController(this);
        downloadController = new DownloadController(this);
        // A non-null saved state means the activity is being recreated, so its intent is ignored
        // and the URL is not opened a second time.
        Intent intent = savedInstanceState == null ? getIntent() : null;
        // An intent re-delivered from the recent apps list is not opened again
        boolean launchedFromHistory = intent != null
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        mPresenter.setupTabs(launchedFromHistory ? null : intent);
        // Clearing the activity intent makes each intent be handled only once.
        setIntent(null);
        // Registering before the post below is required, otherwise the incognito event would have
        // no subscriber to receive it.
        MyApp.getBus().register(mBusEventListener);
        // An incognito request from the main screen opens through the subscriber above.
        if (!launchedFromHistory && intent != null && intent.hasExtra("incognito")) {
            // The string value of the "incognito" extra is used as the URL for the new incognito
            // tab.
            MyApp.getBus().post(new BrowserEvents.OpenUrlInNewTab(intent.getStringExtra("incognito"),
                    BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO));
        }
    }

    void handleNewIntent(Intent intent) {
        // Passes the intent to the presenter without looking at it.
        mPresenter.onNewIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Parses the new intent first, then acts on it; a query takes precedence over a URL.
        handleIntent(intent);
        processIntentData();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Both fields are reset so values from an earlier intent cannot carry over into this one.
        intentQuery = "";
        intentURL = "";
        if (intent.hasExtra("query")) {
            intentQuery = intent.getStringExtra("query");
            intentQuery = intentQuery.trim();

            String googleSearch = "http://www.google.com/search?q=%s";

            // smartUrlFilter turns the text into a loadable URL, with %s in the template standing
            // for the search terms.
            intentURL = UrlUtils.smartUrlFilter(intentQuery, true, googleSearch);
        } else if (intent.hasExtra("url")) {
            intentURL = intent.getStringExtra("url");
        }

        // The URL becomes the intent's data Uri and that intent becomes the activity intent, which
        // init then hands to the presenter.
        if (!TextUtils.isEmpty(intentURL)) {
            // reset the intent
            setIntent(intent.setData(Uri.parse(intentURL)));
        }
    }

    private void processIntentData() {
        // A query is searched, which filters it again through searchTheWeb; only when there is no
        // query is a bare URL loaded.
        if (!TextUtils.isEmpty(intentQuery)) {
            searchTheWeb(intentQuery);
            return;
        }

        if (!TextUtils.isEmpty(intentURL)) {
            goURL(intentURL);
        }
    }

    /*
        Initialize the preference which the WebView needs to be initialized
    */
    private void initializePreferences() {
        PreferenceManager.getInstance().getColorModeEnabled();
        // The cookie preference task runs on a shared main-thread runner that is created on first
        // use and reused afterwards; subscribe starts it.
        Task<Void> task = updateCookiePreference();
        if (MainThreadRunnerProvider.runner == null) {
            MainThreadRunnerProvider.runner = new MainThreadRunnerProvider.Runner();
        }
        task.runner = MainThreadRunnerProvider.runner;
        task.subscribe();
    }


    private void setIncognitoMode(boolean incognito) {
        // The UI changes first, then the presenter's mode, then the tab counter is refreshed for
        // the new mode.
        uiController.setIncognitoMode(incognito);
        mPresenter.setIncognitoMode(incognito);
        mPresenter.updateTabsCount();
    }

    @Override
    public void onDestroy() {
        // The presenter is shut down before the bus listener goes away, and both happen before the
        // base class is destroyed.
        mPresenter.shutdown();
        MyApp.getBus().unregister(mBusEventListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Tabs are saved before they are paused, and the receiver is unregistered to match its
        // registration in onResume.
        saveOpenTabs();
        unregisterReceiver(mNetworkReceiver);
        if (isIncognito()) {
            // The fade and slide-out transition is used only when an incognito activity is
            // finishing.
            if (isFinishing()) {
                overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
            }
        }
        mTabsManager.pauseAll();
        super.onPause();
    }

    void saveOpenTabs() {
        // State is saved only while restoring lost tabs is enabled.
        if (PreferenceManager.getInstance().getRestoreLostTabsEnabled()) {
            mTabsManager.saveState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cookie acceptance is reapplied on every resume, so a preference changed elsewhere takes
        // effect on return.
        initializePreferences();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
        uiController.onResume();
        // mContext is a field of the base activity.
        mTabsManager.resumeAll(mContext);
    }

    public void startDownload(String link, String title, String extension, boolean isVideo) {
        // The file path is built from title, extension and the video flag, and the request is
        // tagged with the app's group id; on success the start animation runs, on failure a toast
        // appears.
        String filePath = Data.getFilePath(title, extension, isVideo);
        final Request request = new Request(link, filePath);
        request.setGroupId(AppConstants.snapHash);
        MyApp.getFetch().enqueue(request, queued -> uiController.onDownloadStartedAnimation(),(error) -> makeToast("Could not enqueue this request. Try again"));
    }

    public boolean isIncognito() {
        // Any exception, such as a null presenter before init has run, makes this report normal
        // mode.
        try {
            return mPresenter.isIncognito();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false leaves the selection unhandled here.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The browser menu is inflated under a fixed header title.
        inflater.inflate(R.menu.menu_browser, menu);
        menu.setHeaderTitle("Select an Action");
    }

    /**
     * Loads the given url in the current tab, opening a new tab first
     * if there is none.
     *
     * @param url the url to load.
     */
    public void goURL(String url) {
        // An empty url is ignored; otherwise the home screen is hidden and progress starts before
        // loading.
        if (url.isEmpty()) {
            return;
        }
        showHomeScreen(false);
        uiController.initProgress();
        LightningView currentView = mTabsManager.getCurrentTab();
        url = url.trim();
        // With no current tab, the presenter opens one with the url; the current tab is then
        // looked up again so the load below uses it.
        if (currentView == null) {
            mPresenter.newTab(url, true);
        }
        currentView = mTabsManager.getCurrentTab();
        if (currentView != null) {
            // Any load already in progress is stopped before the new url is loaded in the same
            // tab.
            currentView.stopLoading();
            mPresenter.loadUrlInCurrentView(url);
        }
    }

    public LightningView getCurrentTab() {
        // Returns null when there is no current tab; callers that dereference the result need a
        // tab to exist.
        LightningView currentView = mTabsManager.getCurrentTab();
        if (currentView == null) {
            return null;
        }
        currentView.getUrl();
        return currentView;
    }

    public void searchTheWeb(String query) {
        if (query.isEmpty()) {
            return;
        }

        String searchUrl = "http://www.google.com/search?q=%s";

        // Trimming happens after the emptiness check, and the trimmed text goes through the search
        // template.
        query = query.trim();

        goURL(UrlUtils.smartUrlFilter(query, true, searchUrl));
    }

    @Override
    public void onBackButtonPressed() {
        // Navigating back changes the page, so media collected for the old page is dropped from
        // the ready list.
        LightningView currentView = mTabsManager.getCurrentTab();
        if (currentView != null && currentView.canGoBack()) {
            currentView.goBack();
            showActionBar();
            downloadController.cleanReadyList();
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the UI controller does not consume the press: go back in the tab's history,
        // else close the current tab unless it is the only one in its mode, else fall through to
        // the default behaviour.
        if (!uiController.selectTab()) {
            LightningView currentView = mTabsManager.getCurrentTab();
            if (currentView != null) {
                if (currentView.canGoBack()) {
                    currentView.goBack();
                    return;
                }
                // For example, with two normal tabs and no back history, the current tab is
                // closed; with one tab the activity's default back handling runs.
                if (mTabsManager.size(isIncognito()) != 1) {
                    tabCloseClicked(mTabsManager.indexOfCurrentTab(), isIncognito());
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onForwardButtonPressed() {
        LightningView currentTab = mTabsManager.getCurrentTab();
        // Like the back button, this drops the old page's ready downloads after navigating.
        if (currentTab != null && currentTab.canGoForward()) {
            currentTab.goForward();
            showActionBar();
            downloadController.cleanReadyList();
        }
    }

    @Override
    public void onHomeButtonPressed() {
        // The home button leaves the browser by finishing the activity.
        finish();
    }

    @Override
    public void tabChanged(LightningView tab) {
        // Tab change notifications from the tab views are handed to the presenter.
        mPresenter.tabChangeOccurred(tab);
    }

    @Override
    public TabsManager getTabModel() {
        return mTabsManager;
    }

    @Override
    public void notifyTabViewInitialized() {}

    @Override
    public void notifyTabViewAdded() {}

    @Override
    public void notifyTabViewChanged(int position, boolean swap) {}

    @Override
    public void notifyTabViewRemoved(int position, boolean swap) {}

    @Override
    public void closeAllTabs(boolean swap) {
        // swap selects which mode's tabs are closed.
        mPresenter.closeAllTabs(swap);
    }

    @Override
    public void showCloseDialog(int position) {

    }

    public boolean revertIncognitoMode() {
        // Flips the mode, reports the new mode in a snackbar, then moves the current tab to that
        // mode and returns the tab store's result.
        setIncognitoMode(!mPresenter.isIncognito());
        Utils.showSnackbar(this, "You are in " + (!mPresenter.isIncognito() ? "Normal" : "Incognito") + " mode");
        return mTabsManager.changeCurrentTabIncognito();
    }

    public synchronized boolean newTab(String url, boolean swap) {
        // Both newTab overloads always return true; onCreateWindow relies on that value.
        mPresenter.newTab(url, swap);
        return true;
    }

    public synchronized boolean newTab(String url, boolean swap, boolean show) {
        mPresenter.newTab(url, swap, show);
        return true;
    }

    void performExitCleanUp() {
        // Each cleanup step needs its preference and non-incognito mode; clearing the cache also
        // needs a current tab because it uses that tab's WebView.
        LightningView currentTab = mTabsManager.getCurrentTab();
        PreferenceManager preferences = PreferenceManager.getInstance();

        if (preferences.getClearCacheExit() && currentTab != null && !isIncognito()) {
            WebUtils.clearCache(currentTab.getWebView());
        }
        if (preferences.getClearHistoryExitEnabled() && !isIncognito()) {
            WebUtils.clearHistory(this);
        }
        if (preferences.getClearCookiesExitEnabled() && !isIncognito()) {
            WebUtils.clearCookies(this);
        }
        // Web storage is cleared in incognito whatever the preference; outside incognito only when
        // the preference is on.
        if (preferences.getClearWebStorageExitEnabled() && !isIncognito()) {
            WebUtils.clearWebStorage();
        } else if (isIncognito()) {
            WebUtils.clearWebStorage();
        }

    }

    void addItemToHistory(final String title, String url) {

        // Special URLs never reach the history table.
        if (UrlUtils.isSpecialUrl(url)) {
            return;
        }

        // IllegalStateException, NullPointerException and SQLiteException from the write are
        // swallowed, so a failed history write never interrupts browsing.
        final Runnable update = () -> {
            try {
                History.visitHistoryItem(url, title);
            } catch (IllegalStateException e) {
            } catch (NullPointerException e) {
            } catch (SQLiteException e) {
            }
        };
        // A single-thread executor keeps the history writes in submission order and off the main
        // thread.
        MyApp.getSingleThreadExecutor().execute(update);
    }

    @Override
    public void shouldOverrideLoading(WebView webView, String url) {
        // The download controller checks navigated and loaded resource URLs for downloadable
        // media.
        downloadController.shouldOverrideLoading(webView, url);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        downloadController.onLoadResource(webView, url);
    }

    @Override
    public void onPageCommitVisible(String url) {
        // On a blank or start page, media collected for earlier pages is discarded.
        if (url.equals("about:blank") || UrlUtils.isStartPageUrl(url)) {
            downloadController.cleanReadyList();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // The download button stays hidden until the controller detects media again for the new
        // page.
        downloadController.onPageStarted(view, url);
        uiController.showDownloadButton(false);
        uiController.setAddressLoading(true);
        uiController.showProgress(false);
        uiController.startProgress();
        uiController.updateBookmarkButton();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Loading indicators stop before the download controller handles the finished page.
        uiController.setAddressLoading(false);
        uiController.endProgress();
        downloadController.onPageFinished(webView, url);
    }

    public Bitmap captureScreen() {
        Bitmap bmp = null;
        // Returns null when the window, decor view or root view is missing.
        if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootView() != null) {
            bmp = Utils.captureScreen(getWindow().getDecorView().getRootView());
        }
        return bmp;
    }

    @Override
    public int getUiColor() {
        // A zero colour and no dark theme are reported to the tab views.
        return 0;
    }

    @Override
    public boolean getUseDarkTheme() {
        return false;
    }

    @Override
    public void hideActionBar() {}

    @Override
    public void showActionBar() {}

    @Override
    public void onShowHomeView() {
        // Showing the home view clears ready downloads, blanks the address text and hides the
        // download button.
        downloadController.cleanReadyList();
        showHomeScreen(true);
        uiController.showAddressRefreshButton(false);
        uiController.setAddressText("");
        uiController.showDownloadButton(false);
    }

    @Override
    public void onHideHomeView() {
        // The refresh button comes back once a page is displayed.
        showHomeScreen(false);
        uiController.showAddressRefreshButton(true);
    }

    @Override
    public void setTabView(View tabView) {
        uiController.setTabView(tabView);
    }

    @Override
    public void removeTabView() {}

    @Override
    public void onCloseWindow(LightningView view) {
        // The closing view is looked up in the tab list of its own mode.
        int index = mTabsManager.positionOf(view, view.isIncognito());
        mPresenter.deleteTab(index, view.isIncognito());
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {}

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int orientation) {}

    @Override
    public void onHideCustomView() {}

    @Override
    public void onCreateWindow(Message msg) {
        // A null message is ignored and no popup tab is created.
        if (msg == null) {
            return;
        }
        // The popup is the last tab of the current mode's list, where newTab puts it. Its WebView is
        // handed back through the WebViewTransport in msg.obj, and sendToTarget completes the window
        // creation. When no tab or WebView is found, the message is never sent.
        if (newTab("", true)) {
            LightningView currentView = mTabsManager.getTabAtPosition(mTabsManager.size(isIncognito()) - 1, isIncognito());
            if (currentView != null) {
                WebView webView = currentView.getWebView();
                if (webView != null) {
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                    transport.setWebView(webView);
                    msg.sendToTarget();
                }
            }
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {}

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback) {}

    @Override
    public void showBlockedLocalFileDialog(DialogInterface.OnClickListener onClickListener) {
        // Cancel only dismisses; the open button runs the caller's listener, and the size is
        // applied to the dialog after it is shown.
        BrowserDialog.setDialogSize(this, new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.title_warning)
                .setMessage(R.string.message_blocked_local)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.browser_open, onClickListener)
                .show());
    }

    public void onDownloadClicked() {
        downloadController.onDownloadClicked();
    }

    public void showDownloadDialog(ArrayList<BrowserMediaModel> video, ArrayList<BrowserMediaModel> audio, String title,
                                   int duration) {
        // The sheet uses the current tab's URL, so a current tab must exist; clicked positions
        // index into the video or audio list given here.
        DownloadBottomSheet.showDownloadBottomSheet(mContext, getCurrentTab().getUrl(), title, duration, video, audio, new DownloadBottomSheet.DownloadActionListener() {
            @Override
            public void onVideoClicked(int position, String text) {
                BrowserMediaModel videoModel = video.get(position);
                // The file name joins the entered text and the extension, for example "clip" and
                // "mp4" give "clip.mp4"; the extension is also passed separately for the path.
                String title = text + "." + videoModel.ext;
                startDownload(videoModel.downUrl, title, videoModel.ext, true);
            }

            @Override
            public void onMusicClicked(int position, String text) {
                BrowserMediaModel musicModel = audio.get(position);
                String title = text + "." + musicModel.ext;
                startDownload(musicModel.downUrl, title, musicModel.ext, false);
            }
        });
    }

    @Override
    public void showSnackbar(int msg) {
        Utils.showSnackbar(this, msg);
    }

    public void showKeyboard(View view, boolean isShow) {
        // Runs through the view's Handler, so the view must be attached; showing toggles the
        // implicit keyboard and hiding uses the view's window token, with any exception printed.
        view.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if (isShow) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        } else {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Task<Void> updateCookiePreference() {
        // The task emits no value and completes after applying the cookie preference to the shared
        // CookieManager.
        return Task.create(new TaskCallback<Void>() {
            @Override
            public void onSubscribe(TaskEmitter<Void> emitter) {
                final CookieManager cookieManager = CookieManager.getInstance();
                // Before Lollipop, CookieSyncManager has to be created before cookies are used, so
                // it is created here first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(BrowserActivity.this);
                }
                cookieManager.setAcceptCookie(PreferenceManager.getInstance().getCookiesEnabled());
                emitter.onComplete();
            }

        });

    }
}
