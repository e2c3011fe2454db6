/*
 * Keeps a single ObjectAnimator for the bar's progress property and cancels it before each new
 * animation, so at most one runs at a time. A load is meant to go start, then any number of
 * setProgress calls, then end or error. Each animation starts from the bar's current value and
 * takes 200 ms.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.fenrelor.snapdownloader.R;

/**
 * Drives the page progress bar of the browser screen (R.id.progressBar): it moves smoothly to
 * each reported value and fades out when the page has finished.
 */
public class SmoothProgressController {

    private static final int DURATION = 200;
    private final ProgressBar progressBar;
    private ObjectAnimator animator;

    public SmoothProgressController(Activity activity) {
        progressBar = activity.findViewById(R.id.progressBar);
        // Values are treated as percentages from 0 to 100.
        progressBar.setMax(100);
    }

    private void cancel() {
        if (animator != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd;
            // otherwise a pending end() would hide the bar during the next load.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private ObjectAnimator animateTo(int progress) {
        cancel();
        animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        return animator;
    }

    /**
     * Back to 0, nothing running.
     */
    public void init() {
        cancel();
        progressBar.setProgress(0);
    }

    /**
     * A page began loading: the bar shows from 0 and takes a first small step.
     */
    public void start() {
        init();
        show();
        animateTo(10);
    }

    public void setProgress(int progress) {
        // The bar never moves backwards during one load.
        if (progress <= progressBar.getProgress()) {
            return;
        }
        show();
        animateTo(progress);
    }

    /**
     * The page finished: the bar fills and then hides.
     */
    public void end() {
        // The listener is attached to the animation just started, so the bar hides only once it
        // reaches 100, unless a later call cancels it first.
        animateTo(100).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hide();
                progressBar.setProgress(0);
            }
        });
    }

    public void error() {
        cancel();
        hide();
        progressBar.setProgress(0);
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        progressBar.setVisibility(View.GONE);
    }
}
