/*
 * Switches a view between VISIBLE and GONE while playing a slide or fade animation from the app's
 * anim resources, chosen from a DIR value.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenrelor.snapdownloader.R;

public class VisibleUtils {
    /**
     * There is no RIGHTFAST. FADE, and any value no branch below matches, falls through to the
     * fade animation.
     */
    public enum DIR {TOP, LEFT, RIGHT, BOTTOM, FADE, TOPFAST, BOTTOMFAST, LEFTFAST}

    public static void hide(Context context, View view, DIR dir) {
        // The chained conditionals map each DIR to its exit animation. For example, BOTTOMFAST
        // gives bottom_out_fast, and FADE or a null dir ends at fade_out, because the comparisons
        // are by reference and do not throw.
        final Animation anim = AnimationUtils.loadAnimation(context, dir == DIR.LEFT ? R.anim.left_out : dir == DIR.RIGHT ? R.anim.right_out : dir == DIR.BOTTOM ? R.anim.bottom_out : dir == DIR.TOP ? R.anim.top_out : dir == DIR.BOTTOMFAST ? R.anim.bottom_out_fast : dir == DIR.TOPFAST ? R.anim.top_out_fast : dir == DIR.LEFTFAST ? R.anim.left_out_fast : R.anim.fade_out);
        view.startAnimation(anim);
        // Visibility becomes GONE right after the animation starts, not when it ends.
        view.setVisibility(View.GONE);
    }

    public static void show(Context context, View view, DIR dir) {
        final Animation anim = AnimationUtils.loadAnimation(context, dir == DIR.LEFT ? R.anim.left_in : dir == DIR.RIGHT ? R.anim.right_in : dir == DIR.BOTTOM ? R.anim.bottom_in : dir == DIR.TOP ? R.anim.top_in : dir == DIR.TOPFAST ? R.anim.top_in_fast : dir == DIR.BOTTOMFAST ? R.anim.bottom_in_fast : dir == DIR.LEFTFAST ? R.anim.left_in_fast : R.anim.fade_in);
        // The view is made visible first so that the entering animation has a shown view to run
        // on.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }
}
