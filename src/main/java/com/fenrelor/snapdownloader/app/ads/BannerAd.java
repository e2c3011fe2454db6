/*
 * Wraps a banner that creates one AdView per holder, on first use, for its unit and size, and
 * places it into a container the caller supplies. Callers set adContainer and then call
 * showBanner, which detaches the view from any earlier parent before adding it and requesting a
 * fresh ad.
 */
package com.fenrelor.snapdownloader.app.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class BannerAd extends BaseAd {
    public LinearLayout adContainer;
    /**
     * Package-visible so AdManager can change the size after construction.
     */
    AdSize adSize;
    public AdView adView;

    /**
     * Lets a size be chosen; the public constructor defaults to AdSize.BANNER.
     */
    private BannerAd(Context context, String adUnitId, int frequency, AdSize size) {
        super(context, adUnitId, frequency);
        adSize = size;
    }

    public BannerAd(Context context, String adUnitId, int frequency) {
        this(context, adUnitId, frequency, AdSize.BANNER);
    }

    public final boolean showBanner() {
        // Returns false without creating or moving the view when the ad is disabled or no
        // container is set.
        if (!isEnabled()) return false;
        if (adContainer == null)
            return false;

        if (adView == null) {
            adView = new AdView(context);
            adView.setAdUnitId(getAdUnitId());
            adView.setAdSize(adSize);
        }
        // A view can have only one parent, and addView throws IllegalStateException when it
        // already has one.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView);

        adView.loadAd(new AdRequest.Builder().build());
        return true;
    }
}
