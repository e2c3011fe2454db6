/*
 * Builds the app's ad registry from the list that ModelAd.OnDummy returns. Banner entries go into
 * one map and interstitial entries into another, each keyed by the model's key, while an app entry
 * overrides the app id and the global enable flag. loadAds has to run first, because getBannerAd
 * and getInterstitialAd only read the maps it fills. After registration it initializes the Mobile
 * Ads SDK when ads are enabled, creates an InterstitialAd for each enabled interstitial, and
 * starts loading the one keyed "general".
 */
package com.fenrelor.snapdownloader.app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.core.ad.AdType;
import com.fenrelor.snapdownloader.app.model.ModelAd;

import java.util.ArrayList;
import java.util.HashMap;

public final class AdManager {

    public static String appId = "YOUR_ADMOB_APP_ID";
    public static String bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Zero disables every ad through BaseAd.isEnabled; an app entry in loadAds can overwrite this
     * value.
     */
    public static int adsEnabled = 1;

    private static HashMap<String, BannerAd> bannerAds = new HashMap<>();
    private static HashMap<String, InterstitialAdHolder> interstitialAds = new HashMap<>();

    public static int adLoadCount = 0;

    /**
     * Returns a new BannerAd that copies the stored one's context, unit id, frequency and size, so
     * each caller gets its own adView and adContainer. An unknown key returns null.
     */
    public static BannerAd getBannerAd(String key) {
        BannerAd ad = bannerAds.get(key);
        if (ad == null) return null;
        BannerAd newOne = new BannerAd(ad.context, ad.adUnitId, ad.frequency);
        newOne.adSize = ad.adSize;
        return newOne;
    }

    public static void loadAds(Context context) {
        ArrayList<ModelAd> ads = ModelAd.OnDummy();
        // With an empty list nothing is registered and the SDK is not initialized.
        if (CollectionUtils.isEmpty(ads)) return;

        for (ModelAd ad : ads) {
            BaseAd createdAd;
            HashMap<String, ? extends BaseAd> adList;
            // Banner is checked before interstitial, and app last; an entry that matches none of
            // them is skipped.
            if (ad.isBanner()) {
                createdAd = new BannerAd(context, ad.getId(), ad.getValue());
                adList = bannerAds;

                // Sizes are picked per AdType; other banner types keep AdSize.BANNER from the constructor.
                AdType type = ad.getAdMode();
                if (type == AdType.BANNER_LARGE)
                    ((BannerAd) createdAd).adSize = AdSize.LARGE_BANNER;
                if (type == AdType.BANNER_SMART)
                    ((BannerAd) createdAd).adSize = AdSize.SMART_BANNER;
                if (type == AdType.BANNER_NORMAL)
                    ((BannerAd) createdAd).adSize = AdSize.BANNER;
            } else if (ad.isInter()) {
                createdAd = new InterstitialAdHolder(context, ad.getId(), ad.getValue());
                adList = interstitialAds;
            } else {
                if (ad.isApp()) {
                    appId = ad.getId();
                    adsEnabled = ad.getValue();
                }
                continue;
            }

            ((HashMap<String, BaseAd>) adList).put(ad.getKey(), createdAd);
        }

        // Initialize the Mobile Ads SDK with the app id
        if (adsEnabled != 0) {
            MobileAds.initialize(context, appId);
        }

        // Only enabled holders without an instance get one, so calling loadAds again keeps
        // existing InterstitialAd objects.
        for (InterstitialAdHolder ad : interstitialAds.values()) {
            if (!ad.isEnabled()) continue;
            if (ad.interstitial == null) {
                ad.interstitial = new InterstitialAd(MyApp.getAppContext());
                ad.interstitial.setAdUnitId(ad.getAdUnitId());
            }
        }

        // Only the "general" interstitial gets a listener and an initial load here; the others are
        // created but not loaded.
        InterstitialAdHolder ad = getInterstitialAd("general");
        if (ad != null)
            ad.setAdListener().loadAd();
    }

    public static InterstitialAdHolder getInterstitialAd(String key) {
        return interstitialAds.get(key);
    }

}
