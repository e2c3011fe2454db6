/*
 * Sits between BrowserActivity and TabsManager: the activity supplies the tab model, and each tab
 * operation here changes the model first and then tells the view what to redraw. tabChanged is the
 * one path that puts a tab on screen, so opening, restoring and closing all end there.
 * mIsIncognito picks the mode for tabs opened without an explicit one, while TabsManager keeps a
 * separate tab list per mode.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.content.Intent;
import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;

/**
 * Creates, shows and closes the tabs of the TabsManager for the browser screen, and keeps the
 * screen (tab view, URL, buttons, tab counts, home screen) in step with the current tab.
 */
public class BrowserPresenter {

    private final BrowserActivity mView;
    private final TabsManager mTabsModel;
    private boolean mIsIncognito;

    public BrowserPresenter(BrowserActivity view, boolean isIncognito) {
        mView = view;
        mTabsModel = view.getTabModel();
        mIsIncognito = isIncognito;
    }

    /**
     * Opens the tabs kept from the last session (when restoring lost tabs is on), then the
     * intent's URL; with neither, one empty tab showing the home screen.
     */
    public void setupTabs(Intent intent) {
        if (PreferenceManager.getInstance().getRestoreLostTabsEnabled()) {
            // Restored tabs always open in normal mode and are not asked to be shown; newTab still
            // shows the first one, because no tab is current yet.
            for (String url : mTabsModel.restoreState()) {
                newTab(url, false, false);
            }
        }
        String url = intent == null ? null : intent.getDataString();
        if (!TextUtils.isEmpty(url)) {
            // Opened after the restored tabs, so the intent's URL is the tab left on screen.
            newTab(url, false, true);
        } else if (mTabsModel.size(false) == 0) {
            newTab(null, false, true);
        } else {
            // With restored tabs and no URL, the last restored tab is shown, replacing the first
            // one shown while restoring.
            tabChanged(mTabsModel.size(false) - 1, false);
        }
        // Called once, after every tab exists and any tabChanged above has run.
        mView.notifyTabViewInitialized();
    }

    public void newTab(String url, boolean show) {
        newTab(url, mIsIncognito, show);
    }

    public void newTab(String url, boolean isIncognito, boolean show) {
        LightningView tab = mTabsModel.newTab(mView, url, isIncognito);
        // The view learns of the new tab before it may be shown, so its list already has the row
        // that tabChanged then marks.
        mView.notifyTabViewAdded();
        // The first tab is always shown.
        if (show || mTabsModel.getCurrentTab() == null) {
            tabChanged(mTabsModel.positionOf(tab, isIncognito), isIncognito);
        }
        updateTabsCount();
    }

    public void deleteTab(int position, boolean isIncognito) {
        // Read before deleteTab so the comparison uses the tab that was on screen when the call
        // was made.
        LightningView current = mTabsModel.getCurrentTab();
        LightningView tab = mTabsModel.getTabAtPosition(position, isIncognito);
        if (tab == null) {
            return;
        }
        mTabsModel.deleteTab(position, isIncognito);
        if (tab == current) {
            // The neighbour of the closed tab in the same mode is shown; with none left, the
            // screen goes back to the home view until a new tab is opened.
            int size = mTabsModel.size(isIncognito);
            if (size > 0) {
                // With four tabs, closing the current one at 3 shows the new last tab at 2;
                // closing it at 1 shows whatever is at 1 after the deletion.
                tabChanged(Math.min(position, size - 1), isIncognito);
            } else {
                mView.removeTabView();
                mView.onShowHomeView();
            }
        }
        mView.notifyTabViewRemoved(position, isIncognito);
        updateTabsCount();
    }

    public void closeAllTabs(boolean isIncognito) {
        // Goes from the end so each lower position still names a tab after the higher ones are
        // gone; every step runs the full deleteTab, view updates included.
        for (int i = mTabsModel.size(isIncognito) - 1; i >= 0; i--) {
            deleteTab(i, isIncognito);
        }
    }

    /**
     * Shows the tab at the position of the given mode's list.
     */
    public void tabChanged(int position, boolean isIncognito) {
        // When switchToTab returns null, the screen is left unchanged.
        LightningView tab = mTabsModel.switchToTab(position, isIncognito);
        if (tab == null) {
            return;
        }
        mView.setTabView(tab.getWebView());
        tab.onResume();
        String url = tab.getUrl();
        mView.updateUrl(url, true);
        mView.setBackButtonEnabled(tab.canGoBack());
        mView.setForwardButtonEnabled(tab.canGoForward());
        // A tab with no URL yet is a new empty tab, so the home screen covers it.
        if (TextUtils.isEmpty(url)) {
            mView.onShowHomeView();
        } else {
            mView.onHideHomeView();
        }
        mView.notifyTabViewChanged(position, isIncognito);
    }

    /**
     * A tab's title or icon changed.
     */
    public void tabChangeOccurred(LightningView tab) {
        // Looks the tab up in its own mode's list, which may differ from the presenter's current
        // mode.
        mView.notifyTabViewChanged(mTabsModel.positionOf(tab, tab.isIncognito()), tab.isIncognito());
    }

    public boolean isIncognito() {
        return mIsIncognito;
    }

    public void setIncognitoMode(boolean isIncognito) {
        mIsIncognito = isIncognito;
    }

    public void updateTabsCount() {
        // Passes the normal tab count first and the incognito count second.
        mView.updateTabNumber(mTabsModel.size(false), mTabsModel.size(true));
    }

    public void loadUrlInCurrentView(String url) {
        LightningView tab = mTabsModel.getCurrentTab();
        if (tab != null) {
            // With no current tab the URL is dropped.
            tab.loadUrl(url);
        }
    }

    /**
     * A URL sent to the running browser opens in a new tab; a local file only after the user
     * agrees in the warning dialog.
     */
    public void onNewIntent(Intent intent) {
        final String url = intent == null ? null : intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("file://")) {
            // The tab is opened from the dialog's click listener rather than here, in the current
            // mode and shown.
            mView.showBlockedLocalFileDialog((dialog, which) -> newTab(url, true));
        } else {
            newTab(url, true);
        }
    }

    public void shutdown() {
        // Passes shutdown on to the tab model; the presenter holds nothing else to release.
        mTabsModel.shutdown();
    }
}
