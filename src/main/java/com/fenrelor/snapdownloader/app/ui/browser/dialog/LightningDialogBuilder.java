/*
 * Shows a confirm dialog that delays the download start until the positive button is pressed.
 * Cancel, back or a touch outside only closes the dialog.
 */
package com.fenrelor.snapdownloader.app.ui.browser.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ui.browser.download.downloader.DownloadHandler;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;

/**
 * Dialogs the browser's tabs open.
 */
public class LightningDialogBuilder {

    /**
     * Asks whether to download the file the page offered; on yes DownloadHandler starts it under
     * the given name.
     */
    public static void showDownloadDialog(final Activity activity, final String url, final String name,
                                          final PreferenceManager preferenceManager, final String userAgent) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_download)
                .setMessage(name)
                .setCancelable(true)
                .setPositiveButton(R.string.action_download, (d, which) ->
                        DownloadHandler.onDownloadStart(activity, preferenceManager, url, userAgent, name))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Sizing follows show(), so the dialog is already created when its window layout is set.
        BrowserDialog.setDialogSize(activity, dialog);
    }
}
