/*
 * Slides a view off screen and back by changing its Y translation as an ObservableWebView scrolls.
 * setScrollView stores the web view and registers this object for scroll, down, up-or-cancel and
 * click events, and without it scroll events and update do nothing. While dragging, scroll deltas
 * move the view between shown at 0 and hidden at its full height, down or up by gravity. On
 * release it snaps to one end, and a click or a scroll position within the first web view height
 * shows it.
 */
package com.fenrelor.snapdownloader.app.ui.browser.observerble;

import android.view.Gravity;
import android.view.View;

import com.fenrelor.snapdownloader.app.ui.browser.utils.ViewAnimations;

public abstract class ViewHideHandler implements ObservableWebView.OnDownMotionEventListener, ObservableWebView.OnScrollChangeListener, ObservableWebView.OnUpOrCancelMotionEventListener, ObservableWebView.OnClickListener {

    private final int gravity;
    private final View hideableView;

    public ViewHideHandler(View view, int gravity) {
        this.hideableView = view;
        this.gravity = gravity;
    }

    private void ensureDisplayed() {
        ViewAnimations.ensureTranslationY(this.hideableView, 0);
    }

    private void ensureHidden() {
        // Hidden means moved by the full height: a height of 120 gives 120 for BOTTOM and -120 for
        // any other gravity.
        ViewAnimations.ensureTranslationY(this.hideableView, this.gravity == Gravity.BOTTOM ? this.hideableView.getHeight() : -this.hideableView.getHeight());
    }

    @Override
	public boolean onClick(float x, float y) {
        ensureDisplayed();
        return false;
    }

    @Override
	public void onDownMotionEvent() {
    }

	protected abstract void onScrolled(int oldY, int newY);

    @Override
	public void onScrollChanged(int oldY, int newY, boolean dragging) {
        if (this.webView == null) {
            return;
        }
        onScrolled(oldY, newY);
        // With a web view height of 800 and newY of 600, the view is shown whatever the drag
        // state.
        if (newY <= this.webView.getHeight()) {
            ensureDisplayed();
            return;
        }
        // Without dragging, or with another gravity, the bar resets to shown.
        int newTranslationY = 0;
        int delta = newY - oldY;
        if (dragging) {
            if (this.gravity == Gravity.BOTTOM) {
                if (oldY < newY) {
                    // Height 100, translation 70 and delta 50 give min(100, 120) = 100, so the
                    // view is fully hidden.
                    newTranslationY = Math.min(this.hideableView.getHeight(), ((int) this.hideableView.getTranslationY()) + delta);
                } else {
                    newTranslationY = Math.max(0, ((int) this.hideableView.getTranslationY()) + delta);
                }
            } else if (this.gravity == Gravity.TOP) {
                if (oldY > newY) {
                    // TOP subtracts delta: translation -80 scrolling up by 30 gives min(0, -50) =
                    // -50.
                    newTranslationY = Math.min(0, ((int) this.hideableView.getTranslationY()) - delta);
                } else {
                    newTranslationY = Math.max(-this.hideableView.getHeight(), ((int) this.hideableView.getTranslationY()) - delta);
                }
            }
        }
        // Set directly rather than through ViewAnimations, so the view follows each scroll step.
        this.hideableView.setTranslationY(newTranslationY);
    }

    // Snaps a partly moved view to fully shown or fully hidden, whichever is closer.
    @Override
	public void onUpOrCancelMotionEvent() {
        int hiddenY;
        int translationY = (int) this.hideableView.getTranslationY();
        int viewHeight = this.hideableView.getHeight();
        // For BOTTOM with height 100, a translation of 50 snaps to shown and 51 to hidden. Views
        // already at either end, or with another gravity, are left as they are.
        if (this.gravity != Gravity.BOTTOM || translationY == 0 || translationY >= viewHeight) {
            if (this.gravity != Gravity.TOP || translationY == 0 || translationY <= (hiddenY = -viewHeight)) {
                return;
            }
            // hiddenY is always assigned here, because reaching this line needs the TOP test to
            // pass. With height 100, -49 snaps to shown and -50 to hidden.
            if (translationY > hiddenY / 2) {
                ensureDisplayed();
                return;
            }
        } else if (translationY <= viewHeight / 2) {
            ensureDisplayed();
            return;
        }
        ensureHidden();
    }

    private ObservableWebView webView;

    public void setScrollView(ObservableWebView observableWebView) {
        this.webView = observableWebView;
        if (observableWebView != null) {
            observableWebView.addOnScrollChangeListener(this);
            this.webView.addOnDownMotionEventListener(this);
            this.webView.addOnUpOrCancelMotionEventListener(this);
            this.webView.addOnClickListener(this);
        }
    }

    public void update() {
        if (this.webView == null) {
            return;
        }
        // Equal old and new scroll with dragging false, so the bar always ends up shown.
        onScrollChanged(this.webView.getScrollY(), this.webView.getScrollY(), false);
    }
}
