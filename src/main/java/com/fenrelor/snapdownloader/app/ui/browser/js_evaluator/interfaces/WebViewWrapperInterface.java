/*
 * Wraps a WebView so that scripts can be loaded into it and the view destroyed.
 */
package com.fenrelor.snapdownloader.app.ui.browser.js_evaluator.interfaces;

import android.webkit.WebView;

public interface WebViewWrapperInterface {

    WebView getWebView();

    void loadJavaScript(String jsScript);

    void destroy();
}
