/*
 * Static helpers that each wipe one kind of browsing data through the WebView framework singletons
 * or the History table; they are independent and can be called in any order.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.fenrelor.snapdownloader.app.table.History;

/**
 * Clears what the browser keeps: cache, history, cookies and web storage.
 */
public final class WebUtils {

    private WebUtils() {
    }

    public static void clearCache(WebView view) {
        if (view == null) {
            return;
        }
        // true removes the disk cache files as well as the in-memory cache.
        view.clearCache(true);
    }

    /**
     * Deletes the recorded history and the WebView's saved form data.
     */
    public static void clearHistory(Context context) {
        // Removes every stored History row, not only those of the current session.
        History.deleteAll(History.class);
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // null means no completion callback; flush then pushes the cookie store's state to
        // persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public static void clearWebStorage() {
        WebStorage.getInstance().deleteAllData();
    }
}
