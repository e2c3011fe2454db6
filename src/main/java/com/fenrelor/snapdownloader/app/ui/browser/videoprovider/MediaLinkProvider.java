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
    ArrayList<MediaDownloadable> getDownloadUrl(String str) {
        String headerField;
        MediaDownloadable mediaDownloadable;
        ArrayList<MediaDownloadable> arrayList = new ArrayList<>();
        URLConnection connection = null;
        try {
            connection = new URL(str).openConnection();
            headerField = connection.getHeaderField("Content-Type");
            if (!str.matches("(?i).*youtube.*") && !str.contains("dailymotion.com/sec(") && !str.contains("doubleclick") && !str.contains("www.google") && (headerField.matches("video.*") || headerField.matches("audio.*")) && str != null && !TextUtils.isEmpty(str) && !str.matches("(?i).*youtube.*")) {
                // Facebook CDN links are cut before "&bytestart=", which drops that parameter and
                // everything after it.
                String substring = (str.contains("fbcdn.net") && str.contains("&bytestart=")) ? str.substring(0, str.indexOf("&bytestart=")) : str;
                boolean matches = headerField.matches("video.*");
                mediaDownloadable = new MediaDownloadable(substring, -1, headerField, matches);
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
