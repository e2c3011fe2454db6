// Stand-in for Fetch2: what a download's notification shows, handed to DefaultFetchNotificationManager.
package com.tonyodev.fetch2;

import java.io.File;

/**
 * Each getter reads the wrapped Download live; getTitle gives the file's name.
 */
public class DownloadNotification {
    private final Download download;

    DownloadNotification(Download download) {
        this.download = download;
    }

    public int getNotificationId() { return download.getId(); }
    public int getGroupId() { return download.getGroup(); }
    public Status getStatus() { return download.getStatus(); }
    public int getProgress() { return download.getProgress(); }
    public String getTitle() { return new File(download.getFile()).getName(); }

    public boolean isActive() {
        Status status = download.getStatus();
        return status == Status.QUEUED || status == Status.DOWNLOADING;
    }
}
