package com.fenrelor.snapdownloader.app.table;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.fenrelor.snapdownloader.app.model.ModelURL;
import com.fenrelor.snapdownloader.app.ui.browser.database.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void visitsListNewestFirstAndARevisitMovesUp() {
        History.visitHistoryItem("https://a.example/", "A");
        SystemClock.sleep(2);
        History.visitHistoryItem("https://b.example/", "B");
        SystemClock.sleep(2);
        History.visitHistoryItem("https://a.example/", "A");

        List<History> all = History.getAll();

        assertEquals(2, all.size());
        assertEquals("A", all.get(0).getName());
        assertEquals("B", all.get(1).getName());
        assertEquals(1, History.getAll(1).size());

        // Two pages with one title stay two entries, each with its own url.
        SystemClock.sleep(2);
        History.visitHistoryItem("https://c.example/", "A");
        assertEquals("https://c.example/", History.getAll().get(0).getUrl());
        assertEquals(3, History.getAll().size());
    }

    @Test
    public void deleteAndSearchWorkByUrl() {
        History.visitHistoryItem("https://Video.example/x", "Clip");
        History.visitHistoryItem("https://news.example/", "News");

        List<ModelURL> found = History.search("video");
        assertEquals(1, found.size());
        assertEquals("Clip", found.get(0).getName());

        History.deleteHistoryItem("https://news.example/");
        assertEquals(1, History.getAll().size());
    }

    @Test
    public void addressBarSuggestionsAreAtMostFive() {
        for (int i = 0; i < 7; i++) {
            History.visitHistoryItem("https://site" + i + ".example/", "Site " + i);
        }
        History.visitHistoryItem("https://other.example/", "Other");

        List<HistoryItem> items = new History().findItemsContaining("site");

        assertEquals(5, items.size());
        assertEquals("Site 0", items.get(0).getTitle());
    }
}
