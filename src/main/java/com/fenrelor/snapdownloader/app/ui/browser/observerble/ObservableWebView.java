/*
 * Fans scroll and touch events out to listener lists while still passing every event to WebView.
 * dragging is set on touch down and cleared on up or cancel, so scroll listeners learn whether a
 * finger was down when the scroll happened. On up, the code first checks for a tap against the
 * down point, then falls through to the cancel handling.
 */
package com.fenrelor.snapdownloader.app.ui.browser.observerble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that reports its scrolling, touch down, touch up/cancel and taps to the listeners
 * added to it (the bar hide handlers).
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangeListener {
        void onScrollChanged(int oldY, int newY, boolean dragging);
    }

    public interface OnDownMotionEventListener {
        void onDownMotionEvent();
    }

    public interface OnUpOrCancelMotionEventListener {
        void onUpOrCancelMotionEvent();
    }

    public interface OnClickListener {
        boolean onClick(float x, float y);
    }

    /**
     * Listeners are only ever added, never removed, and are called in the order they were added.
     */
    private final List<OnScrollChangeListener> scrollListeners = new ArrayList<>();
    private final List<OnDownMotionEventListener> downListeners = new ArrayList<>();
    private final List<OnUpOrCancelMotionEventListener> upListeners = new ArrayList<>();
    private final List<OnClickListener> clickListeners = new ArrayList<>();
    private boolean dragging;
    /**
     * The touch-down point in view coordinates, compared with the up point to detect a tap.
     */
    private float downX, downY;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListeners.add(listener);
    }

    public void addOnDownMotionEventListener(OnDownMotionEventListener listener) {
        downListeners.add(listener);
    }

    public void addOnUpOrCancelMotionEventListener(OnUpOrCancelMotionEventListener listener) {
        upListeners.add(listener);
    }

    public void addOnClickListener(OnClickListener listener) {
        clickListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangeListener listener : scrollListeners) {
            // Only vertical offsets are passed on: scrolling from 100 to 140 reports (100, 140,
            // dragging).
            listener.onScrollChanged(oldt, t, dragging);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked strips the pointer index, so extra fingers arrive as ACTION_POINTER_DOWN
        // or ACTION_POINTER_UP and match no case.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                downX = event.getX();
                downY = event.getY();
                for (OnDownMotionEventListener listener : downListeners) {
                    listener.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release close to where the finger went down is a tap.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    for (OnClickListener listener : clickListeners) {
                        // The onClick result is ignored, so every click listener runs and none can
                        // stop the WebView from handling the tap.
                        listener.onClick(event.getX(), event.getY());
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Reached for both up and cancel because the up case falls through; a cancel never
                // reports a tap.
                dragging = false;
                for (OnUpOrCancelMotionEventListener listener : upListeners) {
                    listener.onUpOrCancelMotionEvent();
                }
                break;
        }
        // The super call always runs, so the page receives every touch whatever the listeners do.
        return super.onTouchEvent(event);
    }
}
