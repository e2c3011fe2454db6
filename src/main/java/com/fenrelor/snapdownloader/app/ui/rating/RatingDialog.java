/*
 * Shows a rating dialog with a row of star images and a pointer that invites a tap. onCreate sets
 * the layout, wires the stars and pointer in initViews, then grows the empty stars in with a
 * spring chain in resetStars. Tapping a star reads its rating from the star's tag, fills and
 * bounces the stars up to it, then hands ratings of 4 or more to GooglePlayTipToast and dismisses
 * the dialog once the chain's last spring rests. The pointer starts a second after the views are
 * wired and repeats until onStop cancels it.
 */
package com.fenrelor.snapdownloader.app.ui.rating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.fenrelor.snapdownloader.R;

import java.util.List;

public final class RatingDialog extends Dialog {


    /**
     * Hidden when a star is tapped; the delayed runnable in initViews shows and moves it.
     */
    View clickPoint;
    Activity activity;
    private ViewGroup starsLayout;
    /**
     * Kept so onStop can cancel the endless pointer; stays null if the dialog closes before the
     * delayed runnable runs.
     */
    private ValueAnimator pointerAnimator;

    /**
     * The cast makes an Activity a precondition: any other Context throws ClassCastException here.
     * The Activity is needed later to open the tip toast.
     */
    private RatingDialog(Context context) {
        super(context);
        activity = (Activity) context;
    }

    public static void open(Activity activity) {
        // A null or finishing activity gets no dialog, and the call returns quietly.
        if (activity != null && !activity.isFinishing()) {
            new RatingDialog(activity)
                    .show();
        }
    }


