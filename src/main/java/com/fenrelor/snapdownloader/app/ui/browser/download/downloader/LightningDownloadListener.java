package com.fenrelor.snapdownloader.app.ui.browser.download.downloader;

import android.Manifest;
import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.permissions.request.PermissionCallback;
import com.permissions.request.PermissionRequester;
import com.fenrelor.snapdownloader.app.ui.browser.dialog.LightningDialogBuilder;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;

/**
 * A class that implements the DownloadListener interface that Android calls when a user want
 * to download a file. It receives a little bit of information about the file and notifies the user
 * to allow them the option of downloading.
 */
public class LightningDownloadListener implements DownloadListener {

    private final Activity mActivity;

    public LightningDownloadListener(Activity activity) {
        mActivity = activity;
    }

    /**
     * The callback used to indicate the user wants to download a file.
     */
    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                final String mimetype, long contentLength) {
        // Both storage permissions must be granted before the download dialog is shown. The
        // callback may run after this method returns.
        PermissionRequester.getInstance().requestPermissions(mActivity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Prefers a name from Content-Disposition, then from the URL, with the
                        // extension taken from the MIME type. contentLength is not passed on.
                        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        LightningDialogBuilder.showDownloadDialog(mActivity, url, filename, PreferenceManager.getInstance(),
                                userAgent);
                    }

                    // On denial the download is dropped with no message to the user.
                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }
}
