/*
 * A ViewGroup that plays a bookmark animation on a snapshot bitmap. The caller hands the bitmap to
 * setupBookmarkImage, which cuts it into left and right halves shown by two child image views and
 * computes the shared offsets transX and transY; start then runs a chain of steps, each begun by
 * the previous step's end listener. The halves shrink and the left half flips over the right, then
 * top and bottom views replace them and the bottom flips down to show a star. Finally the star
 * shrinks while an ObjectAnimator moves it along a cubic path through setButtonLoc, and
 * ResetOnEndListener restores every view and reports onFinished. Without a prior
 * setupBookmarkImage the offsets stay 0 and the halves have no image.
 */
package com.fenrelor.snapdownloader.app.ui.browser.bookmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.fenrelor.snapdownloader.R;

import java.util.ArrayList;
import java.util.Collection;

public class BookMarkAnimationView extends ViewGroup {
    /**
     * Fraction of a quarter of the bitmap size used by computeTranslation for both the X and the Y
     * offset.
     */
    private static final float transXBase = 0.7f;
    /**
     * Multiplier on camera distance before each flip; resetViews applies its inverse to undo it.
     */
    private static final float transYBase = 4.0f;
    /**
     * Pixel offsets from computeTranslation; transX is negative so the halves move left, and
     * transY is positive so the top and bottom move down.
     */
    private int transX = 0;
    private int transY = 0;
    /**
     * Bitmap size kept for animateButtonPath, which uses it to place the end of the star's path.
     */
    private int bmpWidth = 0;
    private int bmpHeight = 0;
    private ImageView leftHalfView;
    private ImageView rightHalfView;
    private ImageView topView;
    private ImageView bottomView;
    /**
     * Halves cut from the source bitmap, held so onDetachedFromWindow can recycle them.
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Display density, used to turn dp offsets into pixels and as the fallback camera-distance
     * base.
     */
    private float density = 1.f;
    /**
     * Pixel gap above all four children in onLayout.
     */
    private int topMargin;
    private BookMarkAnimationViewListener bookMarkAnimationViewListener;

    /**
     * onStarted fires from start right after the first animators begin; onFinished fires from
     * ResetOnEndListener after the views are reset.
     */
    public interface BookMarkAnimationViewListener {
        void onStarted();
        void onFinished();
    }

    public void setBookMarkAnimationViewListener(BookMarkAnimationViewListener listener) {
        bookMarkAnimationViewListener = listener;
    }
    public BookMarkAnimationView(Context context) {
        this(context, null);
    }

