/*
 * Watches global layouts of the activity's content view and compares the visible frame with the
 * root view's height to decide whether the soft keyboard is up. Each registered listener remembers
 * the last state it reported and calls back only when that state changes.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from the size of the activity's visible frame.
 */
public final class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /** A keyboard covers more than this part of the screen. */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    private KeyboardUtils() {
    }

    /**
     * The activity must already have its content view, since the listener attaches to the view
     * found under android.R.id.content.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Null until the first layout, so the first measurement is always reported.
            private Boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int screenHeight = root.getRootView().getHeight();
                // The gap below the visible frame counts as a keyboard when it exceeds 15% of the
                // height: on a 2000 px screen with frame.bottom at 1200 the gap is 800 > 300, so
                // visible, while a 100 px gap is not. A height of 0 before layout counts as
                // hidden.
                boolean nowVisible = screenHeight > 0
                        && screenHeight - frame.bottom > screenHeight * KEYBOARD_MIN_RATIO;
                // Only changes are reported.
                if (visible == null || visible != nowVisible) {
                    visible = nowVisible;
                    listener.onToggleSoftKeyboard(nowVisible);
                }
            }
        });
    }
}
