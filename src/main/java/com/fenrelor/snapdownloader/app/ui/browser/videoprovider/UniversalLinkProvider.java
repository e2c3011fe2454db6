/*
 * Chooses a link provider for a url and starts it. It returns true once a provider has been given
 * the url, and false when the url is empty, a YouTube link, or matches none of the cases.
 * ModuleLinkProvider gets the first try; if it declines, any url that checkAvailableDownload does
 * not label special goes to MediaLinkProvider. Only special urls reach the site checks for Twitch,
 * Vimeo, TikTok and Dailymotion. Each of these rewrites the url into the form its provider expects
 * and fills in a default title from an id or the current time.
 */
package com.fenrelor.snapdownloader.app.ui.browser.videoprovider;

import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UniversalLinkProvider {

    public static boolean parse(String url, String title, String domain, ILinkProvider.OnMoviesGotListener listener) {
        if (!TextUtils.isEmpty(url) && !HttpGetter.isYoutubeUrl(url)) {

            // Seconds since the epoch, used in default names such as Video 12345.
            long timeStamp = System.currentTimeMillis() / 1000;
            // videoName is passed only to the first two providers. The site branches below build
            // their own default title from the original title.
            String videoName = TextUtils.isEmpty(title) ? "Video " + timeStamp : title;
            if (new ModuleLinkProvider(listener).parse(url, videoName, domain)) {
                return true;
            } else if (!HttpGetter.checkAvailableDownload(url).equals("special")) {
                new MediaLinkProvider(listener).parse(url, videoName, domain);
                return true;
            } else if (url.contains("twitch.tv")
                    && (url.contains("/clip/")
                        || url.contains("/view/"))) {
                // This is the same /view/ to /status/ rewrite that TwitchLinkProvider does before
                // it looks for /clip/.
                url = url.replace("/view/", "/status/");
                if (TextUtils.isEmpty(title)) {
                    title = "Twitch " + timeStamp;
                }
                new TwitchLinkProvider(listener).parse(url, title, domain);
                return true;

            } else if (url.contains("vimeo")) {
                if (url.contains("https://player.vimeo.com/video/")) {
                    if (TextUtils.isEmpty(title)) {
                        long id = VimeoLinkProvider.getIdBeforeLastSlash(url);
                        // getIdBeforeLastSlash returns 0 when no id can be parsed; the timestamp
                        // is used instead.
                        if (id <= 0) id = timeStamp;
                        title = "Vimeo " + id;
                    }
                    new VimeoLinkProvider(listener).parse(url, title, domain);
                    return true;
                } else if (url.contains("vimeo") && url.endsWith(".mp4")) {
                    long id = VimeoLinkProvider.getIdBeforeLastSlash(url);
                    if (id > 0) {
                        if (TextUtils.isEmpty(title)) {
                            title = "Vimeo " + id;
                        }
                        new VimeoLinkProvider(listener).parse("https://player.vimeo.com/video/" + id, title, domain);
                        return true;
                    }
                } else if (url.startsWith("https://vimeo.com/")) {
                    long id = VimeoLinkProvider.getIdFromPageUrl(url);
                    if (id > 0) {
                        if (TextUtils.isEmpty(title)) {
                            title = "Vimeo " + id;
                        }
                        new VimeoLinkProvider(listener).parse("https://player.vimeo.com/video/" + id, title, domain);
                        return true;
                    }
                }

            } else if (url.contains("https://m.tiktok.com/")) {
                // TikTok links are rebuilt as the mobile /v/<id>.html page. Urls without an
                // all-digit path segment are not handled.
                String id = TiktokLinkProvider.getId(url);
                if (!TextUtils.isEmpty(id)) {
                    title = TextUtils.isEmpty(title) ? "TikTok " + id : title;
                    new TiktokLinkProvider(listener).parse("https://m.tiktok.com/v/" + id + ".html", title, domain);
                    return true;
                }
            } else if (url.contains("dailymotion.com")) {
                // Player urls are passed on unchanged, with the timestamp standing in for a
                // missing id in the title.
                if (url.contains("https://www.dailymotion.com/player") && url.contains("video/")) {
                    String id = DailyLinkProvider.getId(url);
                    if (TextUtils.isEmpty(title)) {
                        title = "Dailymotion " + (TextUtils.isEmpty(id) ? timeStamp : id);
                    }
                    new DailyLinkProvider(listener).parse(url, title, domain);
                    return true;
                } else if (url.contains("dailymotion.com") && url.contains("video/")) {
                    String id = DailyLinkProvider.getId(url);
                    if (!TextUtils.isEmpty(id)) {
                        if (TextUtils.isEmpty(title)) {
                            title = "Dailymotion " + (TextUtils.isEmpty(id)?timeStamp:id);
                        }
                        // Other video pages are converted to the player metadata address. Its
                        // embedder parameter carries that same address, URL-encoded.
                        String metaDataUrl = "https://www.dailymotion.com/player/metadata/video/"+id;
                        String encodeurl = "";
                        try {
                            encodeurl = URLEncoder.encode(metaDataUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // The one-argument encode uses the platform default charset. It only
                            // runs if UTF-8 is reported as unsupported.
                            encodeurl = URLEncoder.encode(metaDataUrl);
                        }
                        metaDataUrl = metaDataUrl +"?embedder="+encodeurl+"&referer=&onsite=1&app=com.dailymotion.neon&locale=en-US&client_type=webapp&section_type=player&component_style=_";
                        new DailyLinkProvider(listener).parse(metaDataUrl, title, domain);
                        return true;
                    }
                }
            }
        }
        return false;

    }
}
