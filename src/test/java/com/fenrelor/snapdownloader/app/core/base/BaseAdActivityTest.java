/*
 * Opens HistoryActivity, a screen built on BaseAdActivity, after AdManager.loadAds has set up the
 * placements. The test checks that creating the screen puts exactly one AdView into its
 * layoutAdContainer. It then checks that asking the screen to show the general interstitial leaves
 * that interstitial unloaded. The looper is idled after each step so queued ad callbacks run
 * before the assertions read state.
 */
package com.fenrelor.snapdownloader.app.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.InterstitialAdHolder;
import com.fenrelor.snapdownloader.app.ui.history.HistoryActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J28: a screen on BaseAdActivity opens with its banner in its ad container; no ad loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class BaseAdActivityTest {

    @Test
    public void screenOpensWithItsBannerInTheAdContainer_andAsksForAnInterstitialThatNeverLoads() {
        // The placements are loaded before the screen is built. setup() runs the activity from
        // create through resume, which is when the banner gets placed.
        AdManager.loadAds(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryActivity activity = controller.get();

        LinearLayout container = activity.findViewById(R.id.layoutAdContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);

        InterstitialAdHolder general = AdManager.getInterstitialAd("general");
        // Passing a holder that never loaded must not show an interstitial; after idling, the
        // holder still reports nothing loaded.
        activity.showInterstitialAd(general);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(general.isLoaded());

        // Takes the screen through pause, stop and destroy, so its lifecycle ends inside this
        // test.
        controller.pause().stop().destroy();
    }
}
