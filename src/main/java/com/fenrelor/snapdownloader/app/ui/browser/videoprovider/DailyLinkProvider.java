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
     * Walks every quality key and fetches each Dailymotion m3u8 manifest it lists. A key that is
     * not an array, or a failed fetch or parse, is logged and skipped, so the result may be empty
     * but is never null.
     */
    private ArrayList<MediaDownloadable> getFormatStreams(JSONObject jSONObject) {
        ArrayList arrayList = new ArrayList();
        Iterator keys = jSONObject.keys();
        while (keys.hasNext()) {
            try {
                JSONArray jSONArray = jSONObject.getJSONArray((String) keys.next());
                for (int i = 0; i < jSONArray.length(); i++) {
                    String string = jSONArray.getJSONObject(i).getString("url");
                    // Only manifest URLs carrying the ".m3u8?sec" marker are fetched; every other
                    // entry under a quality key is ignored.
                    if (string.contains("https://www.dailymotion.com/cdn/manifest/video") && string.contains(".m3u8?sec")) {
                        try {
                            arrayList.addAll(M3u8Parser.parseMediaList(HttpGetter.getContentFromURL(string)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Returns "" for any link outside dailymotion.com. Each later end marker is tried only when
     * the previous one matched nothing, and slashes in the match become underscores.
     */
    public static String getId(String str) {
        if (!str.contains("dailymotion.com")) {
            return "";
        }
        String matchString = HttpGetter.matchString(str, "video/", "?");
        if (TextUtils.isEmpty(matchString)) {
            matchString = HttpGetter.matchString(str, "/video/", "_mp4");
        }
        if (TextUtils.isEmpty(matchString)) {
            matchString = HttpGetter.matchString(str, "/video/", "/");
        }
        if (TextUtils.isEmpty(matchString)) {
            matchString = HttpGetter.matchString(str, "/video/", "");
        }
        return matchString.replaceAll("/", "_");
    }

    @Override
    ArrayList<MediaDownloadable> getDownloadUrl(String str) {
        ArrayList<MediaDownloadable> arrayList = new ArrayList<>();
        String contentFromURL = HttpGetter.getContentFromURL(str);
        try {
            JSONObject json = HttpGetter.toJson(contentFromURL);
            ArrayList<MediaDownloadable> formatStreams = getFormatStreams(json.getJSONObject("qualities"));
            // The streams are kept from here on, so a missing "title" or "duration" below still
            // returns them. Title and duration then keep their earlier values.
            arrayList = formatStreams;
            if (formatStreams != null && formatStreams.size() > 0) {
                // Highest quality first
                Collections.sort(formatStreams, new Comparator<MediaDownloadable>() {
                    @Override
                    public int compare(MediaDownloadable mediaDownloadable, MediaDownloadable mediaDownloadable2) {
                        return Integer.valueOf(mediaDownloadable2.quality.getComparableInt()).compareTo(Integer.valueOf(mediaDownloadable.quality.getComparableInt()));
                    }
                });
            }
            // These fields are read by ParserTask when it reports the result, so they must be set
            // before doInBackground returns.
            title = json.getString("title");
            duration = json.getInt("duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
