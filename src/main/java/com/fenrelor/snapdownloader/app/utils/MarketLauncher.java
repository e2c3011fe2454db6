/*
 * Sends the user to an app's store listing, first through a market: link handled by any installed
 * store app, then through the web listing when nothing resolves that link.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketLauncher {

    /**
     * Opens the store page of the package in a market app; without one, in the browser.
     */
    public static void openMarketPage(Context context, String packageName) {
        // A null context makes the call do nothing.
        if (context == null) {
            return;
        }
        try {
            // startActivity throws ActivityNotFoundException when no activity handles the market
            // scheme, which switches to the web address.
            context.startActivity(newViewIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(newViewIntent("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    private static Intent newViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Callers may hold an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
