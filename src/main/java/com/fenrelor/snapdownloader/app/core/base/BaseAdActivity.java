/*
 * Activity base that shows a banner ad supplied by the subclass and keeps its AdView in step with
 * the activity lifecycle. getAdBanner is called inside setContentView, after the layout is
 * inflated, so the banner can be attached to the layoutAdContainer view. A null banner means no
 * ad; pause, resume and destroy are skipped while the banner or its adView is null.
 */
package com.fenrelor.snapdownloader.app.core.base;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ads.BannerAd;
import com.fenrelor.snapdownloader.app.ads.InterstitialAdHolder;

public abstract class BaseAdActivity extends BaseActivity {

    private BannerAd adBanner;

    public abstract BannerAd getAdBanner();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adBanner != null && adBanner.adView != null) {
            adBanner.adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adBanner != null && adBanner.adView != null) {
            adBanner.adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null && adBanner.adView != null) {
            adBanner.adView.resume();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        adBanner = getAdBanner();
        if (adBanner != null) {
            adBanner.adContainer = findViewById(R.id.layoutAdContainer);
            adBanner.showBanner();
        }
    }

    /**
     * If the interstitial is not loaded yet, this call only starts loading it and shows nothing.
     */
    public void showInterstitialAd(InterstitialAdHolder interstitialAdHolder) {
        if (interstitialAdHolder.isLoaded()) {
            interstitialAdHolder.showIfReady();
        } else {
            interstitialAdHolder.loadAd();
        }
    }
}
