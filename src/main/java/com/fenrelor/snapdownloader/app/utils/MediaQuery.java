/*
 * Reads media lists from the device and maps each item to ModelFile. It runs MediaStore queries
 * for audio, video, and files whose path contains the app's save directory, and it lists a
 * WhatsApp status folder directly. Audio rows get album name, art and artist through a second
 * query on the albums table keyed by album_id. MediaLoadTask runs one of these queries in the
 * background, chosen by a MediaSource constant, and passes the list to a listener on the main
 * thread.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.core.media.MediaSource;
import com.fenrelor.snapdownloader.app.core.sort.SortOrder;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Data;
import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>
 *     Name: MediaQuery
 * </p>
 *
 * <p>
 *     Utility to pull media data from the system
 * </p>
 *
 */
public final class MediaQuery {

    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Returns null when the file has no embedded picture. setDataSource sits outside the try, so
     * its exceptions reach the caller without release being called.
     */
    public static Bitmap getEmbeddedArt(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        byte[] art = retriever.getEmbeddedPicture();
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // BitmapFactory returns null when the bytes cannot be decoded, so callers must handle null
        // on either path.
        if (art != null)
            return BitmapFactory.decodeByteArray(art, 0, art.length);
        return null;
    }

    /**
     * Reads the folder on disk instead of MediaStore. A missing folder, or a listFiles call that
     * returns null, gives an empty list.
     */
    public static ArrayList<ModelFile> getWhatsAppStatuses() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses");
        File[] files = null;

        if (folder.exists() && folder.isDirectory())
            files = folder.listFiles();

        ArrayList<ModelFile> list = new ArrayList<>();

