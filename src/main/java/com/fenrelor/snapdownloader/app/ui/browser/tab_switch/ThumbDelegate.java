/*
 * Callbacks for a thumbnail cache: page selection, dropping one position, clearing everything.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

public interface ThumbDelegate {

    public void onPageSelected(int pos);
    public void removeCache(int pos);
    public void clearCache();
}
