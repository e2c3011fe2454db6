/*
 * Holds a process-wide default font path that initDefault sets and the calligraphy classes read.
 * getDefault throws until initDefault has been called, and a null or empty path counts as no font
 * path set.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch.calligraphy;

import android.text.TextUtils;

public class CalligraphyConfig {

    private static CalligraphyConfig defaultConfig;
    private final boolean hasFontPath;
    private final String fontPath;

    private CalligraphyConfig(String fontPath) {
        this.fontPath = fontPath;
        hasFontPath = !TextUtils.isEmpty(fontPath);
    }

    static CalligraphyConfig getDefault() {
        if (defaultConfig == null) {
            throw new IllegalStateException("You must initDefault for CalligraphyConfig, if you are going to use the CalligraphyContextWrapper");
        }
        return defaultConfig;
    }

    public static void initDefault(String fontPath) {
        defaultConfig = new CalligraphyConfig(fontPath);
    }

    String getFontPath() {
        return fontPath;
    }

    boolean isFontPathSet() {
        return hasFontPath;
    }
}
