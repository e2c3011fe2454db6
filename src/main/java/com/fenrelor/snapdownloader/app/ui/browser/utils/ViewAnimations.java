/*
 * Animates a view's vertical offset over 200 ms, skipping the animation when the view already
 * rests at the target.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.view.View;

public final class ViewAnimations {

    private static final long DURATION = 200;

    private ViewAnimations() {
    }

    /**
     * Slides the view to the given translationY, unless it is there already.
     */
    public static void ensureTranslationY(View view, int translationY) {
        // Compares the float offset with the int target; repeated calls with the target the view
        // already has start nothing.
        if (view.getTranslationY() == translationY) {
            return;
        }
        view.animate().translationY(translationY).setDuration(DURATION).start();
    }
}
