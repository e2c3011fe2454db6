/*
 * Runs on its own thread to probe a download URL with an HTTP request and read its Content-Type
 * and Content-Disposition headers. When a type comes back, it uses them to set the DownloadManager
 * request's mime type, file name and destination. run() first connects and parses the headers.
 * Next it replaces the caller's filename and path with ones derived from the response, but only
 * when a type was read. Last it saves a DownloadData row and passes its id and tag to
 * DownloadService, so failures there appear as snackbars posted to the main thread.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.downloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.concurrent.Schedulers;
import com.fenrelor.snapdownloader.app.table.DownloadData;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.browser.service.DownloadService;
import com.fenrelor.snapdownloader.app.ui.browser.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class FetchUrlMimeType extends Thread {
    private static final String TAG = "FetchUrlMimeType";


    private final String mUri;
    private final String mCookies;
    private final String mUserAgent;
    private final Activity mContext;
    private long myReference;
    private final DownloadManager.Request mRequest;
    private DownloadManager manager;

    public FetchUrlMimeType(Activity context, DownloadManager.Request request, String uri, String cookies
            , String userAgent, String filename, String path, PreferenceManager preference) {
        mContext = context;
        mRequest = request;
        mUri = uri;
        mCookies = cookies;
        mUserAgent = userAgent;
        mFilename = filename;
        mPath = path;
        mPreference = preference;
    }

    /**
     * Not final because run() overwrites the name and path passed in whenever the probe yields a
     * mime type.
     */
    private String mFilename;
    private String mPath;
    private PreferenceManager mPreference;

    @Override
    public void run() {
        HttpURLConnection connection = null;
        String mimeType = null;
        String contentDisposition = null;
        try {
            // A malformed URI or a failed connection is caught below and leaves both header values
            // null.
            URL url = new URL(mUri);
            connection = (HttpURLConnection) url.openConnection();
            if (mCookies != null && !mCookies.isEmpty()) {
                connection.addRequestProperty("Cookie", mCookies);
                connection.setRequestProperty("User-Agent", mUserAgent);
            }
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mimeType = connection.getHeaderField("Content-Type");
                if (mimeType != null) {
                    // Keeps only the bare type, so "text/html; charset=utf-8" becomes "text/html".
                    int semicolonIndex = mimeType.indexOf(';');
                    if (semicolonIndex != -1) {
                        mimeType = mimeType.substring(0, semicolonIndex);
                    }
                }
                String value = connection.getHeaderField("Content-Disposition");
                if (value != null) {
                    contentDisposition = value;
                }
            }
        } catch (IllegalArgumentException | IOException ignored) {

        }
        finally {
            if (connection != null) connection.disconnect();
        }

        // A failed or non-200 probe leaves mimeType null. mFilename and mPath then keep the values
        // passed in, and the download is still saved and started.
        String filename = "";

        if (mimeType != null) {
            // These two types say nothing about the content, so the type registered for the URL's
            // guessed extension is used instead. For example, "mp4" maps to "video/mp4". If
            // nothing is registered, the request keeps its type.
            if (mimeType.equalsIgnoreCase("text/plain")
                    || mimeType.equalsIgnoreCase("application/octet-stream")) {
                String newMimeType =
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(
                                        DownloadHandler.guessFileExtension(mUri));
                if (newMimeType != null) {
                    mRequest.setMimeType(newMimeType);
                }
            }

            // Prefers a file name from Content-Disposition, otherwise takes the URL's last
            // segment. A URL ending "/files/report" with type "application/pdf" gives
            // "report.pdf".
            filename = URLUtil.guessFileName(mUri, contentDisposition, mimeType);
            // The public directory of that name under external storage, given as a file uri: from
            // Android 10 on, setDestinationInExternalPublicDir refuses a non-standard directory.
            mRequest.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    mPreference.getDownloadDirectory() + File.separator + filename)));

            mFilename = filename;
            // Relative to the external storage root. A directory "Download" and a file "a.mp4"
            // give "Download/a.mp4", the same path used for the destination.
            mPath = mPreference.getDownloadDirectory() + File.separator + filename;

        }

        manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            // The row is saved before its id is read, narrowed to int and passed with its tag to
            // the service.
            final DownloadData downloadData = new DownloadData(mFilename, mPath, mUri);
            downloadData.save();
            DownloadService.intentDownload(mContext, (int) downloadData.getId().longValue()
                    , downloadData.getTag(), downloadData);
        } catch (IllegalArgumentException exception) {
            // Snackbars touch views, so they are posted to the main thread rather than shown from
            // this worker thread.
            Schedulers.main().execute(new Runnable() {
                @Override
                public void run() {
                    Utils.showSnackbar(mContext, R.string.cannot_download);
                }
            });
        } catch (SecurityException exception) {
            Schedulers.main().execute(new Runnable() {
                @Override
                public void run() {
                    Utils.showSnackbar(mContext, R.string.problem_location_download);
                }
            });
        }

    }
}
