/*
 * Draws a two-sided header for normal and incognito tabs, each side with an icon, a label or
 * count, and an underline. The two sides are split at an indicator position that rests at 80% of
 * the width in normal mode and 20% in incognito mode. updateMode stores the mode and runs a 400 ms
 * ValueAnimator between those positions. Each update invalidates, and onDraw turns the current
 * position into a progress value that blends alpha and placement for both sides. The active side
 * spreads over 80% of the width with its label, while the other side shrinks to 20% and shows its
 * count; only that shrunken region passes touches.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrelor.snapdownloader.R;

@TargetApi(11)
public class IncognitoModeSwitchView extends View
        implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Zero counts are drawn as an empty string, so no number appears.
     */
    private int normalTabCount = 0;
    private int incognitoTabCount = 0;
    Paint paint = null;
    private ValueAnimator valueAnimator = null;

    private boolean incognitoMode;

    public IncognitoModeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(getResources().getDimension(R.dimen.incognito_switchView_title_height));
    }


    /**
     * Returns an empty Rect, width 0, for empty text without asking the paint.
     */
    private Rect measureText(String text) {
        Rect bounds = new Rect();
        if (!text.isEmpty()) {
            int length = text.length();
            this.paint.getTextBounds(text, 0, length, bounds);
        }
        return bounds;
    }


    private float getAnimatedOffset() {
        if (this.valueAnimator == null)
            return 0.0F;
        Float animatedValue = (Float) this.valueAnimator.getAnimatedValue();
        if (animatedValue == null)
            return 0.0F;
        return animatedValue;
    }

    /**
     * Listeners are removed before cancelling so the replaced animation fires no cancel or end
     * callbacks, including those added by setAnimationListener.
     */
    private void cancelAnimator() {
        if ((this.valueAnimator == null) || (!this.valueAnimator.isRunning()))
            return;
        this.valueAnimator.removeAllListeners();
        this.valueAnimator.removeAllUpdateListeners();
        this.valueAnimator.cancel();
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Swallow touches while animating and outside the inactive side's area
        if (isAnimating()
                || (this.incognitoMode && motionEvent.getX() > getWidth() * 0.2F)
                || (!this.incognitoMode && motionEvent.getX() < getWidth() * 0.8F))
            return true;
        return super.dispatchTouchEvent(motionEvent);
    }

    void animateSwitch(float from, float to, long duration) {
        cancelAnimator();
        this.valueAnimator = ValueAnimator.ofFloat(new float[] { from, to });
        this.valueAnimator.addUpdateListener(this);
        this.valueAnimator.addListener(this);
        this.valueAnimator.setDuration(duration);
        this.valueAnimator.start();
    }

    public boolean isIncognitoMode() {
        return this.incognitoMode;
    }

    public boolean isAnimating() {
        if (this.valueAnimator == null)
            return false;
        return this.valueAnimator.isRunning();
    }

    /**
     * Returns 0 once the animator stops, so a finished switch reads 0, not 1.
     */
    public float getAnimationFraction() {
        if (isAnimating())
            return this.valueAnimator.getAnimatedFraction();
        return 0.0F;
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }

    /**
     * Each frame invalidates, and onDraw reads the animator's current offset.
     */
    public void onAnimationUpdate(ValueAnimator animator) {
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_browser_multi_tabs_inormal_mode);
        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_browser_multi_tabs_incognito_mode);
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        // Centres the text box vertically. With height 48, top -20 and bottom 5 the box is 25
        // tall, and the baseline is 48 - 11.5 - 5 = 31.5.
        float baseline = getHeight() - (getHeight() - (fontMetrics.bottom - fontMetrics.top)) / 2.0F - fontMetrics.bottom;
        float restOffset = (this.incognitoMode ? 0.2F : 0.8F) * getWidth();
        float offset = isAnimating() ? getAnimatedOffset() : restOffset;
        String[] labels = new String[4];
        labels[0] = getResources().getString(R.string.tabgallery_switch_normal_tabs);
        if (normalTabCount == 0) {
            labels[1] = "";
        } else {
            labels[1] = Integer.toString(normalTabCount);
        }
        labels[2] = getResources().getString(R.string.tabgallery_switch_incognito_tabs);
        if (incognitoTabCount == 0) {
            labels[3] = "";
        } else {
            labels[3] = Integer.toString(incognitoTabCount);
        }
        Rect[] labelBounds = new Rect[4];
        labelBounds[0] = measureText(labels[0]);
        labelBounds[1] = measureText(labels[1]);
        labelBounds[2] = measureText(labels[2]);
        labelBounds[3] = measureText(labels[3]);
        float density = getContext().getResources().getDisplayMetrics().density;
        float lineHeight = 0.5F * density;
        float margin = 5.0F * density;
        // 1 when the indicator is on the normal side, 0 on the incognito side
        float progress = (offset - getWidth() * 0.2F) / (getWidth() * 0.6F);
        // Alpha runs from 125 to 255; at progress 0.5 it is 190, and the label and count below
        // each get half of it, 95.
        int normalAlpha = (int) (progress * 130.0F) + 125;
        float inverseProgress = 1.0F - progress;
        this.paint.setAlpha(normalAlpha);
        drawable1.setAlpha(normalAlpha);
        float halfMargin = margin / 2.0F;
        int incognitoAlpha = (int) (130.0F * inverseProgress) + 125;
        // The normal underline runs from the left margin to just before the indicator, leaving a
        // one-margin gap around the offset before the incognito underline.
        canvas.drawRect(margin, getHeight() - lineHeight, offset - halfMargin, getHeight(), this.paint);
        // Blends two centred positions for icon plus text. At progress 1 the icon and label are
        // centred in the left 80%; at progress 0 the icon and count are centred in the left 20%.
        // With width 1000, label 200 and icon 40, progress 1 gives (800 - 200 - 40 - 10) / 2 =
        // 275.
        float left1 = (getWidth() * 0.8F - labelBounds[0].width() - drawable1.getIntrinsicWidth() - 10.0F) / 2.0F * progress
                + (getWidth() * 0.2F - labelBounds[1].width() - drawable1.getIntrinsicWidth() - 10.0F) / 2.0F * inverseProgress;
        float top1 = (getHeight() - drawable1.getIntrinsicHeight()) / 2.0F;
        drawable1.setBounds((int) left1, (int) top1, (int) (drawable1.getIntrinsicWidth() + left1), (int) (top1 + drawable1.getIntrinsicHeight()));
        drawable1.draw(canvas);
        // The 10 px gap matches the 10 subtracted when centring, so icon, gap and text are centred
        // as one block.
        float textLeft1 = left1 + (drawable1.getIntrinsicWidth() + 10);
        // Label and count share one position and cross-fade as progress changes.
        this.paint.setAlpha((int) (normalAlpha * progress));
        canvas.drawText(labels[0], textLeft1, baseline, this.paint);
        this.paint.setAlpha((int) (normalAlpha * inverseProgress));
        canvas.drawText(labels[1], textLeft1, baseline, this.paint);
        this.paint.setAlpha(incognitoAlpha);
        drawable2.setAlpha(incognitoAlpha);
        canvas.drawRect(offset + halfMargin, getHeight() - lineHeight, getWidth() - margin, getHeight(), this.paint);
        // Mirrors the normal side. At progress 1 the icon and count are centred in the right 20%;
        // at progress 0 the icon and label are centred in the right 80%.
        float left2 = (getWidth() * 0.8F
                + (getWidth() * 0.2F - labelBounds[3].width() - drawable2.getIntrinsicWidth() - 10.0F) / 2.0F) * progress
                + (getWidth() * 0.2F
                + (getWidth() * 0.8F - labelBounds[2].width() - drawable2.getIntrinsicWidth() - 10.0F) / 2.0F) * inverseProgress;
        float top2 = (getHeight() - drawable2.getIntrinsicHeight()) / 2.0F;
        drawable2.setBounds((int) left2, (int) top2, (int) (drawable2.getIntrinsicWidth() + left2), (int) (top2 + drawable2.getIntrinsicHeight()));
        drawable2.draw(canvas);
        float textLeft2 = left2 + (drawable2.getIntrinsicWidth() + 10);
        this.paint.setAlpha((int) (incognitoAlpha * inverseProgress));
        canvas.drawText(labels[2], textLeft2, baseline, this.paint);
        this.paint.setAlpha((int) (incognitoAlpha * progress));
        canvas.drawText(labels[3], textLeft2, baseline, this.paint);
    }

    /**
     * Does nothing until an animator exists. Listeners attach to the current animator only and are
     * left behind when the next switch replaces it.
     */
    public void setAnimationListener(ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
        if (this.valueAnimator != null) {
            if (updateListener != null)
                this.valueAnimator.addUpdateListener(updateListener);
            if (listener != null)
                this.valueAnimator.addListener(listener);
        }
    }
    /**
     * Changes the resting side without animating or invalidating; the new rest offset shows on the
     * next draw.
     */
    public void setIncognitoMode(boolean incognitoMode) {
        this.incognitoMode = incognitoMode;
    }

    public void setIncognitoTabCount(int count) {
        this.incognitoTabCount = count;
    }

    public void setNormalTabCount(int count) {
        this.normalTabCount = count;
    }

    public void updateMode(boolean incognitoMode) {
        this.incognitoMode = incognitoMode;
        if (this.incognitoMode) {
            // Positions come from the width at call time, so before layout both ends are 0. The
            // animation always starts from the other side's resting position.
            animateSwitch(getWidth() * 0.8F, getWidth() * 0.2F, 400L);
            return;
        }
        animateSwitch(getWidth() * 0.2F, getWidth() * 0.8F, 400L);
    }

}
