package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

enum State
{
  /**
   * Order matters: ordinal() indexes StateSwitchMap.stateList, so inserting or reordering shifts
   * every mapping.
   */
  None, Entering, Createing, Folding, Unfolding, Selecting, Sliding, SwitchModeIn, ModeSwitching, SwitchModeOut;

  private State() {}
}
