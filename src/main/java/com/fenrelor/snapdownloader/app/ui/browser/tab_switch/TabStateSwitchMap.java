/*
 * Gives each TabState constant a fixed case number through a table indexed by ordinal, for switch
 * statements over TabState. The table is built in the static initialiser when the class first
 * loads and only read afterwards. A new TabState constant needs an entry here; otherwise its slot
 * stays 0, matches no case and reaches the default branch of such a switch.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

/**
 * Table from TabState ordinal to a stable case number 1..15, independent of declaration order. A
 * constant not listed here maps to 0.
 */
public class TabStateSwitchMap {
    /**
     * The array length follows TabState.values().length, so it grows with the enum;
     * mDataList[TabState.FlingY.ordinal()] is 6.
     */
    static final int[] mDataList = new int[TabState.values().length];

    // Maps TabState ordinals to switch case indices
    static {
        // Per-entry try blocks keep one missing constant from aborting the whole static
        // initialiser.
        try {
            // None gets 1, not 0, so that 0 keeps meaning a constant with no entry.
            mDataList[TabState.None.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.Entering.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.Exiting.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.Rotating.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.FlingX.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.FlingY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.ShiftAfterFlingY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.ScrollingX.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.ScrollingY.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.ShiftingToCenterY.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.Folding.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.Unfolding.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.SwitchingOut.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            mDataList[TabState.SwitchingIn.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            // ClickDeleting is declared seventh in TabState but mapped to 15, so the case number
            // and the ordinal are not interchangeable.
            mDataList[TabState.ClickDeleting.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
    }
}
