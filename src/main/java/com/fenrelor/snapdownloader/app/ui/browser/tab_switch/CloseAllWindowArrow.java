/*
 * Shows an arrow that repeatedly slides from a given offset back to its resting position while
 * fading in and out, until a hide request stops it. startAnimation cancels any earlier loop, then
 * starts a translationY animator and an alpha animator, both 1500 ms, repeating forever and
 * sharing one listener. requestHide only sets a flag. At the next repeat of either animator the
 * listener calls cancelAnimation, and the cancel callback then makes the view invisible and clears
 * the flag and the translation reference.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.fenrelor.snapdownloader.R;

public class CloseAllWindowArrow extends ImageView {
    /**
     * Set by requestHide, checked on every repeat, and cleared when either animator ends or is
     * cancelled.
     */
    public boolean hideRequested;
    public ObjectAnimator alphaAnimator;
    public ValueAnimator translationAnimator;
    /**
     * Shared by both animators, so a repeat, cancel or end of either one runs the same handling.
     */
    private AnimatorListenerAdapter closeAnimatorListenerAdapter = new CloseAnimatorListenerAdapter(this);

    class CloseAnimatorListenerAdapter extends AnimatorListenerAdapter {

        final CloseAllWindowArrow mArrow;

        CloseAnimatorListenerAdapter(CloseAllWindowArrow arrow) {
            mArrow = arrow;
        }

        /**
         * Cancel and end both hide the arrow and reset the hide request. Only the
         * translation animator reference is cleared.
         */
        public void onAnimationCancel(Animator animator) {
            mArrow.setVisibility(View.INVISIBLE);
            mArrow.hideRequested = false;
            mArrow.translationAnimator = null;
        }

        public void onAnimationEnd(Animator animator) {
            mArrow.setVisibility(View.INVISIBLE);
            mArrow.hideRequested = false;
            mArrow.translationAnimator = null;
        }

        public void onAnimationRepeat(Animator animator) {
            // Checking only on repeat lets the current 1500 ms sweep finish before the loop is
            // stopped.
            if (mArrow.hideRequested) {
                mArrow.cancelAnimation();
            }
        }
    }
    public CloseAllWindowArrow(Context context) {
        super(context);
        setupArrow();
    }

    public CloseAllWindowArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupArrow();
    }

    public CloseAllWindowArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupArrow();
    }

    private ObjectAnimator createAnimator(Object target, String propertyName, int duration, AnimatorListenerAdapter listener, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animator.addListener(listener);
        animator.setDuration(duration);
        return animator;
    }

    private void setupArrow() {
        setImageResource(R.drawable.multi_window_close_tips_arrow);
    }

    /**
     * This cancels both the translation and the alpha animator.
     */
    public void cancelAnimation() {
        if ((this.translationAnimator != null) && (this.translationAnimator.isRunning())) {
            this.translationAnimator.cancel();
        }
        // The translation reference is dropped even if it was not running, while the alpha
        // animator reference is kept after cancelling.
        this.translationAnimator = null;
        if ((this.alphaAnimator != null) && (this.alphaAnimator.isRunning())) {
            this.alphaAnimator.cancel();
        }
    }

    public void startAnimation(int startTranslationY) {
        cancelAnimation();
        // The int offset is widened to float; with 120, each cycle moves translationY linearly
        // from 120 to 0 and then restarts at 120.
        this.translationAnimator = createAnimator(this, "translationY", 1500, this.closeAnimatorListenerAdapter, new float[] { startTranslationY, 0.0F });
        this.translationAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.translationAnimator.setInterpolator(new LinearInterpolator());
        this.translationAnimator.start();
        this.alphaAnimator = createAnimator(this, "alpha", 1500, this.closeAnimatorListenerAdapter, new float[] { 1.0F, 0.0F });
        this.alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.alphaAnimator.setInterpolator(new Interpolator() {
            public float getInterpolation(float input) {
                // The curve goes from 1 to 0 over the first quarter, stays 0 in the middle half
                // and rises from 0 to 1 over the last quarter. The animated alpha is 1 minus this,
                // so the arrow fades in, stays opaque, then fades out. For input 0.125 the curve
                // is 0.5, and for 0.9 it is 1 - 0.1 * 4 = 0.6, giving alpha 0.4.
                if (!(input >= 0.0F) || !(input <= 0.25D)) {
                    if (!(input <= 0.25D) && !(input >= 0.75D)) {
                        return 0.0F;
                    }
                    input = 1.0F - input;
                }
                return 1.0F - input * 4.0F;
            }
        });
        this.alphaAnimator.start();
    }

    public void requestHide() {
        this.hideRequested = true;
    }

}
