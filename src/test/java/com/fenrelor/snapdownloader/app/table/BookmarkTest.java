/*
 * Exercises Bookmark's static store on Robolectric's database: the ordering of the root list, the
 * flattened folder tree with its levels, recursive folder removal, and lookup by URL. No test
 * cleans up, and the exact counts assume that each test starts with an empty table.
 */
package com.fenrelor.snapdownloader.app.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    public void rootListsFoldersFirstThenItemsOldestFirst() throws Exception {
        Bookmark.addItem("First", "https://a.example/");
        // The short sleeps give each record a distinct creation time, so the oldest-first order of
        // the items is fixed rather than tied.
        Thread.sleep(2);
        Bookmark.addFolder(0, "Music");
        Thread.sleep(2);
        Bookmark.addItem("Second", "https://b.example/");

        // The folder comes first even though it was added second, and the two items follow, oldest
        // first.
        List<Bookmark> root = Bookmark.getAll(0);

        assertEquals(3, root.size());
        assertTrue(root.get(0).isFolder());
        assertEquals("Music", root.get(0).getName());
        assertEquals("https://a.example/", root.get(1).getUrl());
        assertEquals("https://b.example/", root.get(2).getUrl());
    }

    @Test
    public void folderTreeAndLevels() {
        Bookmark.addFolder(0, "Top");
        // Top is the only root entry, so index 0 is Top, and its id becomes the parent of Inner.
        Bookmark top = Bookmark.getAll(0).get(0);
        Bookmark.addFolder(top.getId(), "Inner");

        List<Bookmark> folders = Bookmark.getAllFolder();

        // The unsaved root entry, then each folder followed by its subfolders.
        assertEquals(3, folders.size());
        // The list opens with a root entry named "Bookmarks" that is not stored. Levels count
        // depth: Top under the root is 1, and Inner under Top is 2.
        assertEquals("Bookmarks", folders.get(0).getName());
        assertEquals("Top", folders.get(1).getName());
        assertEquals("Inner", folders.get(2).getName());
        assertEquals(2, folders.get(2).getFolderLevel());
        assertEquals(1, folders.get(1).getFolderLevel());
    }

    // J11: deleting a folder from the bookmarks screen removes it with everything inside it.
    @Test
    public void removedFolderTakesItsBookmarksAndSubfoldersWithIt() {
        Bookmark.addFolder(0, "Top");
        Bookmark top = Bookmark.getAll(0).get(0);
        Bookmark.addFolder(top.getId(), "Inner");
        Bookmark inner = Bookmark.getAll(top.getId()).get(0);
        // Saves one bookmark inside each folder, so the removal has to reach an item two levels
        // down.
        for (Bookmark folder : new Bookmark[] {top, inner}) {
            Bookmark item = new Bookmark(folder.getName(), "https://" + folder.getName() + ".example/");
            item.setParent(folder.getId());
            item.save();
        }
        Bookmark.addItem("Kept", "https://kept.example/");

        // Removing Top deletes Top, Inner and both bookmarks inside them. listAll counts the whole
        // table, so only the root-level "Kept" can remain.
        top.removeFolder();

        List<Bookmark> left = Bookmark.listAll(Bookmark.class);
        assertEquals(1, left.size());
        assertEquals("Kept", left.get(0).getName());
    }

    @Test
    public void starTogglesByUrl() {
        String url = "https://c.example/page";
        // isContained and removeItem both work by URL, which is what lets the browser's star
        // toggle a page.
        assertFalse(Bookmark.isContained(url));

        Bookmark.addItem("Page", url);
        assertTrue(Bookmark.isContained(url));

        Bookmark.removeItem(url);
        assertFalse(Bookmark.isContained(url));
    }
}
