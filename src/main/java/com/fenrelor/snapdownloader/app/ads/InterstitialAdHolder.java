package com.fenrelor.snapdownloader.app.ads;

import android.content.Context;

import com.google.android.gms.ads.h;

public final class InterstitialAdHolder extends BaseAd {
    h interstitial;
    /**
     * Limits automatic reloading to one retry after a failure; a later c() callback resets it.
     */
    int failedLoads = 0;
    private int showCounter = 0;

    public InterstitialAdHolder(Context context, String unit, int freq) {
        super(context, unit, freq);
    }

    public final boolean isLoaded() {
        return interstitial != null && interstitial.a.a();
    }

    /**
     * @return 如果插页式广告已经加载就按频率展示并返回 <code>true</code>，否则就返回 <code>false</code>
     */
    public final boolean showIfReady() {
        if (isLoaded()) {
            if (frequency > 0) {
                // With frequency 3 the counter goes 1, 2, 0, so the ad shows on every third ready
                // call; a frequency of 0 or less shows it every time.
                showCounter = (showCounter + 1) % frequency;
            } else
                showCounter = 0;
            if (showCounter == 0) {
                interstitial.a.d();
            }
            // Returns true whenever loaded, even on calls where the counter skips showing.
            return true;
        }
        return false;
    }

    public final void loadAd() {
        // No-op until AdManager.loadAds has created the interstitial, which it does only for
        // enabled holders.
        if (interstitial == null) return;
        // a() is the same check isLoaded uses; no request is made while either check reports true.
        if (!interstitial.a.b() && !interstitial.a.a()) {
            com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2()
                    .a();
            interstitial.a(adRequest);
        }
    }

    public final InterstitialAdHolder setAdListener() {
        // Returns this for chaining even when no listener could be attached.
        if (interstitial == null)
            return this;
        interstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public final void a(int i) {
                // 只允许尝试从新读取广告一次
                if (failedLoads == 0) {
                    // Incremented before loadAd, so a failure on the retry sees 1 and stops.
                    failedLoads++;
                    loadAd();
                }
            }

            @Override
            public final void c() {
                loadAd();
                // Clearing the counter lets the next failure retry once again.
                failedLoads = 0;
            }
        });
        return this;
    }
}
