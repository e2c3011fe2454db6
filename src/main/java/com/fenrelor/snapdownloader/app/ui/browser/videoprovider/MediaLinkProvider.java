/*
 * Treats a URL as a direct media file when its Content-Type header starts with "video" or "audio",
 * and returns at most one entry for it. Several hosts are excluded by their URL text, and only the
 * headers are consulted.
 */
package com.fenrelor.snapdownloader.app.ui.browser.videoprovider;

import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MediaLinkProvider extends ILinkProvider {

    public MediaLinkProvider(OnMoviesGotListener onMoviesGotListener) {
        super(onMoviesGotListener);
    }

    @Override
    ArrayList<MediaDownloadable> getDownloadUrl(String url) {
        String contentType;
        MediaDownloadable mediaDownloadable;
        // Stays empty for rejected URLs and on any error, so the caller gets no media rather than
        // an exception.
        ArrayList<MediaDownloadable> arrayList = new ArrayList<>();
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
            // getHeaderField connects implicitly. A URL that passes the host checks but has no
            // Content-Type gets null here, and the matches call then throws into the catch, which
            // returns the empty list.
            contentType = connection.getHeaderField("Content-Type");
            if (!url.matches("(?i).*youtube.*") && !url.contains("dailymotion.com/sec(") && !url.contains("doubleclick") && !url.contains("www.google") && (contentType.matches("video.*") || contentType.matches("audio.*")) && url != null && !TextUtils.isEmpty(url) && !url.matches("(?i).*youtube.*")) {
                // Drops byte-range parameters from links on the listed CDN host:
                // "...?x=1&bytestart=0&byteend=99" becomes "...?x=1".
                String link = (url.contains("fbcdn.net") && url.contains("&bytestart=")) ? url.substring(0, url.indexOf("&bytestart=")) : url;
                // True for video types and false for audio ones, since only those two reach here.
                boolean isVideo = contentType.matches("video.*");
                mediaDownloadable = new MediaDownloadable(link, -1, contentType, isVideo);
            } else {
                return arrayList;
            }
            arrayList.add(mediaDownloadable);
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        } finally {
            // Only the headers are read; the connection and its body are let go.
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }
}
