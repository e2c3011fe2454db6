/*
 * Formats byte counts for display by handing them to FormatUtils.formatBytes, so file sizes read
 * the same as the download size text.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import com.fenrelor.snapdownloader.app.utils.FormatUtils;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A size in bytes as the app writes sizes elsewhere: "500.0 bytes", "1.5 KB", "2.3 MB".
     */
    public static String formatFileSize(long size) {
        return FormatUtils.formatBytes(size);
    }
}
