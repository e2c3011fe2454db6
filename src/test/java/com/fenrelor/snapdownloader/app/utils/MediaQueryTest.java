/*
 * Tests MediaQuery.MediaLoadTask against FakeMediaStore, registered under the media authority so
 * that MediaStore URIs reach it. The AsyncTask executor runs tasks inline, and idling the main
 * looper then delivers the result to the callback. Each test sets the static cursors first and
 * then checks the URI and sort order of the last query, the files returned and that cursors get
 * closed. Files are made on Robolectric's external storage so that checks of which files exist see
 * them.
 */
package com.fenrelor.snapdownloader.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenrelor.snapdownloader.app.core.data.DbConstants;
import com.fenrelor.snapdownloader.app.core.media.MediaSource;
import com.fenrelor.snapdownloader.app.core.sort.SortOrder;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaQueryTest {

    /** The media store: answers every query with the rows set by the test. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Returned for every query except the album lookup; static because Robolectric creates the
         * provider itself.
         */
        static Cursor rows;
        /**
         * Returned only for MediaStore.Audio.Albums queries, which the loader makes for each song.
         */
        static Cursor albums;
        /**
         * Recorded only for non-album queries, so the per-song album lookups do not hide the list
         * query the tests check.
         */
        static Uri lastUri;
        static String lastSort;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Checked before recording, so album lookups leave lastUri and lastSort as the list
            // query set them.
            if (uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI))
                return albums;
            lastUri = uri;
            lastSort = sortOrder;
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Makes execute run doInBackground at once on the test thread; the result still reaches
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @After
    public void tearDown() {
        // Restores the default executor so later tests are not left with inline tasks.
        ShadowPausedAsyncTask.reset();
    }

    private static List<ModelFile> load(int source, SortOrder order) {
        List<ModelFile> result = new ArrayList<>();
        // result::addAll is the delivery callback; idle then runs the posted completion that calls
        // it.
        new MediaQuery.MediaLoadTask(source, order, result::addAll).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static File touch(File file) throws Exception {
        // Parent folders are made first, since createNewFile fails when they are missing.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void downloadFolderListsExistingFilesOfTheSaveDirInTheChosenOrder() throws Exception {
        File clip = touch(new File(Data.getSaveDir(), "clip.mp4"));
        File elsewhere = touch(new File(Environment.getExternalStorageDirectory(), "Movies/SnapDownloader old/x.mp4"));
        // Three rows: a file that exists in the save dir, one in the save dir missing on disk, and
        // one that exists but lies outside the save dir; only the first may be listed.
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data", "title", "duration", "_size", "mime_type", "date_modified"});
        rows.addRow(new Object[] {1, clip.getPath(), "clip", 90500, 10, "video/mp4", 5});
        rows.addRow(new Object[] {2, new File(Data.getSaveDir(), "gone.mp4").getPath(), "gone", 0, 0, "video/mp4", 6});
        rows.addRow(new Object[] {3, elsewhere.getPath(), "x", 0, 0, "video/mp4", 7});
        FakeMediaStore.rows = rows;

        List<ModelFile> files = load(DbConstants.DOWNLOAD_FOLDER, SortOrder.NAME_ASC);

        // The download folder is read from the general Files table, and NAME_ASC becomes "title
        // ASC".
        assertEquals(MediaStore.Files.getContentUri("external"), FakeMediaStore.lastUri);
        assertEquals("title ASC", FakeMediaStore.lastSort);
        assertEquals(1, files.size());
        assertEquals(clip.getPath(), files.get(0).getPath());
        // 90500 ms reads back as 90, so the duration is in seconds with the half second dropped
        // rather than rounded up.
        assertEquals(90, files.get(0).getDuration());
    }

    @Test
    public void eachSourceAndOrderQueriesItsOwnList() throws Exception {
        // An empty cursor; only the URI and sort of each query are checked here.
        FakeMediaStore.rows = new MatrixCursor(new String[] {"_id", "_data"});

        load(MediaSource.VIDEO, SortOrder.TIME_DESC);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FakeMediaStore.lastUri);
        assertEquals("date_modified DESC", FakeMediaStore.lastSort);

        load(MediaSource.AUDIO, SortOrder.NAME_DESC);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FakeMediaStore.lastUri);
        assertEquals("title DESC", FakeMediaStore.lastSort);

        // Statuses come from WhatsApp's folder: only pictures and videos.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        touch(new File(statuses, "a.jpg"));
        touch(new File(statuses, "b.mp4"));
        touch(new File(statuses, "c.txt"));
        // Statuses are listed from the folder on disk rather than from the store; of the three
        // files the .txt one is left out.
        List<ModelFile> found = load(MediaSource.WHATSAPP_STATUSES, SortOrder.TIME_ASC);
        assertEquals(2, found.size());
    }

    // J7/J24: the music list and the download folder close the store's cursors they read, the
    // album lookup of each song included, and so does a query that finds nothing.
    @Test
    public void queriesCloseTheCursorsTheyRead() throws Exception {
        File song = touch(new File(Data.getSaveDir(), "song.mp3"));
        String[] columns = {"_id", "_data", "title", "duration", "_size", "mime_type", "date_modified", "album_id"};
        String[] albumColumns = {"_id", "album", "album_art", "artist"};
        // Both sources read song rows and look up each row's album by album_id ("9"), which
        // matches the album row with _id 9.
        for (int source : new int[] {MediaSource.AUDIO, MediaSource.DOWNLOADS}) {
            // New cursors each pass, because the previous pass is expected to close them.
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(new Object[] {1, song.getPath(), "song", 1000, 10, "audio/mpeg", 5, "9"});
            MatrixCursor albums = new MatrixCursor(albumColumns);
            albums.addRow(new Object[] {9, "Album", "", "Artist"});
            FakeMediaStore.rows = rows;
            FakeMediaStore.albums = albums;

            List<ModelFile> files = load(source, SortOrder.NAME_ASC);

            assertEquals("Album", files.get(0).getAlbum());
            assertTrue(rows.isClosed());
            assertTrue(albums.isClosed());
        }

        // A cursor with no rows must be closed too.
        MatrixCursor none = new MatrixCursor(columns);
        FakeMediaStore.rows = none;
        load(MediaSource.VIDEO, SortOrder.NAME_ASC);
        assertTrue(none.isClosed());
    }
}
