/*
 * Plain stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served). Written from the
 * app's callers (AdManager, InterstitialAdHolder): loadAd is loading until the main thread's next
 * turn, then the listener hears onAdFailedToLoad(ERROR_CODE_NO_FILL); it is never loaded, and show()
 * shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    /**
     * The context is ignored in this stub; the real InterstitialAd keeps it to load and show ads.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        // Nothing is loaded, so nothing shows.
    }
}
