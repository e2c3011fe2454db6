/*
 * Callback that receives a URL string when a search is triggered.
 */
package com.fenrelor.snapdownloader.app.ui.browser.listener;

public interface OnSearchListener {
    void onSearch(String url);
}
