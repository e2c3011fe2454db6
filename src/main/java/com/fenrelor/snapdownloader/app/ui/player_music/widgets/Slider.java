/*
 * A custom-drawn seek bar: the setters store min, max and value and request a redraw, onDraw maps
 * the value onto a track inset by the thumb radius, and onTouchEvent maps a touch x back to a
 * value with the same geometry. Playback code and user drags both write the one value field, but
 * only drags reach the listener.
 */
package com.fenrelor.snapdownloader.app.ui.player_music.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrelor.snapdownloader.R;

/**
 * A seek bar over [min, max]. Its listener hears the values the user drags to, never the ones
 * set with setValue, so playback progress can move it without seeking.
 */
public class Slider extends View {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private int min;
    private int max = 100;
    private int value;
    private OnValueChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels (8 dp); the track is inset by it at each end so the whole circle
     * stays inside the view at both extremes.
     */
    private final float thumbRadius;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.gray));
        trackPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        progressPaint.setStrokeWidth(3 * density);
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb's diameter plus vertical padding; width takes what the parent
        // offers.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // Clamped to at least 1 so the division in onTouchEvent never divides by zero when padding
        // and thumb fill the view.
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius - trackStart());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // Example: min 0, max 200, value 50 gives fraction 0.25; values outside the range clamp to
        // the ends, and an empty range (max not above min) puts the thumb at the start.
        float fraction = max > min ? Math.min(1f, Math.max(0f, (value - min) / (float) (max - min))) : 0f;
        float x = trackStart() + fraction * trackWidth();
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, trackPaint);
        // Drawn after the gray track so the accent line and thumb cover it.
        canvas.drawLine(trackStart(), y, x, y, progressPaint);
        canvas.drawCircle(x, y, thumbRadius, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider or an empty range declines touches, leaving them to the parent.
        if (!isEnabled() || max <= min) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                // falls through: the touched point is the first value
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The inverse of the drawing map: with min 0, max 200 and a 400 px track starting
                // at 24 px, a touch at x 124 gives fraction 0.25 and value 50.
                float fraction = Math.min(1f, Math.max(0f, (event.getX() - trackStart()) / trackWidth()));
                int newValue = min + Math.round(fraction * (max - min));
                // The listener hears only real changes, so movement within one step fires nothing.
                if (newValue != value) {
                    value = newValue;
                    invalidate();
                    if (listener != null) {
                        listener.onValueChanged(value);
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setPressed(false);
                }
                return true;
            // A cancelled gesture keeps the last value reached and only clears the pressed look.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
        }
        return false;
    }
}
