/*
 * Wires the browser screen's views to the BrowserActivity and relays state changes between them.
 * The constructor looks up the toolbar, address bar, tab switcher, browser frame, home-site grid
 * and download button, then attaches listeners that forward user actions to the activity. The
 * activity calls back the public methods to push page state into the UI: progress, URL text,
 * back/forward enablement, tab counts, the bookmark icon and download-button visibility.
 * setTabView swaps which tab view is attached to the browser frame, and the bookmark, tab-switcher
 * and menu flows capture a screenshot of the current tab before they open.
 */
package com.fenrelor.snapdownloader.app.ui.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.settings.AppSettings;
import com.fenrelor.snapdownloader.app.utils.ToastUtils;
import com.fenrelor.snapdownloader.app.model.ModelURL;
import com.fenrelor.snapdownloader.app.table.Bookmark;
import com.fenrelor.snapdownloader.app.ui.bookmark.BookmarkActivity;
import com.fenrelor.snapdownloader.app.ui.browser.bookmark.BookMarkAnimationView;
import com.fenrelor.snapdownloader.app.ui.browser.download.downloader.DownloadAnimationContainer;
import com.fenrelor.snapdownloader.app.ui.browser.tab_switch.KTabSwitcher;
import com.fenrelor.snapdownloader.app.ui.browser.utils.KeyboardUtils;
import com.fenrelor.snapdownloader.app.ui.browser.utils.MyBounceInterpolator;
import com.fenrelor.snapdownloader.app.ui.browser.utils.UrlUtils;
import com.fenrelor.snapdownloader.app.ui.browser.utils.VisibleUtils;
import com.fenrelor.snapdownloader.app.ui.browser.view.KAddressBar;
import com.fenrelor.snapdownloader.app.ui.browser.view.KToolbar;
import com.fenrelor.snapdownloader.app.ui.browser.view.LightningView;
import com.fenrelor.snapdownloader.app.ui.browser.view.MovableFloatingActionButton;
import com.fenrelor.snapdownloader.app.ui.browser.view.SmoothProgressController;
import com.fenrelor.snapdownloader.app.ui.history.HistoryActivity;
import com.fenrelor.snapdownloader.app.ui.main.home.adapter.TopSiteAdapter;
import com.fenrelor.snapdownloader.app.ui.main.settings.SettingsActivity;

import java.util.ArrayList;

/**
 *BrowserUIController manages the UI of the browser screen
 */
class BrowserUIController implements View.OnClickListener {

    private BrowserActivity mActivity;
    /**
     * One shared layout-params instance reused for every tab view added to the browser frame, so
     * each one fills the frame.
     */
    private static final ViewGroup.LayoutParams MATCH_PARENT = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private SmoothProgressController progressBar;
    private DownloadAnimationContainer downloadAnimationContainer;
    private KToolbar toolBar;
    private KAddressBar addressBar;
    private KTabSwitcher tabSwitcher;
    private FrameLayout mBrowserFrame;
    /**
     * The tab view currently attached by setTabView; it is compared by identity so the same view
     * is not re-added, and detached when another view replaces it.
     */
    private View mCurrentView;    //Current tab's view;
    private LinearLayout layoutHomeScreen;
    private RecyclerView recyclerHomeScreenSites;
    /**
     * Replaced by a fresh copy of the stored site list on every home-screen refresh, then handed
     * to the adapter.
     */
    private ArrayList<ModelURL> homeSiteURLs = new ArrayList<>();
    private TopSiteAdapter homeSiteAdapter;
    private MovableFloatingActionButton buttonDownload;
    private Animation animBounce;
    /**
     * The most recent bookmark-animation popup; null until addBookmark first runs, and replaced on
     * each later call.
     */
    private PopupWindow popupWindow;

    public BrowserUIController(BrowserActivity activity) {
        mActivity = activity;
        // The activity's content view must already be set, otherwise the findViewById lookups in
        // initView return null and the listener setup fails. The listener fields are instance
        // initializers, so they are already assigned when initView runs.
        initView();
    }

