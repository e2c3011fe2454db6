/*
 * Formats ETA and speed as fixed English strings using Locale.US, so digits and decimal points do
 * not change with the device locale. getMimeType hands the uri's string form to HttpGetter.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.utils;

import android.content.Context;
import android.net.Uri;

import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;

import java.util.Locale;

/**
 * Texts and types for the rows of running downloads.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The MIME type of a file uri, from its extension, as HttpGetter finds it for a url.
     */
    public static String getMimeType(Context context, Uri uri) {
        return HttpGetter.getMimeType(uri.toString());
    }

    /**
     * Time left as "1h 2m 3s left", "2m 3s left" or "3s left"; empty when unknown (negative).
     */
    public static String getETAString(Context context, long etaInMilliSeconds) {
        if (etaInMilliSeconds < 0) {
            return "";
        }
        // Integer division drops milliseconds: 3723999 ms gives 3723 s, which is 1h 2m 3s.
        long seconds = etaInMilliSeconds / 1000;
        long hours = seconds / 3600;
        seconds -= hours * 3600;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        if (hours > 0) {
            return String.format(Locale.US, "%dh %dm %ds left", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format(Locale.US, "%dm %ds left", minutes, seconds);
        } else {
            // Anything under a minute shows only seconds, so 500 ms reads "0s left".
            return String.format(Locale.US, "%ds left", seconds);
        }
    }

    /**
     * Speed as "512 b/s", "1.50 kb/s" or "2.00 mb/s"; empty when unknown (negative).
     */
    public static String getDownloadSpeedString(Context context, long downloadedBytesPerSecond) {
        if (downloadedBytesPerSecond < 0) {
            return "";
        }
        // Units are decimal (1000, not 1024): 1500 B/s gives 1.50 kb/s and 2000000 gives 2.00
        // mb/s.
        double kb = downloadedBytesPerSecond / 1000.0;
        double mb = kb / 1000.0;
        if (mb >= 1) {
            return String.format(Locale.US, "%.2f mb/s", mb);
        } else if (kb >= 1) {
            return String.format(Locale.US, "%.2f kb/s", kb);
        } else {
            // Zero reads as "0 b/s", not empty; only negative values mean unknown.
            return String.format(Locale.US, "%d b/s", downloadedBytesPerSecond);
        }
    }
}
