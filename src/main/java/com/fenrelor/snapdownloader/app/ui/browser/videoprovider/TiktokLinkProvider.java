/*
 * Finds TikTok video addresses in two ways. getDownloadUrl fetches a page and reads the src of its
 * video tag. parse instead loads the page in a hidden WebView and checks every resource it
 * requests. When a page finishes loading, injected script passes each video element's src back
 * through downloadVideo, which loads it in the same WebView so its requests also go through
 * onLoadResource. Matching resources become BrowserMediaModel lists, reported with the title and
 * domain saved by the last parse call, while getId supplies the numeric id UniversalLinkProvider
 * uses to build the mobile page address.
 */
package com.fenrelor.snapdownloader.app.ui.browser.videoprovider;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ui.browser.model.BrowserMediaModel;
import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;
import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class TiktokLinkProvider extends ILinkProvider {
    private static final String TAG = "TiktokLinkProvider";

    public static String getId(String url) {
        Pattern pattern = Pattern.compile("(^[0-9]*$)");
        // The url is first trimmed at the marker with matchString, so a trailing query or .html
        // tail does not stay attached to the id segment.
        if (url.contains("?parend_rid=")) {
            url = HttpGetter.matchString(url, "", "?");
        } else if (url.contains("https://m.tiktok.com/v/") && url.contains(".html")) {
            url = HttpGetter.matchString(url, "", ".html");
        }
        String[] parts = url.split("/");
        if (parts.length > 0) {
            for (String segment : parts) {
                if (!TextUtils.isEmpty(segment) && pattern.matcher(segment).find()) {
                    return segment;
                }
            }
        }
        return "";
    }

    public TiktokLinkProvider(OnMoviesGotListener listener) {
        super(listener);
    }

    /**
     * Exposed to page script as Android.downloadVideo through the bridge registered in parse, and
     * called once for each video element.
     */
    @JavascriptInterface
    public void downloadVideo(final String url) {
        // Called on the JavaBridge thread; WebView must be used on its own thread
        tinyWebView.post(new Runnable() {
            @Override
            public void run() {
                tinyWebView.loadUrl(url);
            }
        });
    }

    @Override
    ArrayList<MediaDownloadable> getDownloadUrl(String url) {
        ArrayList<MediaDownloadable> result = new ArrayList<>();
        String page = getRemoteContent(url);
        String tagVideo = HttpGetter.matchString(page, "<video", "</video>");
        if (!TextUtils.isEmpty(tagVideo)) {
            String linkSrc = HttpGetter.matchString(tagVideo, "src=\"", "\"");
            if (!TextUtils.isEmpty(linkSrc) && !linkSrc.contains("http")) {
                linkSrc = "https://m.tiktok.com/" + linkSrc;
            }
            if (!TextUtils.isEmpty(linkSrc)) {
                result.add(new MediaDownloadable(linkSrc, -1, "video", true));
            }

        }
        return result;
    }


    /**
     * Created by the first parse call and reused by later calls on the same instance;
     * downloadVideo posts to it, so parse must have run before page script can call in.
     */
    private WebView tinyWebView = null;

    /**
     * Stored by parse and attached to every result TiktokWebClient reports.
     */
    private String title, domain;

    /**
     * A resource counts as a video only when its lowercased url contains the
     * /video/tos/maliva/tos-maliva-v- path. The url is returned in its original case, in a list of
     * at most one item.
     */
    ArrayList<MediaDownloadable> handleOnLoadResource(String url) {
        ArrayList<MediaDownloadable> result = new ArrayList<>();
        String videoLink = url.toLowerCase().contains("/video/tos/maliva/tos-maliva-v-") ? url : "";
        if (!TextUtils.isEmpty(videoLink)) {
            result.add(new MediaDownloadable(videoLink, -1, "video", true));
        }
        return result;
    }

    @Override
    public boolean parse(String url, String title, String domain) {
        this.title = title;
        this.domain = domain;
        // The WebView, its JavaScript bridge and its client are set up only once per provider.
        if (tinyWebView == null) {
            tinyWebView = new WebView(MyApp.getAppContext());
            tinyWebView.getSettings().setJavaScriptEnabled(true);

            // The bridge named Android is the object the script injected in onPageFinished calls.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection AndroidJavascriptInterface
                tinyWebView.addJavascriptInterface(this, "Android");
            }
            tinyWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36");
            tinyWebView.setWebViewClient(new TiktokWebClient());
        }
        // Loading about:blank first clears the previous page before the new url is requested.
        tinyWebView.loadUrl("about:blank");

        tinyWebView.loadUrl(url);
        // This provider always reports that it accepted the url.
        return true;
    }

    class TiktokWebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d(TAG, "tinywebview onLoadResource = " + (url));

            ArrayList<MediaDownloadable> mediaDownloadables = handleOnLoadResource(url);
            // onGot runs only when a resource matched, and it runs once for each matching request,
            // with whatever links survive the filters below.
            if (!mediaDownloadables.isEmpty()) {
                ArrayList<BrowserMediaModel> listMovies = new ArrayList<>();
                if (mediaDownloadables != null && !mediaDownloadables.isEmpty()) {
                    for (MediaDownloadable item : mediaDownloadables) {

                        String link = item.url;
                        // Links containing youtube in any letter case are dropped.
                        if (link != null && !TextUtils.isEmpty(link) && !link.matches("(?i).*youtube.*")) {
                            // fbcdn.net links are cut before &bytestart=. For example,
                            // v.mp4?a=1&bytestart=0 becomes v.mp4?a=1, which drops the byte-range
                            // part and everything after it.
                            if (link.contains("fbcdn.net") && link.contains("&bytestart=")) {
                                link = link.substring(0, link.indexOf("&bytestart="));
                            }

                            listMovies.add(new BrowserMediaModel(title, link, item.quality.toString(), HttpGetter.getExtension(link), -1, domain, item.isVideo));
                        }
                    }
                }
                onGot(listMovies, title, domain, 0);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // evaluateJavascript is only available from KITKAT on. Older versions run the same
            // loop through a javascript: url, where the trailing void(0) keeps the page from being
            // replaced by the script's result.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(
                        "var el = document.getElementsByTagName('video');" +
                                "for(var i=0;i<el.length; i++) {" +
                                "Android.downloadVideo(el[i].src);" +
                                "}",
                        null);
            } else {
                String js =
                        "javascript:var el = document.getElementsByTagName('video');" +
                                "for(var i=0;i<el.length; i++) {" +
                                "Android.downloadVideo(el[i].src);" +
                                "}void(0);";
                view.loadUrl(js);
            }
        }

        /**
         * Both error callbacks keep the default WebViewClient behaviour.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

    }
}
