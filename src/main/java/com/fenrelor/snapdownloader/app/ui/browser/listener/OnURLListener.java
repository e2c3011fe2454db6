/*
 * Callback with the same onSearch(String url) shape as OnSearchListener.
 */
package com.fenrelor.snapdownloader.app.ui.browser.listener;

public interface OnURLListener {
    void onSearch(String url);
}
