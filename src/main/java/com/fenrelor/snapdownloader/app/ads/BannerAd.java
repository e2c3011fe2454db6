package com.fenrelor.snapdownloader.app.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.e_2;

public final class BannerAd extends BaseAd {
    public LinearLayout adContainer;
    com.google.android.gms.ads.d_2 adSize;
    public e_2 adView;

    /**
     * Lets a size be chosen; the public constructor defaults to d_2.a.
     */
    private BannerAd(Context context, String adUnitId, int frequency, com.google.android.gms.ads.d_2 size) {
        super(context, adUnitId, frequency);
        adSize = size;
    }

    public BannerAd(Context context, String adUnitId, int frequency) {
        this(context, adUnitId, frequency, com.google.android.gms.ads.d_2.a);
    }

    public final boolean showBanner() {
        // Returns false without touching any view when disabled or when no container has been set.
        if (!isEnabled()) return false;
        if (adContainer == null)
            return false;

        if (adView == null) {
            // Created once and reused by later calls.
            adView = new e_2(context);
            adView.setAdUnitId(getAdUnitId());
            adView.setAdSize(adSize);
        }
        // A View can have only one parent, so it is detached first; adding it while attached would
        // throw IllegalStateException.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView);

        com.google.android.gms.ads.c_2.a_2 adBuilder = new com.google.android.gms.ads.c_2.a_2();

        // A new request is made on every call.
        adView.a(adBuilder.a());
        return true;
    }
}
