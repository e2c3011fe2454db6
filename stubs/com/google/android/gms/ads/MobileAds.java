/*
 * Plain stand-in for Google Mobile Ads' MobileAds (the SDK is not served). Written from the app's
 * callers (AdManager): initialize(context, appId) starts nothing; no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // Nothing to start: this stand-in serves no ads.
    }
}
