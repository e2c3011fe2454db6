/*
 * Turns a video page's metadata JSON into downloadable streams. getDownloadUrl fetches the URL and
 * passes its "qualities" object to getFormatStreams, which downloads each matching HLS manifest
 * and parses it into media entries. getDownloadUrl then sorts them highest quality first and
 * stores the title and duration in the fields inherited from ILinkProvider. getId derives an id
 * from a page URL and does not depend on the rest.
 */
package com.fenrelor.snapdownloader.app.ui.browser.videoprovider;

import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.utils.M3u8Parser;
import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;
import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyLinkProvider extends ILinkProvider {
    public DailyLinkProvider(OnMoviesGotListener onMoviesGotListener) {
        super(onMoviesGotListener);
    }

    /**
     * Walks every quality key, each holding an array of objects with a "url". Only manifest URLs
     * with the CDN prefix and a ".m3u8?sec" query are fetched. A failed fetch or parse skips just
     * that URL, while a JSONException skips the rest of that key's array.
     */
    private ArrayList<MediaDownloadable> getFormatStreams(JSONObject qualities) {
        ArrayList<MediaDownloadable> streams = new ArrayList<>();
        Iterator<String> keys = qualities.keys();
        while (keys.hasNext()) {
            try {
                JSONArray entries = qualities.getJSONArray(keys.next());
                for (int i = 0; i < entries.length(); i++) {
                    String url = entries.getJSONObject(i).getString("url");
                    if (url.contains("https://www.dailymotion.com/cdn/manifest/video") && url.contains(".m3u8?sec")) {
                        try {
                            streams.addAll(M3u8Parser.parseMediaList(HttpGetter.getContentFromURL(url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return streams;
    }

    /**
     * Returns "" for URLs off the site. Otherwise it tries the text after "video/" against the end
     * markers "?", then "_mp4", then "/", then "", and keeps the first non-empty match. Slashes in
     * the result become underscores.
     */
    public static String getId(String url) {
        if (!url.contains("dailymotion.com")) {
            return "";
        }
        String matchString = HttpGetter.matchString(url, "video/", "?");
        if (TextUtils.isEmpty(matchString)) {
            matchString = HttpGetter.matchString(url, "/video/", "_mp4");
        }
        if (TextUtils.isEmpty(matchString)) {
            matchString = HttpGetter.matchString(url, "/video/", "/");
        }
        if (TextUtils.isEmpty(matchString)) {
            matchString = HttpGetter.matchString(url, "/video/", "");
        }
        return matchString.replaceAll("/", "_");
    }

    @Override
    ArrayList<MediaDownloadable> getDownloadUrl(String url) {
        ArrayList<MediaDownloadable> result = new ArrayList<>();
        String contentFromURL = HttpGetter.getContentFromURL(url);
        try {
            // An exception before result is assigned returns an empty list. One thrown by the
            // title or duration lookup still returns the sorted streams, and both fields keep
            // their earlier values.
            JSONObject json = HttpGetter.toJson(contentFromURL);
            ArrayList<MediaDownloadable> formatStreams = getFormatStreams(json.getJSONObject("qualities"));
            result = formatStreams;
            if (formatStreams != null && formatStreams.size() > 0) {
                // Highest quality first
                Collections.sort(formatStreams, new Comparator<MediaDownloadable>() {
                    @Override
                    public int compare(MediaDownloadable first, MediaDownloadable second) {
                        // Comparing second against first gives descending order: if first yields
                        // 720 and second 1080, the result is positive, so second sorts ahead.
                        return Integer.valueOf(second.quality.getComparableInt()).compareTo(Integer.valueOf(first.quality.getComparableInt()));
                    }
                });
            }
            title = json.getString("title");
            duration = json.getInt("duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
