/*
 * Plain stand-in for Google Mobile Ads' AdListener (the SDK is not served). Written from the app's
 * callers (InterstitialAdHolder): empty callbacks to override; here only onAdFailedToLoad is ever
 * heard, with AdRequest.ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdLoaded and onAdOpened.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
