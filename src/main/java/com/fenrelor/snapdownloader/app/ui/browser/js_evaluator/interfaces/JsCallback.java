/*
 * Receives either a successful JavaScript result string or an error message.
 */
package com.fenrelor.snapdownloader.app.ui.browser.js_evaluator.interfaces;

public interface JsCallback {

    void onResult(String result);

    void onError(String errorMessage);
}
