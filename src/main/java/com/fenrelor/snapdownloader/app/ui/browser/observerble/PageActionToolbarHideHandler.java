/*
 * Bottom-anchored hide handler: Gravity.BOTTOM makes dragging slide the view down off screen, and
 * its scroll hook does nothing.
 */
package com.fenrelor.snapdownloader.app.ui.browser.observerble;

import android.view.Gravity;
import android.view.View;

public class PageActionToolbarHideHandler extends ViewHideHandler {

    public PageActionToolbarHideHandler(View view) {
        super(view, Gravity.BOTTOM);
    }

    @Override
	protected void onScrolled(int oldY, int newY) {

	}
}
