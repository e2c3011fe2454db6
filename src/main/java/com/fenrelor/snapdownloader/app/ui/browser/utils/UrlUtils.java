/*
 * Turns what the user types in the address bar into a url to load or a search url, and recognises
 * the browser's own page urls. smartUrlFilter tries, in order, known schemes, http or https urls,
 * bare web addresses and finally the search template.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class UrlUtils {

    /** The url of the browser's start page (its grid of sites). */
    public static final String START_PAGE_URL = "about:home";

    private UrlUtils() {
    }

    /**
     * Makes the typed text a url: a url with a scheme stays as it is, a host or address gets
     * "http://"; anything else, when canBeSearch, becomes the search template with %s replaced by
     * the encoded text, else null.
     */
    public static String smartUrlFilter(String url, boolean canBeSearch, String searchUrl) {
        // url must not be null. Text containing a space is never taken as an address, so it goes
        // straight to the search step.
        String inUrl = url.trim();
        boolean hasSpace = inUrl.indexOf(' ') != -1;
        if (!hasSpace) {
            String lower = inUrl.toLowerCase(Locale.US);
            if (lower.startsWith("about:") || lower.startsWith("data:") || lower.startsWith("file:")
                    || lower.startsWith("javascript:") || lower.startsWith("content:")) {
                return inUrl;
            }
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                // A malformed http or https url becomes a search when allowed, otherwise null.
                return URLUtil.isValidUrl(inUrl) ? inUrl : (canBeSearch ? search(inUrl, searchUrl) : null);
            }
            if (Patterns.WEB_URL.matcher(inUrl).matches()) {
                // "example.com" matches, and URLUtil.guessUrl gives it the http scheme.
                return URLUtil.guessUrl(inUrl);
            }
        }
        return canBeSearch ? search(inUrl, searchUrl) : null;
    }

    private static String search(String text, String searchUrl) {
        try {
            // "cat videos" with a template ending in "?q=%s" gives "?q=cat+videos", since
            // URLEncoder writes spaces as +. UTF-8 is supported on every Java platform, so the
            // catch is not normally reached.
            return searchUrl.replace("%s", URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return searchUrl.replace("%s", text);
        }
    }

    /**
     * The browser's own pages: about:, data: and file: urls.
     */
    public static boolean isSpecialUrl(String url) {
        // Case-sensitive, unlike smartUrlFilter, and does not count javascript: or content: urls.
        return url != null && (url.startsWith("about:") || url.startsWith("data:") || url.startsWith("file:"));
    }

    public static boolean isStartPageUrl(String url) {
        // A prefix test, so "about:home#top" also counts as the start page.
        return url != null && url.startsWith(START_PAGE_URL);
    }
}
