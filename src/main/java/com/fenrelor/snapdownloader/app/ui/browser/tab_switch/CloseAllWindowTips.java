/*
 * Shows a styled long-press hint that bobs up and down around its laid-out height until its
 * animation is cancelled, after which it hides itself. Every constructor applies the same
 * background, text, size, color and gravity. show makes the view visible and starts a 1000 ms
 * translationY animator that reverses on each of its endless repeats. cancelAnimation, or a later
 * show, cancels it, and the shared listener then turns the view invisible.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;

public class CloseAllWindowTips extends TextView {
    private static final int DURATION_MS = 1000;

    /**
     * One listener for every animator this view creates; it hides the view on cancel or end.
     */
    private AnimatorListenerAdapter closeAllTipsListener = new CloseAllTipsListener(this);
    private ValueAnimator valueAnimator;

    class CloseAllTipsListener extends AnimatorListenerAdapter {
        final CloseAllWindowTips closeAllWindowTips;

        CloseAllTipsListener(CloseAllWindowTips tips) {
            this.closeAllWindowTips = tips;
        }

        public void onAnimationCancel(Animator animator) {
            // Cancel and end both hide the tips. With infinite repeats, only a
            // cancel leads here.
            closeAllWindowTips.setVisibility(View.INVISIBLE);
        }

        public void onAnimationEnd(Animator animator) {
            closeAllWindowTips.setVisibility(View.INVISIBLE);
        }
    }

    public CloseAllWindowTips(Context context) {
        super(context);
        setupTips();
    }

    public CloseAllWindowTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTips();
    }

    public CloseAllWindowTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTips();
    }

    private ObjectAnimator createAnimator(Object target, String propertyName, int duration, AnimatorListenerAdapter listener, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animator.addListener(listener);
        animator.setDuration(duration);
        return animator;
    }

    private void setupTips() {
        setBackgroundResource(R.drawable.multi_window_close_tips_bg);
        setText(R.string.multiwindow_long_press_tips);
        setTextSize(16.0F);
        setTextColor(getResources().getColor(R.color.multi_window_close_tips_color));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void cancelAnimation() {
        if ((this.valueAnimator != null) && (this.valueAnimator.isRunning())) {
            this.valueAnimator.cancel();
        }
    }

    public void show(int offset) {
        if ((this.valueAnimator != null) && (this.valueAnimator.isRunning())) {
            // The cancel callback sets the view invisible, so visibility is set afterwards; in the
            // other order a repeated show would leave the hint hidden.
            this.valueAnimator.cancel();
        }
        setVisibility(View.VISIBLE);
        // The range is taken from the height at call time. With height 40 and offset 10 the hint
        // moves between 30 and 50; before layout the height is 0, giving -10 to 10.
        this.valueAnimator = createAnimator(this, "translationY", DURATION_MS, this.closeAllTipsListener, new float[] { getHeight() - offset, getHeight() + offset });
        // Reversing makes each 1000 ms leg run back over the previous one, so the motion is a
        // smooth back-and-forth, eased at both ends.
        this.valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        this.valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.valueAnimator.start();
    }


}
