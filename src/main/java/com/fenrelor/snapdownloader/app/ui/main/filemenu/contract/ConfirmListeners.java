/*
 * Declares one callback used to report that a confirmed action has been carried out.
 */
package com.fenrelor.snapdownloader.app.ui.main.filemenu.contract;

public final class ConfirmListeners {

    public interface OnConfirmListener {
        void onConfirm();
    }
}
