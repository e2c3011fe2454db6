/*
 * Formatting helpers for the UI: dp to pixels, byte counts in 1024-based units, mm:ss or hh:mm:ss
 * durations, and a short site name taken from a URL's host.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.fenrelor.snapdownloader.app.MyApp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.NavigableMap;
import java.util.TreeMap;

public final class FormatUtils {

    private static final NavigableMap<Long, String> magnitudeSuffixes = new TreeMap<>();

    static {
        magnitudeSuffixes.put(1000L, "k");
        magnitudeSuffixes.put(1000000L, "M");
        magnitudeSuffixes.put(1000000000L, "B");
        magnitudeSuffixes.put(1000000000000L, "T");
        magnitudeSuffixes.put(1000000000000000L, "P");
        magnitudeSuffixes.put(1000000000000000000L, "E");
    }

    public static int dpToPx(int dp) {
        Resources r = MyApp.getAppContext().getResources();
        float density = r.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5);
    }
    /**
     * Divides by 1024 until the value drops below 1024 or the units run out. For example, 1536
     * gives "1.5 KB" and 500 gives "500.0 bytes". String.format uses the default locale, so the
     * decimal mark may differ.
     */
    public static String formatBytes(double bytes) {
        String[] strFormat = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        int size = strFormat.length;
        int i = 0;
        while (i < size) {
            if (bytes < 1024.0d) {
                break;
            }
            i++;
            bytes /= 1024.0d;
        }
        return String.format("%.1f", bytes) + " " + strFormat[i];
    }

    public static String getSiteName(String url) {
        String host = getHost(url);

        if (host.startsWith("http://")) {
            host = host.substring(7);
        }

        if (host.startsWith("https://")) {
            host = host.substring(8);
        }

        String[] strings = host.split("\\.");

        String res = strings[0];

        if (strings.length > 2) {
            for (String str : strings)
                if (res.length() < str.length())
                    res = str;

        }

        return res;
    }

    /**
     * A duration of 3725 s gives 1 h, 2 min, 5 s, shown as "01:02:05". A duration of 125 s has
     * zero hours, so the short form "02:05" is used.
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(int duration) {
        int hours = duration / 3600;
        int minutes = duration % 3600 / 60;
        int seconds = duration % 60;

        return hours == 0 ? String.format("%02d:%02d", minutes, seconds) : String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * An unparsable URL yields "unknown", which getSiteName then returns unchanged as a single
     * part.
     */
    private static String getHost(String urlStr) {
        try {

            String host = new URL(urlStr).getHost();
            String[] strings = host.split(".");

            return strings.length < 2 ? host : strings[strings.length -1];

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "unknown";
        }
    }
}
