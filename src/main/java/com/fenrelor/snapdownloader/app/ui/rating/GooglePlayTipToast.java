/*
 * Shows a full-screen toast whose inner layout fades in, holds, rises and fades out, after sending
 * the user to the market page. showTip marks the app as rated, opens the market page and, if a
 * context was given, posts the toast 1200 ms later. show attaches the inflated view and, on
 * Honeycomb and later, starts a linear ValueAnimator whose progress drives alpha, scale and upward
 * movement of translationLayout. The animator lives in a field shared by show, cancel and
 * CancelOnEndListener, so cancel can stop a running sequence.
 */
package com.fenrelor.snapdownloader.app.ui.rating;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.utils.MarketLauncher;

public final class GooglePlayTipToast extends Toast {

    /**
     * Inflated once in the constructor with no parent, then handed to setView on each show.
     */
    private final View view;

    /**
     * The child that is faded, scaled and moved; the outer view stays still.
     */
    final ViewGroup translationLayout;

    /**
     * Shapes only the upward movement; the animator itself is linear, so each phase maps to a
     * fixed share of its 1500 ms.
     */
    Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private final Context context;

    /**
     * Null until show runs on Honeycomb or later, and set back to null by cancel.
     */
    private ValueAnimator animator;

    public GooglePlayTipToast(Context context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.rating_google_play_tip_toast_layout, null);
        translationLayout = view.findViewById(R.id.translation_layout);
        // FILL with zero offsets lets the toast cover the whole screen, so the inner layout has
        // room to rise.
        setGravity(Gravity.FILL, 0, 0);
        setDuration(LENGTH_LONG);
    }

    public static void showTip(final Context context) {

        // The rated flag is written first, so the prompt stops even when no toast follows because
        // the context is null.
        RatingHelper.markRated();
        MarketLauncher.openMarketPage(context, "com.fenrelor.snapdownloader");

        if (context != null) {
            // A no-argument Handler binds to the calling thread's Looper, so showTip must run on a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    new GooglePlayTipToast(context).show();
                }
            }, 1200);
        }
    }

    /**
     * Stops the animator before nulling it, so a later show builds a fresh one instead of reusing
     * a cancelled one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }

        animator = null;
        super.cancel();
    }

    @Override
    public void show() {
        super.setView(view);
        super.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The two quarter terms cancel under integer division: for a 1920 px display, 960 +
            // 480 - 480 = 960, so the layout rises half the display height.
            final int offset = (wm.getDefaultDisplay().getHeight() / 2)
                    + (wm.getDefaultDisplay().getHeight() / 4)
                    - (wm.getDefaultDisplay().getHeight() / 4);

            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    float alpha, scale;
                    // Progress 0 to 0.25 fades in while shrinking from 1.5 to 1; for example, 0.1
                    // gives alpha 0.4 and scale 1.3. From 0.75 alpha falls back to 0.
                    if (progress <= 0.25) {
                        alpha = 4 * progress;
                        scale = 1.5f - 0.5f * alpha;
                    } else if (progress >= 0.75) {
                        alpha = 4 * (1 - progress);
                        scale = 1f;
                    } else {
                        alpha = 1f;
                        scale = 1f;
                    }

                    // Movement starts at 0.25 and spans the remaining 0.75: progress 0.625 maps to
                    // 0.5, which the accelerate-decelerate curve keeps at 0.5, giving 480 px for a
                    // 960 px offset.
                    float interpolated = Math.max(progress - 0.25f, 0) / 0.75f;
                    float animatedProgress = interpolator.getInterpolation(interpolated);
                    int translation = (int) (offset * animatedProgress);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        translationLayout.setAlpha(alpha);
                        translationLayout.setScaleX(scale);
                        translationLayout.setScaleY(scale);
                        // Negated, so the layout moves up the screen.
                        translationLayout.setTranslationY(-translation);
                    }
                }
            });
            animator.addListener(new CancelOnEndListener());
            animator.setDuration(1500);
            // With one repeat in RESTART mode, the whole fade, hold and rise sequence plays twice,
            // 3000 ms in total.
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    /**
     * Only the end callback acts; it runs after the repeated run finishes and cancels whatever
     * animator the field holds at that moment.
     */
    final class CancelOnEndListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animator.cancel();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }
}