    private void initView() {

        toolBar = mActivity.findViewById(R.id.toolBar);
        toolBar.setOnToolbarItemListener(onToolbarListener);

        addressBar = mActivity.findViewById(R.id.addressBar);
        addressBar.setOnAddressBarListener(addressBarListener);

        tabSwitcher = mActivity.findViewById(R.id.tabSwitcher);

        mBrowserFrame = mActivity.findViewById(R.id.browserFrame);

        layoutHomeScreen = mActivity.findViewById(R.id.layoutHomeScreen);

        recyclerHomeScreenSites = mActivity.findViewById(R.id.recyclerHomeScreenSites);

        buttonDownload = mActivity.findViewById(R.id.buttonDownload);
        buttonDownload.setOnClickListener(this);

        progressBar = new SmoothProgressController(mActivity);

        downloadAnimationContainer = new DownloadAnimationContainer(mActivity);

        animBounce = AnimationUtils.loadAnimation(mActivity, R.anim.bounce);
        animBounce.setInterpolator(new MyBounceInterpolator(0.2, 20));

        //Setup home screen sites
        recyclerHomeScreenSites.setLayoutManager(new GridLayoutManager(mActivity, 4));

        // The adapter must exist before updateHomeScreen(true) below, which pushes the loaded list
        // into it.
        homeSiteAdapter = new TopSiteAdapter(mActivity, homeSiteURLs);
        homeSiteAdapter.viewMode = TopSiteAdapter.DisplayMode.MORE;
        recyclerHomeScreenSites.setAdapter(homeSiteAdapter);
        homeSiteAdapter.setOnItemClickedListener(new BaseRecyclerAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                ModelURL item = (ModelURL) homeSiteAdapter.getData(position);
                // Items flagged as "more" are skipped, so only real site entries navigate.
                if (!item.isMore()) {
                    mActivity.goURL(item.getUrl());
                }
            }
        });
        updateHomeScreen(true);

        //Keyboard state listener
        KeyboardUtils.addKeyboardToggleListener(mActivity, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                // Both checks run on every toggle: a shown keyboard hides a visible toolbar. A
                // closed keyboard brings the toolbar back only while the address bar is visible
                // and the toolbar is still hidden.
                if (isVisible && toolBar.getVisibility() == View.VISIBLE) {
                    //Hide toolbar when keyboard is showing, otherwise it will stay on the top of keyboard
                    toolBar.setVisibility(View.GONE);
                }
                if (!isVisible && addressBar.getVisibility() == View.VISIBLE && toolBar.getVisibility() != View.VISIBLE) {
                    //Show toolbar when keyboard has been closed
                    VisibleUtils.show(mActivity, toolBar, VisibleUtils.DIR.TOPFAST);
                }
            }
        });
    }

    private void updateHomeScreen(boolean isModelChanged) {
        // A forced refresh (true) always reloads the sites. Otherwise they are reloaded only while
        // the home screen is visible. For example, onResume passes false, so a hidden home screen
        // keeps its old list until showHomeScreen reveals it.
        if (isModelChanged || layoutHomeScreen.getVisibility() == View.VISIBLE) {
            homeSiteURLs = new ArrayList<ModelURL>(AppSettings.getSites().getList());
            homeSiteAdapter.updateDataList(homeSiteURLs);
        }
    }

    public void startProgress() {
        progressBar.start();
    }

    public void endProgress() {
        progressBar.end();
    }

    public void errorProgress() {
        progressBar.error();
    }

    public void initProgress() {
        progressBar.init();
    }

    public void onResume() {
        // Refreshes the home-site grid only if it is showing, picking up site changes made while
        // the activity was paused.
        updateHomeScreen(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonDownload) {
            mActivity.onDownloadClicked();
        }
    }

    public void onDownloadStartedAnimation() {
        downloadAnimationContainer.show();
    }

    public void setIncognitoMode(boolean isIncognito) {
        toolBar.setIncognitoMode(isIncognito);
    }

    public void updateTabNumber(int tabCount, int incognitoTabCount) {
        // The toolbar shows one count at a time, chosen by the activity's current mode. For
        // example, with 3 normal and 1 incognito tab, incognito mode shows 1.
        if (mActivity.isIncognito()) {
            toolBar.setTabCount(incognitoTabCount);
        } else {
            toolBar.setTabCount(tabCount);
        }
    }

    public void showProgress(boolean isVisible) {
        if (isVisible) {
            progressBar.show();
        } else {
            progressBar.hide();
        }
    }

    public void showAddressRefreshButton(boolean isVisible) {
        addressBar.showLoadingButton(isVisible);
    }

    public void setBackButtonEnabled(boolean enabled) {
        toolBar.setBackwardEnabled(enabled);
    }

    public void setForwardButtonEnabled(boolean enabled) {
        toolBar.setForwardEnabled(enabled);
    }

    public void updateUrl(String url, boolean shouldUpdate) {

        mActivity.getCurrentTab();

        // The outcome depends only on UrlUtils.isSpecialUrl: a URL it rejects is written into the
        // address bar, and a special one clears the field. The bookmark icon is refreshed
        // afterwards in either case.
        if (shouldUpdate && !UrlUtils.isSpecialUrl(url) || !UrlUtils.isSpecialUrl(url)) {
            addressBar.setText(url);
        } else if (UrlUtils.isSpecialUrl(url)) {
            addressBar.setText("");
        }

        updateBookmarkButton();
    }


    public void updateBookmarkButton() {
        // With no current tab the icon is left unchanged. Otherwise it reflects whether
        // Bookmark.isContained reports the tab's URL.
        LightningView currentTab = mActivity.getCurrentTab();
        if (currentTab != null) {
            if (Bookmark.isContained(currentTab.getUrl())) {
                addressBar.updateBookmarkButton(true);
            } else {
                addressBar.updateBookmarkButton(false);
            }
        }
    }

    public void updateProgress(int progress) {
        // Progress updates are dropped while the browser frame is not visible, for example while
        // another screen covers it.
        if (mBrowserFrame.getVisibility() == View.VISIBLE)
            progressBar.setProgress(progress);
    }

    public void setTabView(View view) {

        // Re-setting the view that is already attached is a no-op, so it is not removed and
        // re-added.
        if (mCurrentView == view) {
            return;
        }

        // Android rejects adding a view that still has a parent, so the incoming view is detached
        // from wherever it sits first, then the outgoing view is removed from the frame. Index 0
        // places the tab view first among the frame's children, so it draws beneath any siblings.
        removeViewFromParent(view);

        removeViewFromParent(mCurrentView);

        mBrowserFrame.addView(view, 0, MATCH_PARENT);

        view.requestFocus();

        mCurrentView = view;
    }

    private static void removeViewFromParent(View view) {
        // A null view, as on the first call when nothing is attached yet, or a view with no
        // ViewGroup parent, is left alone.
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) parent;
            parentView.removeView(view);
        }
    }

    public void setAddressText(String url) {
        addressBar.setText(url);
    }

    public void setAddressLoading(boolean loading) {
        addressBar.setLoading(loading);
    }

    public void showHomeScreen(boolean visible) {

        // Ignore if already displayed
        if (visible && layoutHomeScreen.getVisibility() != View.VISIBLE) {
            layoutHomeScreen.setVisibility(View.VISIBLE);
            updateHomeScreen(true);
        }
        // Ignore if already not visible
        if (!visible && layoutHomeScreen.getVisibility() == View.VISIBLE) {
            layoutHomeScreen.setVisibility(View.GONE);
        }
    }

    public boolean selectTab() {
        // Returns true only when the tab switcher is open and handled the selection, letting the
        // caller tell whether it was consumed.
        if (tabSwitcher.getVisibility() == View.VISIBLE) {
            tabSwitcher.selectTab();
            return true;
        }
        return false;
    }

    private void setCurrentTabScreenshot() {
        // Gives up silently when there is no current tab or the capture returns null, leaving the
        // tab's previous screenshot in place.
        LightningView currentTab = mActivity.getCurrentTab();
        if (currentTab == null) {
            return;
        }
        Bitmap screenCapture = mActivity.captureScreen();
        if (screenCapture == null) {
            return;
        }
        //Set screen capture to the tab
        currentTab.setScreenShot(screenCapture);
    }

    public void showDownloadButton(boolean isVisible) {
        Log.e("SnapDownloader", "show download button : " + isVisible);
        if (isVisible) {
            // isShown also accounts for hidden ancestors, so show and hide run only when the
            // button's on-screen state actually differs. Each request to show also re-enables the
            // button and replays the bounce animation.
            if (!buttonDownload.isShown()) {
                buttonDownload.show();
            }
            buttonDownload.setEnabled(true);
            buttonDownload.startAnimation(animBounce);
        } else {
            if (buttonDownload.isShown()) {
                buttonDownload.hide();
            }
            buttonDownload.setEnabled(false);
        }
    }

    private KAddressBar.OnAddressBarListener addressBarListener = new KAddressBar.OnAddressBarListener() {
        @Override
        public void onBookmarkClicked(View imageBookmark) {
            LightningView currentTab = mActivity.getCurrentTab();
            if (currentTab != null) {
                String url = currentTab.getUrl();
                String title = currentTab.getTitle();
                // The icon acts as a toggle. Removing a bookmark updates the icon and shows a
                // toast at once. Adding one stores the bookmark immediately but waits 400 ms
                // before updating the icon and starting the bookmark animation.
                if (Bookmark.isContained(url)) {
                    Bookmark.removeItem(url);
                    updateBookmarkButton();
                    ToastUtils.showToast(mActivity,"Bookmark removed");

                } else {
                    Bookmark.addItem(title, url);
                    imageBookmark.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateBookmarkButton();
                            addBookmark();
                        }
                    }, 400);
                }
            }
        }

        @Override
        public void onGoClicked() {
            String url = addressBar.getText();
            // Empty input is ignored. Other text goes through UrlUtils.smartUrlFilter together
            // with a search URL template whose %s placeholder is meant for the typed text, and the
            // result is loaded by the activity.
            if (url.isEmpty()) {
                return;
            }
            url = UrlUtils.smartUrlFilter(url, true, "http://www.google.com/search?q=%s");

            mActivity.goURL(url);
        }

        @Override
        public void onRefreshClicked() {
            LightningView currentTab = mActivity.getCurrentTab();
            // Refresh and stop act only on the current tab and are ignored when there is none.
            if (currentTab != null) {
                currentTab.reload();
            }
        }

        @Override
        public void onStopLoadingClicked() {
            LightningView currentTab = mActivity.getCurrentTab();
            if (currentTab != null) {
                currentTab.stopLoading();
            }
        }
    };

    private void addBookmark() {

        BookMarkAnimationView bookMarkAnimationView = new BookMarkAnimationView(mActivity);
        bookMarkAnimationView.setBookMarkAnimationViewListener(new BookMarkAnimationView.BookMarkAnimationViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                // The listener reads the popupWindow field when the animation finishes, which is
                // the popup created below, since the field is assigned before start() is called.
                popupWindow.dismiss();
            }
        });

        // A popup still showing from an earlier bookmark is dismissed before it is replaced, so
        // only one covers the window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(bookMarkAnimationView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The full-size popup is anchored at the decor view's top-left corner, so the animation
        // view covers the whole window.
        popupWindow.showAtLocation(mActivity.getWindow()
                .getDecorView().getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0);

        try {
            // Exceptions from capturing or animating are printed and swallowed. When the capture
            // is null the animation still starts, without a bookmark image.
            Bitmap capture = mActivity.captureScreen();
            if (capture != null) {
                bookMarkAnimationView.setupBookmarkImage(capture);
            }
            bookMarkAnimationView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private KToolbar.OnToolbarItemListener onToolbarListener = new KToolbar.OnToolbarItemListener() {
        @Override
        public void onHome() {
            // The progress bar is hidden before the activity handles the home action.
            showProgress(false);
            mActivity.onHomeButtonPressed();
        }

        @Override
        public void onBackward() {
            mActivity.onBackButtonPressed();
        }

        @Override
        public void onForward() {
            mActivity.onForwardButtonPressed();
        }

        @Override
        public void onMultiWindow() {

            // The current tab's screenshot is captured before the switcher opens. The switcher is
            // then given the activity and the activity's tab model with the current incognito
            // flag, before show() is called.
            setCurrentTabScreenshot();

            KTabSwitcher tabSwitcher = mActivity.findViewById(R.id.tabSwitcher);
            tabSwitcher.setUIController(mActivity);
            tabSwitcher.setTabManager(mActivity.getTabModel(), mActivity.isIncognito());
            tabSwitcher.show();
        }

        @Override
        public void onMenu(View view) {
            PopupMenu popupMenu = new PopupMenu(mActivity, view);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Night and normal mode only write the dark-theme setting here. Bookmarks and
                    // history capture the current tab's screenshot before starting their
                    // activities. An unmatched item returns false, leaving it unhandled.
                    switch (item.getItemId()) {
                        case R.id.menu_night_mode:
                            AppSettings.setDarkTheme(true);
                            return true;
                        case R.id.menu_normal_mode:
                            AppSettings.setDarkTheme(false);
                            return true;
                        case R.id.menu_bookmarks:
                            setCurrentTabScreenshot();
                            mActivity.startActivity(BookmarkActivity.createIntent(mActivity, 0L));
                            return true;
                        case R.id.menu_settings:
                            mActivity.startActivity(SettingsActivity.class);
                            return true;
                        case R.id.menu_history:
                            setCurrentTabScreenshot();
                            mActivity.startActivity(new Intent(mActivity, HistoryActivity.class));
                            return true;
                    }

                    return false;
                }
            });

            // The click listener is set first, then the browser menu is inflated into the popup,
            // and only then is it shown.
            popupMenu.inflate(R.menu.menu_browser);
            popupMenu.show();
        }
    };

}
