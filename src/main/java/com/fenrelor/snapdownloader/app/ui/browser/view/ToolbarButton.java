/*
 * An image button whose tint follows its press and enabled state. Pressing turns it yellow, and
 * releasing or cancelling brings back the theme color 200 ms later. Disabling it paints it gray.
 * setEnabled sets the tint before handing the state to the superclass, so calling it again with
 * the current state reapplies the right tint, which is what updateNightMode does. onTouchEvent
 * changes only colors and then passes every event on to the superclass, so click handling works as
 * usual.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.utils.ResourceUtils;

public class ToolbarButton extends AppCompatImageButton {
    private static final String TAG = "ToolbarButton";
    /**
     * Created with no arguments, so it is bound to the looper of the thread that constructs the
     * button; the delayed tint resets run on that thread.
     */
    Handler handler = new Handler();

    /**
     * Applies no tint; ToolbarTextButton uses this constructor and sets the tint itself.
     */
    public ToolbarButton(Context context) {
        super(context);
    }

    /**
     * The constructor used when inflating from XML tints the icon with the theme color right away.
     */
    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(ResourceUtils.getThemeColor(getContext()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button keeps its gray tint, but the event still reaches the superclass.
        if (isEnabled()) {
            // getActionMasked removes the pointer index bits; pointer-down and pointer-up actions
            // match no case and leave the tint alone.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    this.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorYellow));
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // The tint is restored 200 ms after release or a cancelled press, so the yellow
                    // press highlight stays visible. isEnabled is checked again when this runs,
                    // because the button may have been disabled during the delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setColorFilter((isEnabled()) ?
                                    ResourceUtils.getThemeColor(getContext()) :
                                    ContextCompat.getColor(getContext(), R.color.colorGray));
                        }
                    }, 200);
                    break;
                }
            }
        }
        // Returning the superclass result keeps click and long-click detection working.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled button turns gray and an enabled one takes the current theme color.
        setColorFilter((!enabled) ? ContextCompat.getColor(getContext(), R.color.colorGray) :
                ResourceUtils.getThemeColor(getContext()));
        super.setEnabled(enabled);
    }

    /**
     * Reapplies the tint for the current enabled state, so a theme color that changed since the
     * last tint is picked up.
     */
    public void updateNightMode(boolean nightMode) {
        setEnabled(isEnabled());
    }
}
