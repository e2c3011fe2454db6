/*
 * Groups two callback types: one for a dialog's positive and negative buttons, and one for
 * reporting a chosen PlayList.
 */
package com.fenrelor.snapdownloader.app.ui.main.filemenu.contract;

import com.fenrelor.snapdownloader.app.table.PlayList;

public final class PlayListListeners {
    public interface ConfirmDialogListener {
        void onPositive();

        void onNegative();
    }

    public interface OnPlayListSelectedListener {
        void onSelected(PlayList playList);
    }
}
