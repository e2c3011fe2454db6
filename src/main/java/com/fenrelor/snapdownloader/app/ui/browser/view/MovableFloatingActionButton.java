/*
 * Handles its own touches. On down it records where the finger started and the offset to the
 * button's corner. On move it places the button under the finger, clamped to the parent. On up it
 * treats a small overall movement as a click.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A floating action button the user can drag anywhere inside its parent; a touch that hardly
 * moves is a click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    /**
     * Measured in raw screen pixels; on release, a movement smaller than this on both axes counts
     * as a click.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;
    private float downRawX, downRawY;
    private float dX, dY;

    public MovableFloatingActionButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The offset keeps the button's position relative to the finger. For example, a
                // button at x 100 touched at raw x 130 gives dX -30, so a later raw x of 200 puts
                // it at 170.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The button must sit directly in a view, since the parent is cast to View before
                // its type is checked.
                View parent = (View) view.getParent();
                float x = event.getRawX() + dX;
                float y = event.getRawY() + dY;
                if (parent instanceof ViewGroup) {
                    // Kept inside the parent.
                    x = Math.max(0, Math.min(parent.getWidth() - view.getWidth(), x));
                    y = Math.max(0, Math.min(parent.getHeight() - view.getHeight(), y));
                }
                view.setX(x);
                view.setY(y);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    // performClick runs the click listener, and its result becomes the touch
                    // result.
                    return performClick();
                }
                return true;
            default:
                // Other actions, such as cancel, go to the button's normal touch handling.
                return super.onTouchEvent(event);
        }
    }
}
