package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

/**
 * States of the tab gallery. Declaration order does not matter to TabStateSwitchMap, which maps each
 * constant by ordinal to its own case number.
 */
public enum TabState {

    None,
    Entering, // view is entering
    Exiting, // view is exiting
    Rotating, // view is rotating
    FlingX, // fling in x axis is in process
    FlingY, // fling in y axis is in process
    ClickDeleting,
    ShiftAfterFlingY,
    ScrollingX, // scrolling in x axis is in process
    ScrollingY, // scrolling in y axis is in process
    ShiftingToCenterY,
    Folding,
    Unfolding,
    SwitchingOut, // view is switching out
    SwitchingIn // view is switching in
}
