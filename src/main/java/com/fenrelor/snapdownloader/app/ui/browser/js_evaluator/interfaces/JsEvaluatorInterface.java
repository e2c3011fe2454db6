/*
 * Contract for running JavaScript in a WebView, either as a fire-and-forget script or as a call
 * whose string result comes back through a JsCallback.
 */
package com.fenrelor.snapdownloader.app.ui.browser.js_evaluator.interfaces;

import android.webkit.WebView;

public interface JsEvaluatorInterface {
    WebView getWebView();

    /**
     * Supplies both the invocation text and the function name, with varargs parameters.
     */
    void callFunction(
            String jsFunctionInvocation,
            JsCallback callback,
            String jsFunctionName,
            Object... jsFunctionParameters
    );

    void evaluate(String jsScript);

    void evaluate(String jsClazzBody, JsCallback callback);

    void destroy();
}
