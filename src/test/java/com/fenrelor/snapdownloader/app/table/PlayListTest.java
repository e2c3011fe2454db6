/*
 * Tests PlayList's static store. It covers the default playlist that the app creates at startup,
 * duplicate refusal in addItem and addChild, getLatest following the most recently changed
 * playlist, and SortOrder applied to playlists and to their files. file() builds an audio
 * ModelFile whose path is derived from its name, and a repeated path is what addChild refuses.
 */
package com.fenrelor.snapdownloader.app.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrelor.snapdownloader.app.core.sort.SortOrder;
import com.fenrelor.snapdownloader.app.model.ModelFile;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

    private static ModelFile file(String name) {
        // Only the name, and the path built from it, differ between calls.
        return new ModelFile(1, name, "/sdcard/SnapDownloader/" + name, "audio/mpeg", "", -1, "", "", 10, 100, 0);
    }

    @Test
    public void appStartsWithTheDefaultPlaylistAndInitAddsNoSecond() {
        // MyApp.onCreate runs PlayList.init(), so "add to latest" has a playlist from the start.
        assertEquals("My Playlist", PlayList.getLatest().getName());

        // Running init again while "My Playlist" exists adds nothing, so there is still exactly
        // one playlist.
        PlayList.init();

        assertEquals(1, PlayList.getAll(SortOrder.TIME_DESC).size());
        assertEquals("My Playlist", PlayList.getLatest().getName());
    }

    @Test
    public void addToLatestGoesToTheLastChangedPlaylistOncePerPath() throws Exception {
        PlayList.addItem("Road");
        Thread.sleep(2);
        // NAME_ASC puts "My Playlist" before "Road", because M sorts before R.
        PlayList mine = PlayList.getAll(SortOrder.NAME_ASC).get(0);
        assertEquals("My Playlist", mine.getName());

        assertTrue(mine.addChild(file("a.mp3")));
        // A second file with the same path returns false and is not added, as the child count of 1
        // below confirms.
        assertFalse(mine.addChild(file("a.mp3")));

        // Adding bumped the playlist's time, so it is the latest again.
        PlayList latest = PlayList.getLatest();
        assertEquals("My Playlist", latest.getName());
        assertEquals(1, latest.getChildCount());
        // A playlist name that already exists is refused with false.
        assertFalse(PlayList.addItem("Road"));
    }

    @Test
    public void playlistsAndTheirFilesFollowTheSortOrder() throws Exception {
        // Removes the default playlist, so only "b" and "a" take part in the order checks.
        SugarRecord.deleteAll(PlayList.class);
        PlayList.addItem("b");
        Thread.sleep(2);
        PlayList.addItem("a");

        List<PlayList> byName = PlayList.getAll(SortOrder.NAME_ASC);
        assertEquals("a", byName.get(0).getName());
        assertEquals("b", PlayList.getAll(SortOrder.NAME_DESC).get(0).getName());
        // "b" was created first, so TIME_ASC lists it first and TIME_DESC lists "a" first.
        assertEquals("b", PlayList.getAll(SortOrder.TIME_ASC).get(0).getName());
        assertEquals("a", PlayList.getAll(SortOrder.TIME_DESC).get(0).getName());

        PlayList a = byName.get(0);
        a.addChild(file("y.mp3"));
        Thread.sleep(2);
        a.addChild(file("x.mp3"));
        assertEquals("x.mp3", a.getChildList(SortOrder.NAME_ASC).get(0).getName());
        // y.mp3 was added first, so it leads in TIME_ASC, while x.mp3 leads by name.
        assertEquals("y.mp3", a.getChildList(SortOrder.TIME_ASC).get(0).getName());
    }
}
