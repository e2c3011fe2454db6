/*
 * Drives the browser's tab switcher end to end. Each test starts BrowserActivity, opens the
 * switcher from the toolbar, and sends clicks and hand-built touch events to the gallery, then
 * checks tab counts and the current tab in TabsManager. The Choreographer is paused and time moves
 * only through run(), so fades can be sampled midway and long presses and drags take their timing
 * from the simulated clock. The shared controller field lets tearDown destroy whatever activity a
 * test built.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.view.LightningView;
import com.fenrelor.snapdownloader.app.ui.browser.view.TabsManager;
import com.fenrelor.snapdownloader.app.network.NetworkIdle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class KTabSwitcherTest {

    /**
     * Stays null if a test fails before building the activity, which is why tearDown checks it.
     */
    private ActivityController<BrowserActivity> controller;

    @Before
    public void setUp() {
        // Frames (layout, animation steps) then come only as the clock moves, so an animation can
        // be looked at halfway.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        NetworkIdle.await();
        if (controller != null) controller.pause().stop().destroy();
        // The paused flag is static, so it is reset here for anything that runs later.
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Advances in 16 ms frames until at least ms have passed, rounding up. For example, run(100)
     * makes 7 steps (112 ms) and run(150) makes 10 steps (160 ms).
     */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private BrowserActivity startBrowser() {
        // setup() takes the activity through create, start and resume. The 100 ms after it let the
        // first layout and frames run before any view is measured.
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent()).setup();
        run(100);
        return controller.get();
    }

    /** The toolbar's tab count opens the switcher. */
    private static KTabSwitcher open(BrowserActivity a) {
        ((ViewGroup) a.findViewById(R.id.toolbarTabs)).getChildAt(0).performClick();
        // No time passes between the click and this check, so the switcher must become visible at
        // once, before its entrance animation runs.
        KTabSwitcher s = a.findViewById(R.id.tabSwitcher);
        assertEquals(View.VISIBLE, s.getVisibility());
        return s;
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up is stamped 20 ms after the down, far shorter than the 800 ms hold used below for
        // a long press, so the gallery sees a plain tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A slow drag (100 px/s, no fling) from (x, y) straight up by steps of 10 px, then a release. */
    private static void dragUp(View v, float x, float y, int steps) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Each move is 10 px higher and 100 ms later than the last. With 3 steps, the drag
            // ends 30 px up at t + 300.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y - 10 * i, 0));
        }
        // The release repeats the last move's time and position, so the final interval adds no
        // extra speed.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * steps, MotionEvent.ACTION_UP, x, y - 10 * steps, 0));
    }

    // J14: the switcher creates, selects and closes tabs, and switches to incognito, through the browser.
    @Test
    public void switcherCreatesSelectsAndClosesTabs() {
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent()).setup();
        run(100);
        BrowserActivity a = controller.get();
        TabsManager tabs = a.getTabModel();
        LightningView first = a.getCurrentTab();
        assertEquals(1, tabs.size(false));

        // The new-tab bar fades in while the gallery enters (view alpha runs 0..1).
        KTabSwitcher s = open(a);
        View newTab = s.findViewById(R.id.tab_switch_view);
        run(150);
        // Partly faded in after 160 ms, fully opaque after a further 304 ms (464 ms in all).
        assertTrue(newTab.getAlpha() > 0f && newTab.getAlpha() < 1f);
        run(300);
        assertEquals(1f, newTab.getAlpha(), 0f);

        newTab.performClick();
        run(600);
        assertEquals(View.GONE, s.getVisibility());
        assertEquals(2, tabs.size(false));
        assertNotSame(first, a.getCurrentTab());

        // The card left of the centred (current) one is selected by a tap.
        s = open(a);
        // 512 simulated ms let the gallery finish entering, so its size and card positions are
        // final before the tap.
        run(500);
        TabGallery g = s.findViewById(R.id.tab_gallery);
        // A tenth of the width lands on the card left of the centred one. That card holds the
        // first tab, while the newer tab is current and centred.
        tap(g, g.getWidth() * 0.1f, g.getHeight() * 0.5f);
        run(600);
        assertEquals(View.GONE, s.getVisibility());
        assertSame(first, a.getCurrentTab());

        // The close icon at the centred card's top right closes that tab.
        s = open(a);
        run(500);
        g = s.findViewById(R.id.tab_gallery);
        // The centred card's right edge is (W + thumbW) / 2 and its top is (H - thumbH) / 2. With
        // W 1000, thumbW 600, H 800 and thumbH 400, the tap lands at (790, 210), 10 px inside the
        // corner.
        float right = (g.getWidth() + g.getThumbWidth()) / 2f;
        float top = (g.getHeight() + g.getThumbHeight()) / 2f - g.getThumbHeight();
        tap(g, right - 10, top + 10);
        run(600);
        assertEquals(1, tabs.size(false));
        // The closed card was the current tab, which was the first one after the previous step, so
        // the other tab becomes current.
        assertNotSame(first, a.getCurrentTab());

        // The incognito side of the top bar switches the set; the new tab is then incognito.
        View bar = s.findViewById(R.id.incognito_switch_view);
        // The bar is tapped on the same switcher without reopening it, so a close must leave the
        // switcher shown. Tapping at 0.9 of the width hits the incognito half.
        tap(bar, bar.getWidth() * 0.9f, bar.getHeight() / 2f);
        run(600);
        s.findViewById(R.id.tab_switch_view).performClick();
        run(600);
        assertTrue(a.isIncognito());
        assertEquals(1, tabs.size(true));
    }

    // J14: the centred card is selected by a tap on its lowest row too, the row at the gallery's
    // baseline.
    @Test
    public void tapOnCentredCardsBottomRowSelectsIt() {
        BrowserActivity a = startBrowser();
        KTabSwitcher s = open(a);
        run(500);
        TabGallery g = s.findViewById(R.id.tab_gallery);
        // The centred card spans (H - thumbH) / 2 to (H + thumbH) / 2, so y is its bottom edge.
        // For example, H 800 and thumbH 400 give 600.
        tap(g, g.getWidth() / 2f, (g.getHeight() + g.getThumbHeight()) / 2);
        run(600);
        assertEquals(View.GONE, s.getVisibility());
        assertEquals(1, a.getTabModel().size(false));
    }

    // J14: a folded stack follows the finger at its own speed, so a short drag springs back and
    // closes nothing; unfolding hides the "close all" arrow, whose animations then stop.
    @Test
    public void foldedStackDragAndUnfold() {
        BrowserActivity a = startBrowser();
        TabsManager tabs = a.getTabModel();
        KTabSwitcher s = open(a);
        run(500);
        // A second normal tab is made first so the stack has two cards.
        s.findViewById(R.id.tab_switch_view).performClick();
        run(600);
        assertEquals(2, tabs.size(false));

        s = open(a);
        run(500);
        TabGallery g = s.findViewById(R.id.tab_gallery);
        float x = g.getWidth() / 2f;
        // y sits 0.6 of a card height below the centred card's top. For example, H 800 and thumbH
        // 400 give 200 + 240 = 440.
        float y = (g.getHeight() - g.getThumbHeight()) / 2f + g.getThumbHeight() * 0.6f;
        // A long press on the centred card folds the set into a stack.
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down is held for 800 ms (50 frames) so the long press fires before the release.
        run(800);
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
        run(600);
        ViewGroup tips = s.findViewById(R.id.multi_window_tips);
        CloseAllWindowArrow arrow = (CloseAllWindowArrow) tips.getChildAt(0);
        assertEquals(View.VISIBLE, arrow.getVisibility());

        // Dragged up by 0.3 of its height (under the half that closes all) it springs back.
        dragUp(g, x, y, (int) (g.getThumbHeight() * 0.03f));
        run(600);
        assertEquals(View.VISIBLE, s.getVisibility());
        assertEquals(2, tabs.size(false));

        // A tap unfolds the stack; the arrow hides at the end of its cycle and stays still.
        tap(g, x, y);
        // 2000 ms give the arrow's cycle time to end before its visibility and alphaAnimator are
        // checked.
        run(2000);
        assertEquals(View.INVISIBLE, arrow.getVisibility());
        assertFalse(arrow.alphaAnimator.isRunning());
        assertEquals(2, tabs.size(false));
    }
}
