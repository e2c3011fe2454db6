/*
 * Builds one WebView per tab and, in the constructor, sets up its settings, a page client, a
 * chrome client and a download listener, then loads the first address if one is given. Most
 * callbacks check isShown, which asks the controller's tab model whether this tab is current.
 * Because of that check, background tabs stay quiet except for tab list refreshes, titles,
 * history, and window, file chooser and full-screen requests. onDestroy must be the last call made
 * on a tab, because it destroys the WebView.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrelor.snapdownloader.app.ui.browser.controller.UIController;
import com.fenrelor.snapdownloader.app.ui.browser.download.downloader.LightningDownloadListener;
import com.fenrelor.snapdownloader.app.ui.browser.observerble.ObservableWebView;
import com.fenrelor.snapdownloader.app.ui.browser.utils.AdBlock;

import java.io.ByteArrayInputStream;

/**
 * One browser tab: a WebView whose clients report the page's start and finish, its resources,
 * URL, title, progress, history and new/close window requests to the UIController (the
 * activity). Page reports that drive the screen (URL, progress, page start/finish, resources) are
 * sent only while this tab is the current one.
 */
public class LightningView {

    /**
     * The hosting activity, seen through its controller interface; every report from this tab goes
     * through it.
     */
    private final UIController mUIController;
    private final ObservableWebView mWebView;
    private final boolean mIsIncognito;
    private String mTitle = "";
    /**
     * Last screenshot handed in through setScreenShot; null until then.
     */
    private Bitmap mScreenShot;

    public LightningView(Activity activity, String url, boolean isIncognito) {
        // The activity must implement UIController, or this cast throws ClassCastException.
        mUIController = (UIController) activity;
        mIsIncognito = isIncognito;
        mWebView = new ObservableWebView(activity);
        mWebView.setDrawingCacheBackgroundColor(Color.WHITE);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        initializeSettings(mWebView.getSettings());
        mWebView.setWebChromeClient(new LightningChromeClient());
        mWebView.setWebViewClient(new LightningWebClient());
        mWebView.setDownloadListener(new LightningDownloadListener(activity));
        // A null, empty or blank address leaves the tab blank instead of loading it.
        if (url != null && !url.trim().isEmpty()) {
            mWebView.loadUrl(url);
        }
    }

    private void initializeSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        // These two settings together let pages open new windows; such requests then reach
        // onCreateWindow below.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        // Incognito tabs keep nothing: no cache, no DOM storage, no form data.
        settings.setDomStorageEnabled(!mIsIncognito);
        settings.setSaveFormData(!mIsIncognito);
        settings.setCacheMode(mIsIncognito ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public boolean isIncognito() {
        return mIsIncognito;
    }

    public boolean isShown() {
        // Compares by reference with the controller's current tab, so it returns false for every
        // tab while no tab is current.
        return mUIController.getTabModel().getCurrentTab() == this;
    }

    public String getUrl() {
        // WebView returns null before anything has loaded; callers get "" instead.
        String url = mWebView.getUrl();
        return url == null ? "" : url;
    }

    /**
     * Never null: "" until the page reports a title.
     */
    public String getTitle() {
        return mTitle;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goForward() {
        mWebView.goForward();
    }

    public void reload() {
        mWebView.reload();
    }

    public void stopLoading() {
        mWebView.stopLoading();
    }

    public void setScreenShot(Bitmap screenShot) {
        mScreenShot = screenShot;
    }

    public Bitmap getScreenShot() {
        return mScreenShot;
    }

    public void setNetworkAvailable(boolean available) {
        mWebView.setNetworkAvailable(available);
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onDestroy() {
        // Steps run in order: stop, detach from any parent layout, then destroy. After this the
        // tab must not be used again.
        mWebView.stopLoading();
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
    }

    private void updateNavigationButtons(WebView view) {
        // Both buttons follow the WebView's own history, not a list kept by this class.
        mUIController.setBackButtonEnabled(view.canGoBack());
        mUIController.setForwardButtonEnabled(view.canGoForward());
    }

    private static WebResourceResponse emptyResponse() {
        // An empty text body, so a blocked request ends at once with nothing to render.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }

    private class LightningWebClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Requests to hosts on the ad list get an empty answer when ad blocking is on.
            if (AdBlock.getInstance().isAd(url)) {
                return emptyResponse();
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The request-based overload is routed to the string-based one, so one ad check covers
            // both.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isShown()) {
                // The controller is only told about the link when this tab is current; either way
                // the return below lets the WebView follow it.
                mUIController.shouldOverrideLoading(view, url);
            }
            // The WebView loads the link itself.
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (isShown()) {
                mUIController.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isShown()) {
                mUIController.updateUrl(url, false);
                mUIController.showActionBar();
                mUIController.onPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isShown()) {
                // The WebView's own URL is preferred, for example after a redirect; the callback's
                // url is used only when the WebView reports none.
                mUIController.updateUrl(view.getUrl() == null ? url : view.getUrl(), true);
                updateNavigationButtons(view);
                mUIController.onPageFinished(view, url);
            }
            // Sent for every tab, current or not, so the tab list can refresh this tab's entry.
            mUIController.tabChanged(LightningView.this);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (isShown()) {
                mUIController.onPageCommitVisible(url);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (isShown()) {
                // Runs on each history change, so back and forward stay correct for in-page
                // navigations as well.
                updateNavigationButtons(view);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (isShown()) {
                mUIController.onPageError();
            }
        }
    }

    private class LightningChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (isShown()) {
                mUIController.updateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null title becomes "", which keeps getTitle from ever returning null.
            mTitle = title == null ? "" : title;
            mUIController.tabChanged(LightningView.this);
            // An incognito tab never records history, whichever tab is current when its title comes.
            if (view.getUrl() != null && !mIsIncognito) {
                mUIController.updateHistory(mTitle, view.getUrl());
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (isShown()) {
                mUIController.changeToolbarBackground(icon, null);
            }
            // Like the title, a new icon refreshes the tab list entry whether or not this tab is
            // current.
            mUIController.tabChanged(LightningView.this);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Returning true tells the WebView that the controller takes over resultMsg and
            // supplies the new window.
            mUIController.onCreateWindow(resultMsg);
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // The page asked to close its own window; what happens to this tab is up to the
            // controller.
            mUIController.onCloseWindow(LightningView.this);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true hands filePathCallback to the controller, which must call it, even
            // with null, before the page can open another chooser.
            mUIController.showFileChooser(filePathCallback);
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mUIController.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The page's requested orientation is passed on as an extra argument.
            mUIController.onShowCustomView(view, callback, requestedOrientation);
        }

        @Override
        public void onHideCustomView() {
            mUIController.onHideCustomView();
        }
    }
}