    /**
     * Must run after setContentView, because every lookup here reads the dialog's content;
     * onCreate keeps that order.
     */
    private void initViews() {
        starsLayout = findViewById(R.id.layout_rating_stars);
        clickPoint = findViewById(R.id.rating_click_point);
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            final ImageView star = (ImageView) starsLayout.getChildAt(i);
            star.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each star's tag must hold an integer string, or Integer.valueOf throws. A
                    // tag of "3" makes indices 0, 1 and 2 fill and bounce.
                    final int rating = Integer.valueOf(star.getTag().toString());

                    final ViewGroup stars = starsLayout;
                    // Rebound tension and friction for the control and attached springs, set
                    // higher than the 50 and 6 of the intro chain in resetStars.
                    SpringChain chain = SpringChain.create(70, 7, 70, 7);
                    for (int i = 0; i < stars.getChildCount(); i++) {
                        final int index = i;
                        final ImageView child = (ImageView) stars.getChildAt(i);
                        chain.addSpring(new SimpleSpringListener() {
                            @Override
                            public void onSpringActivate(Spring spring) {
                                // Every star gets a spring in the chain, but only the chosen ones
                                // change, so the chain has the same length for every rating.
                                if (index < rating) {
                                    child.setImageResource(R.drawable.rating_ic_rating_star);
                                }
                            }

                            @Override
                            public void onSpringUpdate(Spring spring) {
                                // With rating 3, only indices 0 to 2 scale; the other stars keep
                                // their size.
                                if (index < rating) {
                                    float scale = (float) spring.getCurrentValue();
                                    child.setScaleX(scale);
                                    child.setScaleY(scale);
                                }
                            }
                        });
                    }
                    // This runs after every star spring. Dismissal is wrapped in a try so a failure
                    // there is only logged and does not crash the click.
                    chain.addSpring(new SimpleSpringListener() {

                        @Override
                        public void onSpringAtRest(Spring spring) {
                            // Ratings of 4 and 5 go on to the market page and tip toast; lower
                            // ratings only close the dialog.
                            if (rating >= 4) {
                                if (activity != null) {
                                    GooglePlayTipToast.showTip(activity);
                                }
                            }

                            try {
                                RatingDialog.this.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Every spring starts at 0, so each chosen star drops to scale 0 and grows
                    // back to 1 as the chain passes it.
                    List<Spring> springs = chain.getAllSprings();
                    for (int j = 0; j < springs.size(); j++) {
                        springs.get(j).setCurrentValue(0);
                    }
                    // Moving the first spring to 1 sets the rest following in order, left to
                    // right, with the extra spring added last.
                    chain.setControlSpringIndex(0).getControlSpring().setEndValue(1.0);
                    // The pointer animator keeps running, but its start listener fires once only,
                    // so the view stays hidden through later repeats.
                    clickPoint.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Moves the pointer back and forth over the fifth star
        clickPoint.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A dialog already dismissed starts no pointer that nothing would stop.
                if (!isShowing()) {
                    return;
                }
                View view = findViewById(R.id.rating_iv_star_5);
                float x = view.getX();
                float y = view.getY();
                // Fixed pixel offsets from the fifth star's position in its parent: a star at
                // (300, 20) gives a target of (317, 60).
                float targetX = x + 17;
                float targetY = y + 40;

                float startX = clickPoint.getX();
                float startY = clickPoint.getY();
                // The names only label values that the update listener reads back; a plain
                // ValueAnimator sets no view property by itself.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", startX, targetX);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", startY, targetY);
                PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("scale", 0, 1);
                ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvhX, pvhY, scaleHolder);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float newX = (Float) animation.getAnimatedValue("translationX");
                        float newY = (Float) animation.getAnimatedValue("translationY");
                        float newScale = (Float) animation.getAnimatedValue("scale");
                        // Start and target are both absolute positions from getX and getY, so setX
                        // and setY are used instead of translation.
                        clickPoint.setX(newX);
                        clickPoint.setY(newY);

                        clickPoint.setScaleX(newScale);
                        clickPoint.setScaleY(newScale);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The pointer becomes visible only once the animation starts, a second
                        // after the views are wired.
                        clickPoint.setVisibility(View.VISIBLE);
                    }

                });
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(800);
                // With REVERSE and an endless repeat, the pointer moves to the star and back, 800
                // ms each way, growing from 0 to 1 and shrinking again on each pass, until
                // onStop cancels it.
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setTarget(clickPoint);
                animator.start();
                pointerAnimator = animator;
            }
        }, 1000);

    }

    /**
     * Called after initViews, which sets starsLayout. Every star first gets the empty image, then
     * all stars grow from scale 0 to 1 in sequence as an intro.
     */
    private void resetStars() {
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            ImageView star = (ImageView) starsLayout.getChildAt(i);
            star.setImageResource(R.drawable.rating_ic_rating_star_empty);
        }

        final ViewGroup stars = starsLayout;
        SpringChain chain = SpringChain.create(50, 6, 50, 6);
        for (int i = 0; i < stars.getChildCount(); i++) {
            final View child = stars.getChildAt(i);

            chain.addSpring(new SimpleSpringListener() {

                @Override
                public void onSpringUpdate(Spring spring) {
                    float scale = (float) spring.getCurrentValue();
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
            });
        }
        // Starting every spring at 0 keeps the stars invisible until the chain reaches them.
        List<Spring> springs = chain.getAllSprings();
        for (int i = 0; i < springs.size(); i++) {
            springs.get(i).setCurrentValue(0);
        }
        chain.setControlSpringIndex(0).getControlSpring().setEndValue(1.0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_layout_rating_dialog_new);
        // A fully transparent window background, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Order matters: initViews needs the content view, and resetStars uses the starsLayout
        // that initViews sets.
        initViews();
        resetStars();
    }

    /**
     * Runs when the dialog is dismissed, after a rating or by back. The endless pointer animation
     * ends here; it would otherwise keep the dialog's views and the activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Null when the dialog is dismissed before the one-second delay has passed.
        if (pointerAnimator != null) {
            pointerAnimator.cancel();
        }
    }
}
