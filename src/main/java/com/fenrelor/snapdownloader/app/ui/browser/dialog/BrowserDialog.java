/*
 * Sizes a dialog's window from two dimension resources and the current screen width; the height
 * stays WRAP_CONTENT.
 */
package com.fenrelor.snapdownloader.app.ui.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.fenrelor.snapdownloader.R;

/**
 * Size helper for the browser's dialogs.
 */
public class BrowserDialog {

    /**
     * Gives the dialog the screen width less a margin on each side, but no more than the maximum
     * dialog width.
     */
    public static void setDialogSize(Context context, Dialog dialog) {
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.browser_dialog_max_width);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.browser_dialog_padding);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: on a 360px screen with 16px padding and a 560px maximum, width = min(560, 328)
        // = 328px. On a 1080px screen the 560px maximum wins.
        int width = Math.min(maxWidth, screenWidth - 2 * padding);
        Window window = dialog.getWindow();
        // getWindow can return null; the size is then left unchanged.
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
