/*
 * Four item states: initial, normal, folded and selected.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

public enum EnumItemState {
    Init,
    Normal,
    Folded,
    Selected;
}
