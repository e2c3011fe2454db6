/*
 * Runs downloads as a started Android service. intentDownload packs a record into an intent,
 * onStartCommand takes it out and hands it to a new thread, and download streams the HTTP body to
 * a file. Status, progress, size text and speed are written back through update, which saves the
 * record after every change so other screens can read it from storage. Any failure ends with the
 * record saved as STATUS_DOWNLOAD_ERROR. Each thread calls stopSelf with its own start id, which
 * stops the service only when that id is the latest one received.
 */
package com.fenrelor.snapdownloader.app.ui.browser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.fenrelor.snapdownloader.app.table.DownloadData;
import com.fenrelor.snapdownloader.app.utils.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a DownloadData record's url to its path (a relative path lies under external storage)
 * on a worker thread, one thread per record, and keeps the record's status (connecting,
 * downloading, error, complete), progress, sizes and speed saved in its row.
 */
public class DownloadService extends Service {
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TAG = "tag";
    private static final String EXTRA_DATA = "data";

    /**
     * DownloadData has to be Serializable to travel as an extra; the row id goes separately and is
     * put back on the record in onStartCommand.
     */
    public static void intentDownload(Context context, int id, String tag, DownloadData data) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_DATA, data);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final DownloadData data = intent == null ? null : (DownloadData) intent.getSerializableExtra(EXTRA_DATA);
        // An intent without a record ends this start at once, so no thread is created for it.
        if (data == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The record's row id does not travel with it, so saving goes through the id passed on.
        data.setId((long) intent.getIntExtra(EXTRA_ID, 0));
        // A new thread for every start command, with no limit here, so several records can
        // download at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(data);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(DownloadData data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(data.getUrl()).openConnection();
            // Any code but 200, for example 404 or 206, is thrown as an IOException so it takes
            // the same error path as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length, and the total > 0 checks
            // below treat that as unknown.
            long total = connection.getContentLength();
            File file = new File(data.getPath());
            if (!file.isAbsolute()) {
                // A path like the download directory's name and a file name lies under external
                // storage, as DownloadManager's public directories do.
                file = new File(Environment.getExternalStorageDirectory(), data.getPath());
            }
            // Creates any missing parent folders before the file is opened for writing.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            update(data, AppInfo.STATUS_DOWNLOADING, 0, 0, total, 0);
            long done = 0;
            long start = System.currentTimeMillis();
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Whole percent: 3,000,000 of 12,000,000 bytes gives 25. With an unknown total
                    // it stays 0.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Saving only when the percent changes caps the saves at about 101 for a known
                    // total; with an unknown total only the first chunk is saved before
                    // completion.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        update(data, AppInfo.STATUS_DOWNLOADING, progress, done, total, speed(done, start));
                    }
                }
            }
            // With no length from the server, the bytes read become the total, so the size text
            // shows done over done.
            update(data, AppInfo.STATUS_COMPLETE, 100, done, total > 0 ? total : done, speed(done, start));
        } catch (Exception e) {
            e.printStackTrace();
            // Progress and size text keep their last saved values; only the status changes.
            data.setStatus(AppInfo.STATUS_DOWNLOAD_ERROR);
            data.save();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Bytes per second since start. */
    private static double speed(long done, long start) {
        // At least 1 ms, so a first chunk arriving in the same millisecond cannot divide by zero;
        // 2,000,000 bytes after 4,000 ms gives 500,000 bytes per second.
        long ms = Math.max(1, System.currentTimeMillis() - start);
        return done * 1000.0 / ms;
    }

    private static void update(DownloadData data, int status, int progress, long done, long total, double speed) {
        data.setStatus(status);
        data.setProgress(progress);
        // Text of the form done/total, or done/UNKNOWN when the server gave no length.
        data.setDownloadPerSize(FormatUtils.formatBytes(done) + "/" + (total > 0 ? FormatUtils.formatBytes(total) : "UNKNOWN"));
        data.setSpeed(speed);
        data.save();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started through startService; it offers no binding.
        return null;
    }
}
