/*
 * Wraps an InterstitialAd that AdManager creates, loading it on demand and showing it only on
 * every frequency-th call made while it is ready. setAdListener installs a listener that retries a
 * failed load once and reloads after each close, so each shown ad leads to the next one being
 * fetched.
 */
package com.fenrelor.snapdownloader.app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdHolder extends BaseAd {
    /**
     * Null until AdManager assigns it; every method here checks for null first or goes through
     * isLoaded.
     */
    InterstitialAd interstitial;
    /**
     * Limits automatic reloading to one retry after a failure; a later onAdClosed callback resets it.
     */
    int failedLoads = 0;
    private int showCounter = 0;

    public InterstitialAdHolder(Context context, String unit, int freq) {
        super(context, unit, freq);
    }

    public final boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    /**
     * @return 如果插页式广告已经加载就按频率展示并返回 <code>true</code>，否则就返回 <code>false</code>
     */
    public final boolean showIfReady() {
        // The counter only advances while an ad is loaded. With frequency 3, successive ready
        // calls set it to 1, 2 and 0, so the ad shows on the third call. With frequency 0 or below
        // it stays 0 and the ad shows every time.
        if (isLoaded()) {
            if (frequency > 0) {
                showCounter = (showCounter + 1) % frequency;
            } else
                showCounter = 0;
            if (showCounter == 0) {
                interstitial.show();
            }
            // Returns true whenever an ad is loaded, even when this call skipped showing it.
            return true;
        }
        return false;
    }

    public final void loadAd() {
        if (interstitial == null) return;
        // No request is made while isLoading() or isLoaded() reports true.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Replaces any earlier listener and returns this, so a call can be chained as
     * setAdListener().loadAd().
     */
    public final InterstitialAdHolder setAdListener() {
        if (interstitial == null)
            return this;
        interstitial.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
                // 只允许尝试从新读取广告一次
                if (failedLoads == 0) {
                    failedLoads++;
                    loadAd();
                }
            }

            @Override
            public final void onAdClosed() {
                loadAd();
                // The reset follows loadAd, but the load completes asynchronously, so a failure of
                // this new request still gets its one retry.
                failedLoads = 0;
            }
        });
        return this;
    }
}