        if (files != null) {
            for (File f : files) {
                String fname = com.google.common.io.Files.getNameWithoutExtension(f.getName());
                // The id is the hash of the name without its extension, so "a.jpg" and "a.mp4" get
                // the same id.
                long id = fname.hashCode();
                String fpath = f.getPath();
                String type = HttpGetter.getMimeType(fpath);
                // Duration is read for every file, images included. MediaUtils returns 0 when
                // there is no duration metadata, so images end up with 0. Milliseconds become
                // whole seconds: 15500 gives 15.
                int duration = (int) (MediaUtils.getVideoDuration(MyApp.getAppContext(), f) / 1000);
                int size = (int) f.length();
                // Milliseconds become seconds, the same unit the MediaStore date_modified column
                // uses in the queries.
                long added = f.lastModified() / 1000;

                // Only video and image MIME types are kept, so other files in the folder are
                // skipped.
                if (type.contains("video") || type.contains("image")) {
                    list.add(new ModelFile(id, fname, fpath, type, "", -1, "", "", duration, size, added));
                }
            }
        }
        return list;
    }

    /**
     * Shared by queryAudio and queryVideo. It returns rows in the requested order, keeping only
     * those whose file still exists.
     */
    private static ArrayList<ModelFile> queryMedia(Uri query, SortOrder order) {
        ContentResolver resolver = MyApp.getAppContext().getContentResolver();
        ArrayList<ModelFile> list = new ArrayList<>();
        String sort = null;

        // Any other order, including null, leaves sort null, so the provider uses its own default
        // order.
        if (order == SortOrder.NAME_ASC)
            sort = "title ASC";
        else if (order == SortOrder.NAME_DESC)
            sort = "title DESC";
        else if (order == SortOrder.TIME_ASC)
            sort = "date_modified ASC";
        else if (order == SortOrder.TIME_DESC)
            sort = "date_modified DESC";

        // A null projection requests every column, which covers the duration and album_id reads
        // below.
        Cursor cursor = resolver.query(query, null, null, null, sort);

        // No cursor, or a cursor with no rows, gives an empty list. The cursor is closed on the
        // no-rows path before returning.
        if (cursor == null)
            return list;
        else if (!cursor.moveToFirst()) {
            cursor.close();
            return list;
        }

        // Column indexes are looked up once before the loop and reused for every row.
        int pathCol = cursor.getColumnIndex("_data");
        int titleCol = cursor.getColumnIndex("title");
        int durationCol = cursor.getColumnIndex("duration");
        int sizeCol = cursor.getColumnIndex("_size");
        int typeCol = cursor.getColumnIndex("mime_type");
        int addedCol = cursor.getColumnIndex("date_modified");
        int idCol = cursor.getColumnIndex("_id");

        do {
            long id = cursor.getLong(idCol);
            String path = cursor.getString(pathCol);
            String title = cursor.getString(titleCol);
            // MediaStore duration is in milliseconds and is stored here in whole seconds, so 61999
            // becomes 61.
            int duration = (int) (cursor.getLong(durationCol) / 1000);
            int size = cursor.getInt(sizeCol);
            String type = cursor.getString(typeCol);
            long added = cursor.getLong(addedCol);

            String album = "";
            String albumArt = "";
            String artist = "";
            long albumId = -1;

            // The album lookup runs only for audio MIME types, with one extra query per audio row.
            // album_id is read as a string and parsed to a long.
            if (!TextUtils.isEmpty(type) && type.contains("audio")) {
                albumId = Long.valueOf(cursor.getString(cursor.getColumnIndex("album_id")));

                String albumSel = "_id=" + albumId;
                String[] columns = new String[] {"_id", "album", "album_art", "artist"};
                Cursor albumCursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, albumSel, null, null);

                // When no album row matches, album, art and artist keep their empty defaults.
                if (albumCursor != null && albumCursor.moveToFirst()) {
                    album = albumCursor.getString(albumCursor.getColumnIndex("album"));
                    albumArt = albumCursor.getString(albumCursor.getColumnIndex("album_art"));
                    artist = albumCursor.getString(albumCursor.getColumnIndex("artist"));
                }
                if (albumCursor != null)
                    albumCursor.close();
            }

            // Rows whose file no longer exists on disk are dropped, so the list can be shorter
            // than the cursor.
            if (new File(path).exists()) {
                list.add(new ModelFile(id, title, path, type, album, albumId, albumArt, artist, duration, size, added));
            }
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }

    public static ArrayList<ModelFile> queryAudio(SortOrder order) {
        Uri query = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return queryMedia(query, order);
    }

    public static ArrayList<ModelFile> queryVideo(SortOrder order) {
        Uri query = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return queryMedia(query, order);
    }

    /**
     * The LIKE pattern asks the provider for paths containing "SnapDownloader". The loop then
     * keeps only paths that contain Data.getSaveDir() and point to an existing regular file.
     */
    public static ArrayList<ModelFile> queryDownloadedFiles(SortOrder order) {
        Uri base = MediaStore.Files.getContentUri("external");
        String[] args = {"%SnapDownloader%"};

        ArrayList<ModelFile> list = new ArrayList<>();
        ContentResolver resolver = MyApp.getAppContext().getContentResolver();
        String sort = null;

        if (order == SortOrder.NAME_ASC)
            sort = "title ASC";
        else if (order == SortOrder.NAME_DESC)
            sort = "title DESC";
        else if (order == SortOrder.TIME_ASC)
            sort = "date_modified ASC";
        else if (order == SortOrder.TIME_DESC)
            sort = "date_modified DESC";

        Cursor cursor = resolver.query(base, null, "_data like?", args, sort);

        if (cursor == null)
            return list;
        else if (!cursor.moveToFirst()) {
            cursor.close();
            return list;
        }

        int pathCol = cursor.getColumnIndex("_data");
        int titleCol = cursor.getColumnIndex("title");
        int durationCol = cursor.getColumnIndex("duration");
        int sizeCol = cursor.getColumnIndex("_size");
        int typeCol = cursor.getColumnIndex("mime_type");
        int addedCol = cursor.getColumnIndex("date_modified");
        int idCol = cursor.getColumnIndex("_id");

        do {
            long id = cursor.getLong(idCol);
            String path = cursor.getString(pathCol);
            String title = cursor.getString(titleCol);
            int duration = (int) (cursor.getLong(durationCol) / 1000);
            int size = cursor.getInt(sizeCol);
            String type = cursor.getString(typeCol);
            long added = cursor.getLong(addedCol);

            String album = "";
            String albumArt = "";
            String artist = "";
            long albumId = -1;

            // isFile excludes directory rows, which the files table also returns.
            if (path.contains(Data.getSaveDir()) && new File(path).exists() && new File(path).isFile()) {
                if (!TextUtils.isEmpty(type) && type.contains("audio")) {
                    albumId = Long.valueOf(cursor.getString(cursor.getColumnIndex("album_id")));
                    String albumSelection = "_id=" + albumId;
                    String[] projection = {"_id", "album", "album_art", "artist"};
                    Cursor albumCursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, albumSelection, null, null);
                    if (albumCursor != null && albumCursor.moveToFirst()) {
                        album = albumCursor.getString(albumCursor.getColumnIndex("album"));
                        albumArt = albumCursor.getString(albumCursor.getColumnIndex("album_art"));
                        artist = albumCursor.getString(albumCursor.getColumnIndex("artist"));
                    }
                    if (albumCursor != null)
                        albumCursor.close();
                }
                list.add(new ModelFile(id, title, path, type, album, albumId, albumArt, artist, duration, size, added));
            }
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }

    /**
     * Uses a raw AsyncTask: doInBackground returns an ArrayList as Object, and onPostExecute casts
     * it back.
     */
    public static final class MediaLoadTask extends AsyncTask {

        private final int taskType;
        private final SortOrder sortOrder;
        private final OnMediaLoadedListener listener;

        public MediaLoadTask(int taskType, SortOrder sortOrder, OnMediaLoadedListener listener) {
            this.taskType = taskType;
            this.sortOrder = sortOrder;
            this.listener = listener;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The task type is compared with each MediaSource constant in turn. An unmatched type
            // returns null.
            if (taskType == MediaSource.VIDEO)
                return queryVideo(sortOrder);
            if (taskType == MediaSource.AUDIO)
                return queryAudio(sortOrder);
            if (taskType == MediaSource.DOWNLOADS)
                return queryDownloadedFiles(sortOrder);
            if (taskType == MediaSource.WHATSAPP_STATUSES)
                return getWhatsAppStatuses();
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            ArrayList<?> list = (ArrayList<?>) o;
            super.onPostExecute(list);

            // A null result becomes an empty list, so a listener is never handed null.
            if (list == null) {
                list = new ArrayList<>();
            }

            if (listener != null) {
                // The cast is unchecked; every query method above fills the list with ModelFile
                // objects.
                listener.onLoaded((ArrayList<ModelFile>) list);
            }
        }
    }

    public interface OnMediaLoadedListener {

        void onLoaded(ArrayList<ModelFile> list);
    }
}
