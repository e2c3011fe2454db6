/*
 * Reads a media file's duration in milliseconds with MediaMetadataRetriever, and asks the media
 * scanner to index a URI by sending a broadcast.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

public final class MediaUtils {

    /**
     * Returns 0 when the data source cannot be set, when duration metadata is missing, or when it
     * is not a number. Release is attempted in each of these cases.
     */
    public static long getVideoDuration(Context context, File file) {
        long timeInMills = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(context, Uri.fromFile(file));

            // The retriever reports duration as decimal text in milliseconds, so "15500" becomes
            // 15500.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (duration != null)
                try {
                    timeInMills = Long.parseLong(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeInMills;
    }

    public static void scanMediaFile(Context context, Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        // The broadcast asks the system media scanner to add or update the entry for this URI,
        // which lets later MediaStore queries find the file.
        context.sendBroadcast(mediaScanIntent);
    }
}
