/*
 * Describes ad placements and turns each one's type and format strings into an AdType. The
 * constructor is private, so OnDummy is the only source of instances here; it reads the ad unit
 * ids from AdManager's static fields each time it runs. Every is* helper derives from getAdMode,
 * so changing type through setType changes which helper returns true.
 */
package com.fenrelor.snapdownloader.app.model;

import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.core.ad.AdType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One ad placement: the unit id, its kind as type plus the format, and the screen key that
 * it serves.
 */
public class ModelAd implements Comparable<ModelAd> {

    private String id;
    private String type;
    private String format;
    private String key;
    private int value;
    /**
     * Builds eight entries: one app entry, five banners keyed search, main, videosite, browser and
     * general, and two interstitials for videosite and general. Every value is 1. Each call
     * returns a new list.
     */
    public static ArrayList<ModelAd> OnDummy() {
        return new ArrayList<>(Arrays.asList(
                new ModelAd(AdManager.appId, "app", "app", "app", 1),

                // banner
                new ModelAd(AdManager.bannerUnitId, "banner", "smart", "search", 1),
                new ModelAd(AdManager.bannerUnitId, "banner", "large", "main", 1),
                new ModelAd(AdManager.bannerUnitId, "banner", "large", "videosite", 1),
                new ModelAd(AdManager.bannerUnitId, "banner", "normal", "browser", 1),
                new ModelAd(AdManager.bannerUnitId, "banner", "smart", "general", 1),


                new ModelAd(AdManager.interstitialUnitId, "inter", "inter", "videosite", 1),
                new ModelAd(AdManager.interstitialUnitId, "inter", "inter", "general", 1)
        ));
    }

    /**
     * Private, so only OnDummy creates instances; format has no setter and keeps the value given
     * here.
     */
    private ModelAd(String id, String type, String format, String key, int value) {
        this.id = id;
        this.type = type;
        this.format = format;
        this.key = key;
        this.value = value;
    }

    /**
     * format is read only for banners. A banner with any other format, or an unknown type, gives
     * ERR. TextUtils.equals accepts null, so null fields also give ERR.
     */
    public AdType getAdMode() {
        if (TextUtils.equals(type, "app")) return AdType.APP;
        // Example: "banner" with "smart" fails this check and returns BANNER_SMART on the next
        // line. "banner" with "inter" matches none of the three banner checks and ends at ERR.
        // Type "app" returns before format is read.
        if (TextUtils.equals(type, "banner") && TextUtils.equals(format, "normal")) return AdType.BANNER_NORMAL;
        if (TextUtils.equals(type, "banner") && TextUtils.equals(format, "smart")) return AdType.BANNER_SMART;
        if (TextUtils.equals(type, "banner") && TextUtils.equals(format, "large")) return AdType.BANNER_LARGE;
        if (TextUtils.equals(type, "inter")) return AdType.INTER;

        return AdType.ERR;
    }

    public String getId() {
        return id;
    }
    public String getKey() {
        return this.key;
    }
    public String getType() {
        return type;
    }
    public int getValue() {
        return value;
    }


    public boolean isApp() {
        return getAdMode() == AdType.APP;
    }
    public boolean isBanner() {
        // A banner whose format is not recognised maps to ERR, so it does not count as a banner
        // here.
        return getAdMode() == AdType.BANNER_NORMAL || getAdMode() == AdType.BANNER_SMART || getAdMode() == AdType.BANNER_LARGE;
    }
    public boolean isInter() {
        return getAdMode() == AdType.INTER;
    }


    public void setId(String id) {
        this.id = id;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setValue(int value) {
        this.value = value;
    }


    @Override
    public int compareTo(ModelAd target) {
        return 0;
    }
}
