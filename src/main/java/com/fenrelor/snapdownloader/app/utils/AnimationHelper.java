/*
 * Plays enter and exit view animations chosen from a direction code and switches the view's
 * visibility around them. slideIn and slideOut map LEFT, RIGHT, BOTTOM and TOP to matching
 * animation resources; FADE and any other value use the fade animations.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenrelor.snapdownloader.R;

public final class AnimationHelper {

    /**
     * Direction codes taken by slideIn and slideOut. They are plain ints, so any value outside 1
     * to 4 means fade.
     */
    public static final class SlideDirection {
        public final static int TOP = 1;
        public final static int LEFT = 2;
        public final static int RIGHT = 3;
        public final static int BOTTOM = 4;
        public final static int FADE = 5;
    }

    /**
     * Makes the view visible before starting the animation so the enter animation is drawn, e.g.
     * RIGHT plays right_in.
     */
    public static void slideIn(Context context, View view, int fromDirection) {
        int animationId;

        if (fromDirection == SlideDirection.LEFT) {
            animationId = R.anim.left_in;
        } else if (fromDirection == SlideDirection.RIGHT) {
            animationId = R.anim.right_in;
        } else if (fromDirection == SlideDirection.BOTTOM) {
            animationId = R.anim.bottom_in;
        } else if (fromDirection == SlideDirection.TOP) {
            animationId = R.anim.top_in;
        } else {
            animationId = R.anim.fade_in;
        }

        Animation animation = AnimationUtils.loadAnimation(context, animationId);

        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Starts the chosen out animation and sets the view to GONE, which also removes it from
     * layout.
     */
    public static void slideOut(Context context, View view, int toDirection) {
        int animationId;
        if (toDirection == SlideDirection.LEFT) {
            animationId = R.anim.left_out;
        } else if (toDirection == SlideDirection.RIGHT) {
            animationId = R.anim.right_out;
        } else if (toDirection == SlideDirection.BOTTOM) {
            animationId = R.anim.bottom_out;
        } else if (toDirection == SlideDirection.TOP) {
            animationId = R.anim.top_out;
        } else {
            animationId = R.anim.fade_out;
        }

        Animation animation = AnimationUtils.loadAnimation(context, animationId);

        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
}