    /**
     * Children are added as left, right, top, bottom, so child indices 0 to 3 follow that order,
     * which getChildDrawingOrder relies on. Top and bottom start GONE and appear only in
     * animateBottomFlip.
     */
    public BookMarkAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftHalfView = new ImageView(context);
        rightHalfView = new ImageView(context);
        topView = new ImageView(context);
        topView.setBackgroundResource(R.drawable.kui_bookmark_anim_top_bg);
        topView.setVisibility(View.GONE);
        bottomView = new ImageView(context);
        bottomView.setScaleType(ImageView.ScaleType.CENTER);
        bottomView.setBackgroundResource(R.drawable.kui_bookmark_anim_bottom_bg);
        bottomView.setVisibility(View.GONE);
        addView(leftHalfView);
        addView(rightHalfView);
        addView(topView);
        addView(bottomView);
        density = context.getResources().getDisplayMetrics().density;
        setChildrenDrawingOrderEnabled(true);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.bookmark_anim_top_margin);
    }

    /**
     * Swaps the first two draw slots so the right half (child 1) is drawn before the left half
     * (child 0); when the left half rotates 180 degrees about its right edge it lands over the
     * right half and is drawn on top. Top and bottom keep their slots.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (i == 0) {
            return 1;
        }
        else if (i == 1) {
            return 0;
        }
        return i;
    }

    /**
     * Frees the two half bitmaps when the view leaves the window; the isRecycled checks make a
     * repeated detach harmless.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // For width 400, height 600 and topMargin 40:
        // halves are 200 wide, top and bottom are 280 tall, cornerX is l + 100, the top spans t +
        // 40..t + 320, and the bottom spans t + 320..t + 600.
        int halfWidth = width / 2;
        // Height left under topMargin is split evenly between the top and bottom views, which are
        // as wide as one half and centred horizontally.
        int halfHeight = (height - topMargin) / 2;
        leftHalfView.layout(l, t + topMargin, l + halfWidth, b);
        rightHalfView.layout(l + halfWidth, t + topMargin, r, b);
        int cornerX = l + ((width - halfWidth) / 2);
        topView.layout(cornerX, t + topMargin, cornerX + halfWidth, t + topMargin + halfHeight);
        bottomView.layout(cornerX, t + topMargin + halfHeight, cornerX + halfWidth, t + topMargin + halfHeight * 2);
        // updatePivots reads each child's own size, so it must run after the children have been
        // laid out here.
        updatePivots(width, height);
    }

    /**
     * The left half pivots on its right edge and the right half on its left edge, so both shrink
     * toward the centre seam and the left half swings over the right. The top pivots on its bottom
     * edge and the bottom on its top edge, so they scale and flip about their shared seam.
     */
    private void updatePivots(int width, int height) {
        leftHalfView.setPivotX(leftHalfView.getWidth());
        leftHalfView.setPivotY(leftHalfView.getHeight() / 2);
        rightHalfView.setPivotX(0);
        rightHalfView.setPivotY(rightHalfView.getHeight() / 2);
        topView.setPivotX(topView.getWidth() / 2);
        topView.setPivotY(topView.getHeight());
        bottomView.setPivotX(bottomView.getWidth() / 2);
        bottomView.setPivotY(0);
    }

    /**
     * Multiplies the view's current camera distance, using 1280 times density as the base below
     * API 16. A flip sets it to 4 times, and resetViews multiplies by 1/4, so D becomes 4D and
     * then D again.
     */
    private void setScaledCameraDistance(View view, float scale) {
        float cameraDistance = Build.VERSION.SDK_INT >= 16 ? view.getCameraDistance() : (1280 * density);
        cameraDistance *= scale;
        view.setCameraDistance(cameraDistance);
    }

    /**
     * Both crops are width / 2 wide; for a width of 101 each half is 50 pixels and the last column
     * is dropped. Any Throwable while cropping, such as running out of memory, leaves grey halves
     * instead.
     */
    public void setupBookmarkImage(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        bmpWidth = width;
        bmpHeight = height;

        try {
            leftBitmap = Bitmap.createBitmap(bmp, 0, 0, width / 2, height);
            rightBitmap = Bitmap.createBitmap(bmp, width / 2, 0, width / 2, height);
            leftHalfView.setBackgroundDrawable(new BitmapDrawable(leftBitmap));
            rightHalfView.setBackgroundDrawable(new BitmapDrawable(rightBitmap));
        } catch (Throwable e) {
            leftHalfView.setBackgroundColor(Color.parseColor("#888888"));
            rightHalfView.setBackgroundColor(Color.parseColor("#888888"));
        }

        // The source bitmap is recycled here, so the caller must not draw it afterwards.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }

        updatePivots(width, height);
        // Offsets depend only on the bitmap size, so they are fixed until the next
        // setupBookmarkImage.
        computeTranslation(width, height);
    }

    /**
     * Builds a 4x5 colour matrix that is the identity plus darkenFactor in the offset column of
     * red, green and blue, alpha untouched; a factor of -50 lowers each colour channel by 50 on
     * the 0 to 255 scale and a positive one brightens it.
     */
    private void setBrightnessFilter(ImageView view, int darkenFactor) {
        ColorMatrix matrix = new ColorMatrix();

        float[] array = new float[20];
        int i = 0;
        array[i++] = 1f;
        array[i++] = 0f;
        array[i++] = 0f;
        array[i++] = 0f;
        array[i++] = darkenFactor;
        array[i++] = 0f;
        array[i++] = 1f;
        array[i++] = 0f;
        array[i++] = 0f;
        array[i++] = darkenFactor;
        array[i++] = 0f;
        array[i++] = 0f;
        array[i++] = 1f;
        array[i++] = 0f;
        array[i++] = darkenFactor;
        array[i++] = 0f;
        array[i++] = 0f;
        array[i++] = 0f;
        array[i++] = 1f;
        array[i++] = 0f;
        matrix.set(array);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private void resetViews() {
        leftHalfView.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the views laid out, and the bottom view gets its original background
        // back for the next run. The flipped views get their camera distance back too.
        leftHalfView.setScaleX(1.f);
        leftHalfView.setScaleY(1.f);
        leftHalfView.setTranslationX(0);
        leftHalfView.setRotationY(0);
        setScaledCameraDistance(leftHalfView, 1f / transYBase);
        rightHalfView.setVisibility(View.INVISIBLE);
        rightHalfView.setScaleX(1.f);
        rightHalfView.setScaleY(1.f);
        rightHalfView.setTranslationX(0);
        topView.setVisibility(View.INVISIBLE);
        topView.setScaleX(1.f);
        topView.setScaleY(1.f);
        topView.setTranslationX(0);
        topView.setTranslationY(0);
        bottomView.setVisibility(View.INVISIBLE);
        bottomView.setScaleX(1.f);
        bottomView.setScaleY(1.f);
        bottomView.setRotationX(0);
        setScaledCameraDistance(bottomView, 1f / transYBase);
        bottomView.setTranslationX(0);
        bottomView.setTranslationY(0);
        // Clears the star image that animateBottomFlip put on the bottom view.
        bottomView.setImageDrawable(null);
        bottomView.setBackgroundResource(R.drawable.kui_bookmark_anim_bottom_bg);
    }

    /**
     * Integer division happens before the fraction: for width 400 and height 600, 400 / 4 = 100
     * times 0.7 gives transX -70, and 600 / 4 = 150 times 0.7 gives transY 105.
     */
    private void computeTranslation(int width, int height) {
        transX = (int) (-1f * (width / 4) * transXBase);
        transY = (int) (1f * (height / 4) * transXBase);
    }

    /**
     * Both halves shrink to 0.7 over 300 ms; only the left half's animator carries a listener, and
     * since both share the duration its end starts animateHalvesSlide.
     */
    private void animateHalvesScaleDown() {
        leftHalfView.setVisibility(View.VISIBLE);
        rightHalfView.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator1 = leftHalfView.animate();
        animator1.setInterpolator(linearInterpolator);
        animator1.scaleX(0.7f);
        animator1.scaleY(0.7f);
        animator1.setDuration(300);
        animator1.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animateHalvesSlide();
            }
        });
        ViewPropertyAnimator animator2 = rightHalfView.animate();
        animator2.setInterpolator(linearInterpolator);
        animator2.scaleX(0.7f);
        animator2.scaleY(0.7f);
        animator2.setDuration(300);
        animator1.start();
        animator2.start();
    }

    /**
     * Two 150 ms stages: first both halves slide to transX / 2 while the left half turns to 90
     * degrees, edge-on; then both slide to transX while the left half finishes at 180. With transX
     * -70 that is -35, then -70.
     */
    private void animateHalvesSlide() {
        setScaledCameraDistance(leftHalfView, transYBase);
        ViewPropertyAnimator v1Animator1 = leftHalfView.animate();
        v1Animator1.setInterpolator(linearInterpolator);
        v1Animator1.translationX(transX / 2);
        v1Animator1.rotationY(90.f);
        v1Animator1.setDuration(150);
        v1Animator1.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Swapping the background while the left half is edge-on hides the change, so its
                // back face shows this drawable instead of the mirrored snapshot.
                leftHalfView.setBackgroundResource(R.drawable.kui_bookmark_anim_left_bg);
                ViewPropertyAnimator v1Animator2 = leftHalfView.animate();
                // The view keeps one ViewPropertyAnimator whose listener persists; clearing it
                // before cancel keeps this listener from firing again when the second stage ends
                // and restarting it.
                v1Animator2.setListener(null);
                v1Animator2.cancel();
                v1Animator2.setInterpolator(linearInterpolator);
                v1Animator2.translationX(transX);
                v1Animator2.rotationY(180.f);
                v1Animator2.setDuration(150);
                ViewPropertyAnimator v2Animator2 = rightHalfView.animate();
                v2Animator2.cancel();
                // The right half's second stage is the one whose end moves on to
                // animateBottomFlip.
                v2Animator2.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animateBottomFlip();
                    }
                });
                v2Animator2.setInterpolator(linearInterpolator);
                v2Animator2.translationX(transX);
                v2Animator2.setDuration(150);
                v1Animator2.start();
                v2Animator2.start();
            }
        });
        ViewPropertyAnimator v2Animator1 = rightHalfView.animate();
        v2Animator1.setInterpolator(linearInterpolator);
        v2Animator1.translationX(transX / 2);
        v2Animator1.setDuration(150);
        v1Animator1.start();
        v2Animator1.start();
    }

    private void animateBottomFlip() {
        // The halves are hidden and their listeners cleared, so a leftover listener does not fire
        // during the next run's first stages.
        leftHalfView.setVisibility(View.INVISIBLE);
        rightHalfView.setVisibility(View.INVISIBLE);
        leftHalfView.animate().setListener(null);
        rightHalfView.animate().setListener(null);
        // Top and bottom start at 0.7 to match the size the halves ended at.
        topView.setScaleX(0.7f);
        topView.setScaleY(0.7f);
        bottomView.setScaleX(0.7f);
        bottomView.setScaleY(0.7f);
        topView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        setScaledCameraDistance(bottomView, transYBase);
        // v3Animator1 drives bottomView and v4Animator1 drives topView. Only the bottom view's
        // listener continues the sequence.
        ViewPropertyAnimator v3Animator1 = bottomView.animate();
        v3Animator1.setInterpolator(linearInterpolator);
        v3Animator1.translationY(transY / 2);
        v3Animator1.rotationX(90.f);
        v3Animator1.setDuration(150);
        v3Animator1.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Star image and background are set while the bottom view is edge-on at 90
                // degrees, as is the rotationY change, so none of the switching is seen.
                bottomView.setImageResource(R.drawable.kui_bookmark_ani_star);
                bottomView.setBackgroundResource(R.drawable.kui_bookmark_anim_star_bg);
                bottomView.setRotationY(180.f);
                // Here v4Animator2 drives bottomView and v3Animator2 drives topView; the bottom's
                // listener is cleared before cancel for the same reason as in animateHalvesSlide.
                ViewPropertyAnimator v4Animator2 = bottomView.animate();
                v4Animator2.setListener(null);
                v4Animator2.cancel();
                v4Animator2.setInterpolator(linearInterpolator);
                v4Animator2.translationY(transY);
                v4Animator2.rotationX(180.f);
                v4Animator2.setDuration(150);
                ViewPropertyAnimator v3Animator2 = topView.animate();
                v3Animator2.cancel();
                // The top view's second stage ends the flip and starts animateStarSettle.
                v3Animator2.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animateStarSettle();
                    }
                });
                v3Animator2.setInterpolator(linearInterpolator);
                v3Animator2.translationY(transY);
                v3Animator2.setDuration(150);
                v4Animator2.start();
                v3Animator2.start();
            }
        });
        ViewPropertyAnimator v4Animator1 = topView.animate();
        v4Animator1.cancel();
        v4Animator1.setInterpolator(linearInterpolator);
        v4Animator1.translationY(transY / 2);
        v4Animator1.setDuration(150);
        v3Animator1.start();
        v4Animator1.start();
    }

    /**
     * The top is hidden and its listener cleared; the bottom view shrinks to 0.08 over 300 ms
     * while animateButtonPath moves it over the same 300 ms. Scale and translation are separate
     * properties, so the two animators run together.
     */
    private void animateStarSettle() {
        topView.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        topView.animate().setListener(null);
        ViewPropertyAnimator v4Animator = bottomView.animate();
        v4Animator.cancel();
        // This listener ends the whole run: it resets the views and calls onFinished.
        v4Animator.setListener(new ResetOnEndListener(this, v4Animator));
        v4Animator.setDuration(300);
        v4Animator.scaleX(0.08f);
        v4Animator.scaleY(0.08f);
        v4Animator.start();

        animateButtonPath();
    }

    /**
     * The path starts at (0, transY), where the bottom view ended its flip, and curves to a point
     * left of and below centre. For bmpWidth 400, bmpHeight 600 and density 2 it ends at (-260,
     * 290) with control points (-100, -100) and (-160, 190); the 100-pixel control offsets are not
     * scaled by density.
     */
    private void animateButtonPath() {
        final int padding = 5; // offset in dp
        final int maxTranslationX = 30;
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.addMovePoint(0, transY);
        pathBuilder.addCubicPoint(
                -100, -100,
                -(bmpWidth / 2) - maxTranslationX * density + 100, bmpHeight / 2 - padding * density - 100,
                -(bmpWidth / 2) - maxTranslationX * density, bmpHeight / 2 - padding * density);
        // ObjectAnimator finds setButtonLoc by reflection from the name buttonLoc, so renaming
        // that method stops the motion. The two keyframes form one segment handed to
        // PathEvaluator.
        ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc", new PathEvaluator(), pathBuilder.getPoints().toArray());
        anim.setInterpolator(linearInterpolator);
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Only pointX and pointY of the interpolated point are used, as translations of the bottom
     * view.
     */
    public void setButtonLoc(PathPoint newLoc) {
        bottomView.setTranslationX(newLoc.pointX);
        bottomView.setTranslationY(newLoc.pointY);
    }

    /**
     * onStarted is called as soon as the first animators are started, not when they finish.
     */
    public void start() {
        animateHalvesScaleDown();
        if (bookMarkAnimationViewListener != null) {
            bookMarkAnimationViewListener.onStarted();
        }
    }

    /**
     * Holds the animator it is attached to so that it can remove itself when the animation ends.
     */
    class ResetOnEndListener extends AnimatorListenerAdapter {
        final BookMarkAnimationView view;
        final ViewPropertyAnimator animator;

        ResetOnEndListener(BookMarkAnimationView view, ViewPropertyAnimator animator) {
            this.view = view;
            this.animator = animator;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The listener clears itself so it does not fire again on the next run's bottomView
            // animations.
            this.animator.setListener(null);
            view.resetViews();
            if (view.bookMarkAnimationViewListener != null) {
                view.bookMarkAnimationViewListener.onFinished();
            }
        }
    }

    /**
     * kind is 0 for move, 1 for line and 2 for cubic; a cubic point carries the control points of
     * the segment that ends at it. The constructors are private, so points come only from the
     * static factories.
     */
    public static class PathPoint {
        int kind;
        float pointX, pointY;
        float ctrl1X, ctrl1Y, ctrl2X, ctrl2Y;

        private PathPoint(float c1X, float c1Y, float c2X, float c2Y, float pX, float pY) {
            ctrl1X = c1X; ctrl1Y = c1Y; ctrl2X = c2X; ctrl2Y = c2Y;
            pointX = pX; pointY = pY;
            kind = 2;
        }

        private PathPoint(int aKind, float pX, float pY) {
            kind = aKind;
            pointX = pX;
            pointY = pY;
        }

        public static PathPoint linePoint(float pX, float pY) {
            return new PathPoint(1, pX, pY);
        }

        public static PathPoint cubicPoint(
                float c1X, float c1Y, float c2X, float c2Y, float pX, float pY) {
            return new PathPoint(c1X, c1Y, c2X, c2Y, pX, pY);
        }

        public static PathPoint movePoint(float pX, float pY) {
            return new PathPoint(0, pX, pY);
        }
    }

    /**
     * Collects points in order; the first should be a move point, since the evaluator uses it only
     * as a segment start. getPoints returns the live list.
     */
    public class PathBuilder {
        private ArrayList points = new ArrayList();

        public Collection getPoints() {
            return points;
        }

        public void addMovePoint(float pX, float pY) {
            points.add(PathPoint.movePoint(pX, pY));
        }

        public void addCubicPoint(
                float c1X, float c1Y, float c2X, float c2Y, float pX, float pY) {
            points.add(PathPoint.cubicPoint(c1X, c1Y, c2X, c2Y, pX, pY));
        }

        public void addLinePoint(float pX, float pY) {
            points.add(PathPoint.linePoint(pX, pY));
        }
    }

    /**
     * The kind of the end point picks the formula: cubic Bezier from start through the end's two
     * controls, straight line, or a jump to the end. At t = 0.5 the cubic weights are 0.125,
     * 0.375, 0.375, 0.125, so the example path in animateButtonPath gives X = 0 - 37.5 - 60 - 32.5
     * = -130.
     */
    public class PathEvaluator implements TypeEvaluator {
        public PathPoint interpolatePoint(float t, PathPoint start, PathPoint end) {
            float pX;
            float pY;
            if (end.kind == 2) {
                float omt = 1 - t;
                pX = omt * omt * omt * start.pointX +
                        3 * omt * omt * t * end.ctrl1X +
                        3 * omt * t * t * end.ctrl2X +
                        t * t * t * end.pointX;
                pY = omt * omt * omt * start.pointY +
                        3 * omt * omt * t * end.ctrl1Y +
                        3 * omt * t * t * end.ctrl2Y +
                        t * t * t * end.pointY;
            } else if (end.kind == 1) {
                pX = ((end.pointX - start.pointX) * t) + start.pointX;
                pY = start.pointY + ((end.pointY - start.pointY) * t);
            } else {
                pX = end.pointX;
                pY = end.pointY;
            }
            return PathPoint.movePoint(pX, pY);
        }

        /**
         * Keyframe values must be PathPoint objects, since they are cast here without a check.
         */
        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            return interpolatePoint(t, (PathPoint) startValue, (PathPoint) endValue);
        }
    }
}
