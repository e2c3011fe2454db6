/*
 * Builds a MaterialDialog from a title, a message and two button labels, and forwards each button
 * press to the matching listener method. The built dialog is kept in a public field, which callers
 * may also fill with a dialog they build themselves and then reach later, for example to dismiss
 * it.
 */
package com.fenrelor.snapdownloader.app.ui.main.filemenu.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.contract.PlayListListeners;

/**
 * Two-button dialog whose buttons report to a ConfirmDialogListener.
 */
public final class ConfirmDialog {
    public Context context;
    public MaterialDialog dialog;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the dialog field, so only the most recently shown dialog is tracked. The
     * listener must be non-null, because either button calls into it.
     */
    public final void show(String title, String content, String positiveText, String negativeText, final PlayListListeners.ConfirmDialogListener listener) {
        this.dialog = new MaterialDialog.Builder(this.context).title(title).content(content).positiveText(positiveText).negativeText(negativeText).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                listener.onNegative();
            }
        }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                listener.onPositive();
            }
        }).build();
        this.dialog.show();
    }
}
