/*
 * Top-anchored variant of ViewHideHandler: Gravity.TOP slides the view upward off screen, and its
 * scroll hook is empty.
 */
package com.fenrelor.snapdownloader.app.ui.browser.observerble;

import android.view.Gravity;
import android.view.View;

public class PageToolbarHideHandler extends ViewHideHandler {

    public PageToolbarHideHandler(View view) {
        super(view, Gravity.TOP);
    }

    @Override
	protected void onScrolled(int oldY, int newY) {

	}
}
