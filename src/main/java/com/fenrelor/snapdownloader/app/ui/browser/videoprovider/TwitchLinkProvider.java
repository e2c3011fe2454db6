/*
 * Looks up the downloadable renditions of a Twitch clip. getDownloadUrl turns a twitch.tv clip or
 * view address into a clips status API address, or takes an address already on that API unchanged.
 * It then fetches that address and turns each quality_options entry that has a source into an mp4
 * MediaDownloadable, with the quality taken from the entry's quality value.
 */
package com.fenrelor.snapdownloader.app.ui.browser.videoprovider;

import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;
import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitchLinkProvider extends ILinkProvider {

    public TwitchLinkProvider(OnMoviesGotListener listener) {
        super(listener);
    }

    @Override
    ArrayList<MediaDownloadable> getDownloadUrl(String url) {
        ArrayList<MediaDownloadable> result = new ArrayList<>();

        String linkQuery = "";

        if (url.contains("twitch.tv")
                && (url.contains("/clip/")
                    || url.contains("/view/"))) {
            url = url.replace("/view/", "/status/");
            String sId = HttpGetter.matchString(url, "/clip/", "/");
            if (TextUtils.isEmpty(sId)) {
                sId = HttpGetter.matchString(url, "/clip/", "");
            }
            if (!TextUtils.isEmpty(sId)) {
                linkQuery = "https://clips.twitch.tv/api/v2/clips/" + sId + "/status";
            }
        }


        if (TextUtils.isEmpty(linkQuery) && url.contains("clips.twitch.tv/api/")) {
            linkQuery = url;
        }


        if (!TextUtils.isEmpty(linkQuery)) {
            String originStr = getRemoteContent(linkQuery);
            if (!TextUtils.isEmpty(originStr)) {
                // Any JSON error, such as a missing quality_options array, is swallowed. Entries
                // read before the error stay in the result; otherwise the list comes back empty.
                try {
                    JSONArray qualityOptions = new JSONObject(originStr).getJSONArray("quality_options");
                    if (qualityOptions != null) {
                        for (int i = 0; i < qualityOptions.length(); i++) {
                            JSONObject itemQuality = qualityOptions.getJSONObject(i);
                            String link = optString(itemQuality, "source");
                            if (!TextUtils.isEmpty(link)){
                                String quality = optString(itemQuality, "quality");
                                result.add(new MediaDownloadable(link, "video/mp4", MediaDownloadable.Quality.fromHeight(quality), true));
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return result;
    }
}
