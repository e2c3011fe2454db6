/*
 * Strips text down to what can be used as a file name.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The text without the characters a file name cannot hold (\ / : * ? " < > | and control
     * characters), trimmed; null stays null.
     */
    public static String filterSpecials(String text) {
        if (text == null) {
            return null;
        }
        // " a/b:c?.mp4 " becomes "abc.mp4"; text made only of removed characters becomes empty.
        return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
    }
}
