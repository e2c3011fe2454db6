/*
 * Checks Data's save location and file-name building. The save directory must exist and its path
 * must contain "SnapDownloader". getFilePath must join a name and extension under that directory,
 * and getNameFromUrl must return the last path segment.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void downloadsGoIntoTheSnapDownloaderFolder() {
        String dir = Data.getSaveDir();
        assertTrue(dir, dir.contains("SnapDownloader"));

        // The expected value is built with File(dir, ...).getAbsolutePath(), so the separators and
        // the absolute form must match exactly, not just the file name.
        String path = Data.getFilePath("clip", "mp4", true);

        assertEquals(new File(dir, "clip.mp4").getAbsolutePath(), path);
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void extensionIsAddedOnlyWhenMissing() {
        String dir = Data.getSaveDir();
        // The browser's chooser passes "name.ext" together with ext.
        assertEquals(new File(dir, "clip.mp4").getAbsolutePath(), Data.getFilePath("clip.mp4", "mp4", true));
        // With an empty or null extension the boolean picks the fallback: "song" with false
        // becomes "song.mp3" and "movie" with true becomes "movie.mp4".
        assertEquals(new File(dir, "song.mp3").getAbsolutePath(), Data.getFilePath("song", "", false));
        assertEquals(new File(dir, "movie.mp4").getAbsolutePath(), Data.getFilePath("movie", null, true));
    }

    @Test
    public void nameIsTheLastPathSegment() {
        assertEquals("clip.mp4", Data.getNameFromUrl("/storage/SnapDownloader/clip.mp4"));
        assertEquals("a.mp3", Data.getNameFromUrl("a.mp3"));
    }
}
