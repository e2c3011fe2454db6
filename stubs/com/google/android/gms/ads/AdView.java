/*
 * Plain stand-in for Google Mobile Ads' AdView (the SDK is not served). Written from the app's
 * callers (BannerAd, BaseAdActivity): an empty view of no size that keeps its unit id and size;
 * loadAd never fills it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // No ad is ever loaded: the view stays empty.
    }

    /**
     * Empty here, as are resume and destroy; the real AdView pauses, resumes or frees its loaded
     * ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
