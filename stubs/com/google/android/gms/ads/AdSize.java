/*
 * Plain stand-in for Google Mobile Ads' AdSize (the SDK is not served): the three banner sizes the
 * app picks (AdManager, BannerAd), in dp; -1 width = full width, -2 height = automatic.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
