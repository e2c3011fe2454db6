/*
 * Plain stand-in for Google Mobile Ads' AdRequest and its Builder (the SDK is not served). Written
 * from the app's callers (BannerAd, InterstitialAdHolder): an empty request; ERROR_CODE_NO_FILL is
 * what listeners hear, as no ad is ever filled.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
