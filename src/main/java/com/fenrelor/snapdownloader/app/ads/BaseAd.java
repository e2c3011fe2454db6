/*
 * Shared state for ad holders, with an enable check that combines the per-ad frequency and the
 * global AdManager flag.
 */
package com.fenrelor.snapdownloader.app.ads;

import android.content.Context;

public abstract class BaseAd {
    protected int frequency = 1;
    protected Context context;
    protected String adUnitId;

    public BaseAd(Context context, String unit, int freq) {
        this.context = context;
        adUnitId = unit;
        this.frequency = freq;
    }

    public final String getAdUnitId() {
        return adUnitId;
    }

    /**
     * A frequency of 0 disables only this ad, while an adsEnabled of 0 disables all ads.
     */
    public final boolean isEnabled() {
        return frequency != 0 && AdManager.adsEnabled != 0;
    }
}
