package com.fenrelor.snapdownloader.app.ui.browser.utils;

import java.util.Locale;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A size in bytes as "512 B", "1.5 KB", "2.3 MB" or "1.1 GB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
