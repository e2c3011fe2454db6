/*
 * Holds two int tables, one per enum, where the slot at a constant's ordinal gives that constant's
 * case number. A switch written as switch (stateList[s.ordinal()]) then depends on these numbers
 * and not on declaration order. The tables are filled once, when the class is first used, and only
 * read afterwards.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

/**
 * Lookup tables from State and EnumItemState ordinals to fixed case numbers, so a switch keeps
 * working if enum constants are reordered. Entries left at 0 match no case.
 */
class StateSwitchMap {
    /**
     * Folded maps to 1 and Normal to 2, so enumItemStateList[EnumItemState.Normal.ordinal()] is 2.
     */
    static final int[] enumItemStateList = new int[EnumItemState.values().length];
    /**
     * Sized by State.values().length, so every ordinal has a slot; State.Sliding maps to 4
     * whatever its position.
     */
    static final int[] stateList = new int[State.values().length];

    // Maps enum ordinals to switch case indices
    static {
        // Each lookup has its own guard, so a constant that no longer exists only leaves its slot
        // at 0 and does not fail class initialisation.
        try {
            stateList[State.Entering.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stateList[State.Createing.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stateList[State.Selecting.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stateList[State.Sliding.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            stateList[State.SwitchModeIn.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            stateList[State.ModeSwitching.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            stateList[State.SwitchModeOut.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            stateList[State.Folding.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            stateList[State.Unfolding.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            enumItemStateList[EnumItemState.Folded.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            enumItemStateList[EnumItemState.Normal.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
