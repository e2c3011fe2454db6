/*
 * Checks AdManager's static setup and BannerAd's display rule under Robolectric, where no ad
 * request ever fills. The first test loads every placement, checks each banner's size, and steps
 * the main looper one task at a time to follow the general interstitial through its single retry.
 * The second test checks when showBanner attaches its view and where it attaches it. Both tests
 * depend on the static adsEnabled flag, which tearDown puts back after each test.
 */
package com.fenrelor.snapdownloader.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import com.fenrelor.snapdownloader.app.MyApp;
import com.google.android.gms.ads.AdSize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J28: the app's ad code against the Mobile Ads stand-in, where no ad ever loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class AdManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The second test sets this static flag to 0, so without this reset a later test in the
        // same run would start with ads turned off.
        AdManager.adsEnabled = 1;
    }

    @Test
    public void loadAds_setsUpPlacements_andGeneralInterstitialRetriesOnceThenStops() {
        // Runs any main-thread work queued while the application started, so the runOneTask call
        // below steps the interstitial's own failure rather than something queued earlier.
        shadowOf(Looper.getMainLooper()).idle();
        AdManager.loadAds(context);

        BannerAd main = AdManager.getBannerAd("main");
        assertEquals(AdManager.bannerUnitId, main.getAdUnitId());
        assertSame(AdSize.LARGE_BANNER, main.adSize);
        assertSame(AdSize.SMART_BANNER, AdManager.getBannerAd("search").adSize);
        assertSame(AdSize.BANNER, AdManager.getBannerAd("browser").adSize);
        // Each getBannerAd call returns a new BannerAd, so two screens asking for "main" never
        // share one banner object.
        assertNotSame(main, AdManager.getBannerAd("main"));
        // A placement name that loadAds did not set up returns null rather than a default banner.
        assertNull(AdManager.getBannerAd("nowhere"));

        InterstitialAdHolder general = AdManager.getInterstitialAd("general");
        assertTrue(general.interstitial.isLoading());
        // Only the general interstitial starts loading in loadAds; the videosite holder exists but
        // stays idle.
        assertFalse(AdManager.getInterstitialAd("videosite").interstitial.isLoading());

        // The first "no fill" starts the one retry; the retry's failure ends it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After the first failure the count is 1 and a second load is already running. The idle
        // below lets that retry fail too, and it neither raises the count nor starts a third load.
        assertEquals(1, general.failedLoads);
        assertTrue(general.interstitial.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(general.interstitial.isLoading());
        assertEquals(1, general.failedLoads);

        // Nothing ever loaded, so showIfReady reports false and shows nothing.
        assertFalse(general.isLoaded());
        assertFalse(general.showIfReady());
    }

    @Test
    public void showBanner_putsOneEmptyAdViewInTheContainer_onlyWhenEnabledWithContainer() {
        // No adContainer is set yet, so showBanner returns false.
        BannerAd banner = new BannerAd(context, "unit", 1);
        assertFalse(banner.showBanner());

        banner.adContainer = new LinearLayout(context);
        assertTrue(banner.showBanner());
        // A second call reuses the same adView and does not add it twice, leaving exactly one
        // child.
        assertTrue(banner.showBanner());
        assertEquals(1, banner.adContainer.getChildCount());
        assertSame(banner.adView, banner.adContainer.getChildAt(0));

        LinearLayout other = new LinearLayout(context);
        // When the container is replaced, the existing adView moves into the new layout. An
        // Android view cannot have two parents, so showBanner must detach it from the old
        // container first.
        banner.adContainer = other;
        assertTrue(banner.showBanner());
        assertSame(other, banner.adView.getParent());

        // With adsEnabled at 0, showBanner returns false and never creates an adView, even though
        // a container is set.
        AdManager.adsEnabled = 0;
        BannerAd disabled = new BannerAd(context, "unit", 1);
        disabled.adContainer = new LinearLayout(context);
        assertFalse(disabled.showBanner());
        assertNull(disabled.adView);
    }
}
