// Stand-in for Fetch2: one download of a Fetch client. Listeners get a copy taken at the event.
package com.tonyodev.fetch2;

import android.net.Uri;

import java.io.File;
import java.util.List;

public class Download {
    final int id;
    final String url;
    final String file;
    final int group;
    final long created;
    Status status = Status.NONE;
    Error error = Error.NONE;
    long downloaded;
    long total = -1;
    long etaInMilliSeconds = -1;
    long downloadedBytesPerSecond;
    /** The byte ranges being fetched, kept for a resume; not part of the copies. */
    List<FetchImpl.Block> blocks;

    Download(Request request) {
        this(request.getId(), request.getUrl(), request.getFile(), request.getGroupId(),
                System.currentTimeMillis());
    }

    private Download(int id, String url, String file, int group, long created) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.group = group;
        this.created = created;
    }

    public Download copy() {
        Download copy = new Download(id, url, file, group, created);
        copy.status = status;
        copy.error = error;
        copy.downloaded = downloaded;
        copy.total = total;
        copy.etaInMilliSeconds = etaInMilliSeconds;
        copy.downloadedBytesPerSecond = downloadedBytesPerSecond;
        return copy;
    }

    public int getId() { return id; }
    public String getFile() { return file; }
    public Uri getFileUri() { return file.startsWith("content://") ? Uri.parse(file) : Uri.fromFile(new File(file)); }
    public int getGroup() { return group; }
    public Status getStatus() { return status; }
    public Error getError() { return error; }

    /** 0..100, or -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED) return 100;
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    public long getCreated() { return created; }

    /** -1 while unknown. */
    public long getEtaInMilliSeconds() { return etaInMilliSeconds; }
    public long getDownloadedBytesPerSecond() { return downloadedBytesPerSecond; }
}
