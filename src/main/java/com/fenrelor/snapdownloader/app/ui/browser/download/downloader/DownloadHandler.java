/*
 * Turns a WebView download offer into a DownloadManager.Request, the url's cookies and a target
 * path, then passes all of them to FetchUrlMimeType and starts it.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.downloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.browser.utils.Utils;

import java.io.File;

/**
 * Starts a download the WebView offered: the file goes to the download directory under the given
 * name, and FetchUrlMimeType probes its type, saves the DownloadData record and hands it to
 * DownloadService.
 */
public class DownloadHandler {

    public static void onDownloadStart(Activity activity, PreferenceManager preference, String url,
                                       String userAgent, String filename) {
        // Cookies are read here, on the caller's thread, and handed on; getCookie returns null
        // when the url has none.
        String cookies = CookieManager.getInstance().getCookie(url);
        DownloadManager.Request request;
        try {
            // DownloadManager.Request rejects any uri whose scheme is not http or https with
            // IllegalArgumentException.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            // Only http and https links can be downloaded (not blob: or data: ones).
            Utils.showSnackbar(activity, R.string.cannot_download);
            return;
        }
        // Example: directory /sdcard/Download and name clip.mp4 give /sdcard/Download/clip.mp4;
        // the name is joined as given.
        String path = preference.getDownloadDirectory() + File.separator + filename;
        new FetchUrlMimeType(activity, request, url, cookies, userAgent, filename, path, preference).start();
    }

    /**
     * The extension of the URL's last path segment ("a/b.mp4?x=1" gives "mp4"), or "" if none.
     */
    static String guessFileExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }
}
