package com.fenrelor.snapdownloader.app.ui.browser.observerble;

import android.view.View;

import com.fenrelor.snapdownloader.app.ui.browser.utils.ViewAnimations;

/**
 * Slides a bar off-screen as the web view scrolls and brings it back on a tap or near the top.
 * Gravity is Gravity.BOTTOM (80) or Gravity.TOP (48).
 */
public abstract class ViewHideHandler implements ObservableWebView.OnDownMotionEventListener, ObservableWebView.OnScrollChangeListener, ObservableWebView.OnUpOrCancelMotionEventListener, ObservableWebView.OnClickListener {

    private final int gravity;
    private final View hideableView;

    public ViewHideHandler(View view, int i) {
        this.hideableView = view;
        this.gravity = i;
    }

    private void ensureDisplayed() {
        ViewAnimations.ensureTranslationY(this.hideableView, 0);
    }

    private void ensureHidden() {
        View view = this.hideableView;
        ViewAnimations.ensureTranslationY(view, this.gravity == 80 ? view.getHeight() : -view.getHeight());
    }

    @Override
	public boolean onClick(float f, float f2) {
        ensureDisplayed();
        return false;
    }

    @Override
	public void onDownMotionEvent() {
    }

	protected abstract void onScrolled(int i, int i2);

    @Override
	public void onScrollChanged(int i, int i2, boolean z) {
        if (this.webView == null) {
            return;
        }
        onScrolled(i, i2);
        // While the scroll is within one view height of the top, the bar is always shown.
        if (i2 <= this.webView.getHeight()) {
            ensureDisplayed();
            return;
        }
        // Without z, or with another gravity, the bar resets to shown.
        int i3 = 0;
        // The offset follows the scroll delta, clamped between shown and hidden. For example, a
        // bottom bar of height 100 at 40 with delta 30 moves to 70.
        int i4 = i2 - i;
        if (z) {
            int i5 = this.gravity;
            if (i5 == 80) {
                if (i < i2) {
                    i3 = Math.min(this.hideableView.getHeight(), ((int) this.hideableView.getTranslationY()) + i4);
                } else {
                    i3 = Math.max(0, ((int) this.hideableView.getTranslationY()) + i4);
                }
            } else if (i5 == 48) {
                if (i > i2) {
                    i3 = Math.min(0, ((int) this.hideableView.getTranslationY()) - i4);
                } else {
                    i3 = Math.max(-this.hideableView.getHeight(), ((int) this.hideableView.getTranslationY()) - i4);
                }
            }
        }
        this.hideableView.setTranslationY(i3);
    }

    // Snaps a partly moved view to fully shown or fully hidden, whichever is closer.
    @Override
	public void onUpOrCancelMotionEvent() {
        int height;
        int translationY = (int) this.hideableView.getTranslationY();
        int height2 = this.hideableView.getHeight();
        int i = this.gravity;
        // For a bottom bar of height 100, an offset of 50 snaps shown and 51 snaps hidden. Bars
        // already fully shown or hidden are left alone.
        if (i != 80 || translationY == 0 || translationY >= height2) {
            if (i != 48 || translationY == 0 || translationY <= (height = -height2)) {
                return;
            }
            if (translationY > height / 2) {
                ensureDisplayed();
                return;
            }
        } else if (translationY <= height2 / 2) {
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
        // Equal old and new scroll with z false, so the bar always ends up shown.
        onScrollChanged(this.webView.getScrollY(), this.webView.getScrollY(), false);
    }
}
