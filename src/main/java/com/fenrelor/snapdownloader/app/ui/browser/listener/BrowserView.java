/*
 * Interface the presenter calls to change the screen. It covers attaching or removing the tab
 * view, url and progress, tab counts, navigation buttons, dialogs and tab-list notifications.
 * Positions in the notify methods come with an incognito flag naming the list they index.
 */
package com.fenrelor.snapdownloader.app.ui.browser.listener;

import android.content.DialogInterface;
import android.view.View;

/**
 * What the BrowserPresenter tells the browser screen.
 */
public interface BrowserView {

    void setTabView(View view);

    void removeTabView();

    void updateUrl(String url, boolean shortUrl);

    void updateProgress(int progress);

    void updateTabNumber(int number, int incognitoNumber);

    void closeBrowser();

    void closeActivity();

    void showBlockedLocalFileDialog(DialogInterface.OnClickListener listener);

    void showSnackbar(int resource);

    void setForwardButtonEnabled(boolean enabled);

    void setBackButtonEnabled(boolean enabled);

    void notifyTabViewRemoved(int position, boolean isIncognito);

    void notifyTabViewAdded();

    void notifyTabViewChanged(int position, boolean isIncognito);

    void notifyTabViewInitialized();
}
