package com.fenrelor.snapdownloader.app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.h;
import com.google.android.gms.internal.ads.aoc;
import com.google.android.gms.internal.ads.aoh;
import com.google.android.gms.internal.ads.aol;
import com.google.android.gms.internal.ads.aqn;
import com.google.android.gms.internal.ads.aqo;
import com.google.android.gms.internal.ads.ml;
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
     * An app entry in loadAds can overwrite appId and adsEnabled.
     */
    public static int adsEnabled = 1;

    private static HashMap<String, BannerAd> bannerAds = new HashMap<>();
    private static HashMap<String, InterstitialAdHolder> interstitialAds = new HashMap<>();

    public static int adLoadCount = 0;

    public static BannerAd getBannerAd(String key) {
        // Null for an unknown key.
        BannerAd ad = bannerAds.get(key);
        if (ad == null) return null;
        // Each call returns a new copy with the same unit id, frequency and size, so every caller
        // gets its own adView and container.
        BannerAd newOne = new BannerAd(ad.context, ad.adUnitId, ad.frequency);
        newOne.adSize = ad.adSize;
        return newOne;
    }

    public static void loadAds(Context context) {
        ArrayList<ModelAd> ads = ModelAd.OnDummy();
        // An empty list returns early, so the ads SDK is never initialized.
        if (CollectionUtils.isEmpty(ads)) return;

        for (ModelAd ad : ads) {
            BaseAd createdAd;
            HashMap<String, ? extends BaseAd> adList;
            if (ad.isBanner()) {
                createdAd = new BannerAd(context, ad.getId(), ad.getValue());
                adList = bannerAds;

                // Sizes are picked per AdType; other banner types keep d_2.a from the constructor.
                AdType type = ad.getAdMode();
                if (type == AdType.BANNER_LARGE)
                    ((BannerAd) createdAd).adSize = com.google.android.gms.ads.d_2.c;
                if (type == AdType.BANNER_SMART)
                    ((BannerAd) createdAd).adSize = com.google.android.gms.ads.d_2.g;
                if (type == AdType.BANNER_NORMAL)
                    ((BannerAd) createdAd).adSize = com.google.android.gms.ads.d_2.a;
            } else if (ad.isInter()) {
                createdAd = new InterstitialAdHolder(context, ad.getId(), ad.getValue());
                adList = interstitialAds;
            } else {
                // App entries only set the global id and switch; entries of no known kind are
                // skipped.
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
            String initAppId = appId;
            aqn settingManager = aqn.a();
            // The lock and the null check make initialization run once per process even if loadAds
            // is called again; if a call throws after b is assigned, b stays set and it is not
            // retried.
            synchronized (aqn.a) {
                if (settingManager.b == null) {
                    try {
                        aoc adClient = aol.b();
                        settingManager.b = aoc.a(context, false, new aoh(adClient, context));
                        settingManager.b.a();
                        // The app id is passed only when it is non-null.
                        if (initAppId != null) {
                            settingManager.b.a(initAppId, com.google.android.gms.b.b_2.a(new aqo(settingManager, context)));
                        }
                    } catch (RemoteException e) {
                        ml.c("MobileAdsSettingManager initialization failed", e);
                    }
                }
            }
        }

        // Runs after all entries are read, so isEnabled sees the final adsEnabled value; disabled
        // holders keep a null interstitial, and their load and show calls do nothing.
        for (InterstitialAdHolder ad : interstitialAds.values()) {
            if (!ad.isEnabled()) continue;
            if (ad.interstitial == null) {
                // Uses the application context, not the context passed in.
                ad.interstitial = new h(MyApp.getAppContext());
                ad.interstitial.a(ad.getAdUnitId());
            }
        }

        // Only the "general" interstitial is preloaded here and given the retry listener.
        InterstitialAdHolder ad = getInterstitialAd("general");
        if (ad != null)
            ad.setAdListener().loadAd();
    }

    public static InterstitialAdHolder getInterstitialAd(String key) {
        // Null for an unknown key.
        return interstitialAds.get(key);
    }

}
