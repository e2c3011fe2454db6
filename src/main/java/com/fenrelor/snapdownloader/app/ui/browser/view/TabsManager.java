/*
 * Creates tabs into one of two lists, tracks which tab is current, and applies lifecycle and
 * network calls to every tab in both lists. Deleting or switching takes a position within one
 * mode's list; a position out of range returns null and changes nothing. Only the addresses of
 * normal tabs are saved, as one newline-joined string in shared preferences, and restoreState
 * returns them for the caller to reopen. shutdown destroys every tab and empties both lists.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.MyApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The open tabs: a normal and an incognito list, each in display order, and the current tab.
 * Positions are indices within the list of one mode.
 */
public class TabsManager {

    /**
     * Name of the preferences file, and below it the key that holds the joined address string.
     */
    private static final String SAVED_TABS = "browser_saved_tabs";
    private static final String KEY_URLS = "urls";

    private final List<LightningView> mTabList = new ArrayList<>();
    private final List<LightningView> mIncognitoTabList = new ArrayList<>();
    /**
     * Null until switchToTab picks a tab, and null again after that tab is deleted or after
     * shutdown.
     */
    private LightningView mCurrentTab;

    public TabsManager() {
    }

    private List<LightningView> list(boolean isIncognito) {
        return isIncognito ? mIncognitoTabList : mTabList;
    }

    public LightningView newTab(Activity activity, String url, boolean isIncognito) {
        LightningView tab = new LightningView(activity, url, isIncognito);
        // The new tab is appended but not made current; switchToTab does that.
        list(isIncognito).add(tab);
        return tab;
    }

    /**
     * Removes and destroys the tab; the current tab is cleared when it is the one removed.
     */
    public LightningView deleteTab(int position, boolean isIncognito) {
        LightningView tab = getTabAtPosition(position, isIncognito);
        if (tab == null) {
            return null;
        }
        // Removal by index is safe here because getTabAtPosition has already checked the range.
        list(isIncognito).remove(position);
        if (tab == mCurrentTab) {
            mCurrentTab = null;
        }
        // The tab is destroyed after removal, so the returned object is only good for identity
        // checks, not for its WebView.
        tab.onDestroy();
        return tab;
    }

    public LightningView switchToTab(int position, boolean isIncognito) {
        LightningView tab = getTabAtPosition(position, isIncognito);
        if (tab != null) {
            mCurrentTab = tab;
        }
        return tab;
    }

    public LightningView getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * The current tab's index within the list of its own mode, or -1 without a current tab.
     */
    public int indexOfCurrentTab() {
        if (mCurrentTab == null) {
            return -1;
        }
        return positionOf(mCurrentTab, mCurrentTab.isIncognito());
    }

    public int positionOf(LightningView tab, boolean isIncognito) {
        return list(isIncognito).indexOf(tab);
    }

    public LightningView getTabAtPosition(int position, boolean isIncognito) {
        List<LightningView> tabs = list(isIncognito);
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return tabs.get(position);
    }

    public int size(boolean isIncognito) {
        return list(isIncognito).size();
    }

    public Collection<LightningView> getNormalTabs() {
        // Read-only views over the live lists, so they reflect tabs added or removed later.
        return Collections.unmodifiableList(mTabList);
    }

    public Collection<LightningView> getIncognitoTabs() {
        return Collections.unmodifiableList(mIncognitoTabList);
    }

    /**
     * Moves the current tab into the list of the other mode.
     */
    public boolean changeCurrentTabIncognito() {
        if (mCurrentTab == null) {
            return false;
        }
        boolean incognito = mCurrentTab.isIncognito();
        list(incognito).remove(mCurrentTab);
        // The cast relies on the WebView having been built with an activity, as the LightningView
        // constructor does.
        Activity activity = (Activity) mCurrentTab.getWebView().getContext();
        // A new tab is built because incognito is fixed in the settings at construction. Only the
        // address carries over, not the history, and the moved tab goes to the end of the other
        // list.
        LightningView moved = new LightningView(activity, mCurrentTab.getUrl(), !incognito);
        mCurrentTab.onDestroy();
        list(!incognito).add(moved);
        mCurrentTab = moved;
        return true;
    }

    public void notifyConnectionStatus(boolean isConnected) {
        for (LightningView tab : allTabs()) {
            tab.setNetworkAvailable(isConnected);
        }
    }

    private List<LightningView> allTabs() {
        // A fresh combined copy, normal tabs first, so the loops in the callers never touch the
        // real lists.
        List<LightningView> tabs = new ArrayList<>(mTabList);
        tabs.addAll(mIncognitoTabList);
        return tabs;
    }

    public void pauseAll() {
        for (LightningView tab : allTabs()) {
            tab.onPause();
        }
    }

    public void resumeAll(Context context) {
        for (LightningView tab : allTabs()) {
            tab.onResume();
        }
    }

    private static SharedPreferences savedTabs() {
        return MyApp.getAppContext().getSharedPreferences(SAVED_TABS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the addresses of the normal tabs (incognito tabs are never kept), so they can be
     * opened again by restoreState after the app was closed.
     */
    public void saveState() {
        List<String> urls = new ArrayList<>();
        for (LightningView tab : mTabList) {
            // Tabs with no address, where getUrl gives "", are skipped so no empty lines are
            // stored.
            if (!TextUtils.isEmpty(tab.getUrl())) {
                urls.add(tab.getUrl());
            }
        }
        // apply writes in the background; nothing here waits for the write to finish.
        savedTabs().edit().putString(KEY_URLS, TextUtils.join("\n", urls)).apply();
    }

    public List<String> restoreState() {
        List<String> urls = new ArrayList<>();
        String saved = savedTabs().getString(KEY_URLS, "");
        // For example, "a\nb" gives [a, b]; empty pieces, such as those from two newlines in a
        // row, are dropped below.
        for (String url : saved.split("\n")) {
            if (!url.isEmpty()) {
                urls.add(url);
            }
        }
        return urls;
    }

    public void clearSavedState() {
        // Clears the whole preferences file, not just the address key.
        savedTabs().edit().clear().apply();
    }

    public void shutdown() {
        for (LightningView tab : allTabs()) {
            tab.onDestroy();
        }
        mTabList.clear();
        mIncognitoTabList.clear();
        mCurrentTab = null;
    }
}
