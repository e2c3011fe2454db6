/*
 * Callback interface through which the tabs and the tab switcher drive the browser screen. It
 * covers the toolbar look, url and progress, history, file choosers, full-screen custom views,
 * window creation and closing, tab actions and page-load events.
 */
package com.fenrelor.snapdownloader.app.ui.browser.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenrelor.snapdownloader.app.ui.browser.database.HistoryItem;
import com.fenrelor.snapdownloader.app.ui.browser.view.LightningView;
import com.fenrelor.snapdownloader.app.ui.browser.view.TabsManager;

/**
 * What the tabs (LightningView) and the tab switcher report to the browser screen. Positions are
 * indices within the list of the given mode (normal or incognito).
 */
public interface UIController {

    int getUiColor();

    boolean getUseDarkTheme();

    TabsManager getTabModel();

    void changeToolbarBackground(Bitmap favicon, Drawable drawable);

    void updateUrl(String url, boolean shortUrl);

    void updateProgress(int progress);

    void updateHistory(String title, String url);

    void onPageError();

    /**
     * Takes a single-Uri callback, while showFileChooser takes an array callback like
     * WebChromeClient.onShowFileChooser.
     */
    void openFileChooser(ValueCallback<Uri> uploadMsg);

    void showFileChooser(ValueCallback<Uri[]> filePathCallback);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * Same as the two-argument form, plus the orientation the page asked for while the custom view
     * is shown.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation);

    void onHideCustomView();

    /**
     * As in WebChromeClient.onCreateWindow, resultMsg is the message the new window's WebView is
     * handed back through.
     */
    void onCreateWindow(Message resultMsg);

    void onCloseWindow(LightningView view);

    void hideActionBar();

    void showActionBar();

    void onShowHomeView();

    void onHideHomeView();

    void showCloseDialog(int position);

    void newTabButtonClicked(boolean isIncognito);

    void newTabButtonLongClicked();

    /**
     * The flag says which list, normal or incognito, position indexes.
     */
    void tabCloseClicked(int position, boolean isIncognito);

    void tabClicked(int position, boolean isIncognito);

    void closeAllTabs(boolean isIncognito);

    void closeEmptyTab();

    void bookmarkButtonClicked();

    void bookmarkItemClicked(HistoryItem item);

    void onBackButtonPressed();

    void onForwardButtonPressed();

    void onHomeButtonPressed();

    void tabChanged(LightningView tab);

    void setBackButtonEnabled(boolean enabled);

    void setForwardButtonEnabled(boolean enabled);

    /**
     * Unlike WebViewClient.shouldOverrideUrlLoading, this returns nothing, so an implementation
     * can observe the navigation but not cancel it.
     */
    void shouldOverrideLoading(WebView view, String url);

    void onLoadResource(WebView view, String url);

    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    /**
     * Receives only the url, not the WebView.
     */
    void onPageCommitVisible(String url);
}
