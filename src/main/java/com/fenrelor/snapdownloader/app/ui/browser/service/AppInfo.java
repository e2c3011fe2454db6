/*
 * Defines the integer states a download record moves through and turns each into the upper-case
 * label shown for it. DownloadService writes these numbers into DownloadData.status and saves the
 * record, so the values are stored with records and their numbering matters.
 */
package com.fenrelor.snapdownloader.app.ui.browser.service;

/**
 * The states of a download record (DownloadData.status) and their display text.
 */
public final class AppInfo {

    public static final int STATUS_NOT_DOWNLOAD = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECT_ERROR = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_DOWNLOAD_ERROR = 5;
    public static final int STATUS_COMPLETE = 6;

    private AppInfo() {
    }

    /**
     * Any value outside 0..6, such as -1 or 7, gives "UNKNOWN" instead of throwing.
     */
    public static String getStatusText(int status) {
        switch (status) {
            case STATUS_NOT_DOWNLOAD:
                return "NOT DOWNLOAD";
            case STATUS_CONNECTING:
                return "CONNECTING";
            case STATUS_CONNECT_ERROR:
                return "CONNECT ERROR";
            case STATUS_DOWNLOADING:
                return "DOWNLOADING";
            case STATUS_PAUSED:
                return "PAUSED";
            case STATUS_DOWNLOAD_ERROR:
                return "DOWNLOAD ERROR";
            case STATUS_COMPLETE:
                return "COMPLETE";
            default:
                return "UNKNOWN";
        }
    }
}
