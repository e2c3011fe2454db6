/*
 * Drives BookmarkActivity screens under Robolectric. It covers listing one folder level, opening a
 * folder as another screen, sending a bookmark to the browser over the app's Otto bus, and the row
 * menu with its edit and delete dialogs. setUp seeds a "News" folder holding one bookmark, plus
 * one root bookmark. It also points IconUtils at a local server that answers 404 to every icon
 * request and registers a subscriber that records OpenUrlInNewTab events. Folders list before
 * items, so on the root screen row 0 is "News" and row 1 is "Example".
 */
package com.fenrelor.snapdownloader.app.ui.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.table.Bookmark;
import com.fenrelor.snapdownloader.app.ui.browser.bus.BrowserEvents;
import com.fenrelor.snapdownloader.app.ui.browser.utils.IconUtils;
import com.fenrelor.snapdownloader.app.network.NetworkIdle;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    /**
     * Events are recorded in the order the bus delivers them; menuOpensInNewAndIncognitoTab reads
     * index 0 and then index 1.
     */
    private final List<BrowserEvents.OpenUrlInNewTab> opened = new ArrayList<>();
    private final MockWebServer icons = new MockWebServer();
    private String iconService;
    /**
     * Registered on the app bus in setUp, this object receives each OpenUrlInNewTab post and
     * records it.
     */
    private final Object browser = new Object() {
        @Subscribe
        public void loadUrlInNewTab(BrowserEvents.OpenUrlInNewTab event) {
            opened.add(event);
        }
    };
    private long folderId;

    @Before
    public void setUp() {
        // the rows' icons are looked up at a local icon service that knows none
        icons.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        // The icon URL is a static field, so it is saved here and restored in tearDown; otherwise
        // later tests would keep the local address.
        iconService = IconUtils.ICON_SERVICE_URL;
        IconUtils.ICON_SERVICE_URL = icons.url("/allicons.json?url=").toString();
        Bookmark.addFolder(0, "News");
        // The folder is the only root entry at this point. Its id is the parent of the inner
        // bookmark and the PARAM value checked later.
        folderId = Bookmark.getAll(0).get(0).getId();
        Bookmark.addItem("Example", "http://example.com");
        Bookmark inFolder = new Bookmark("Inner", "http://inner.example.com");
        inFolder.setParent(folderId);
        inFolder.save();
        MyApp.getBus().register(browser);
    }

    @After
    public void tearDown() throws Exception {
        // Waits for icon lookups still in flight before unregistering and shutting the server
        // down, so a late callback lands in this test and not in the next one.
        NetworkIdle.await();
        MyApp.getBus().unregister(browser);
        IconUtils.ICON_SERVICE_URL = iconService;
        icons.shutdown();
    }

    /**
     * createIntent carries the folder id to list, with 0 for the root. setup() runs the screen to
     * resumed, and the idle lets the list bind its rows.
     */
    private static BookmarkActivity start(long parent) {
        Intent intent = BookmarkActivity.createIntent(RuntimeEnvironment.getApplication(), parent);
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(BookmarkActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder,
        // so only rows the short lists have bound can be used here.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Picks entry item in the latest menu dialog. The dialog's list is measured and laid out by
     * hand so that its rows have holders to click, and the idle then runs the chosen action. The
     * tests use 0 for a new tab, 1 for incognito, 2 for edit and 3 for delete.
     */
    private static void choose(int item) {
        RecyclerView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        menu.findViewHolderForAdapterPosition(item).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void folderOpensNextLevelAndBookmarkOpensInBrowserClosingAllLevels() {
        BookmarkActivity root = start(0);
        assertEquals("News", ((TextView) row(root, 0).findViewById(R.id.textName)).getText().toString());
        // Clicking a folder row starts another BookmarkActivity, whose PARAM extra is the folder
        // id.
        row(root, 0).performClick();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(folderId, next.getLongExtra("PARAM", -1));

        // Robolectric only records the started intent, so the folder screen is built from it by
        // hand.
        BookmarkActivity folder = Robolectric.buildActivity(BookmarkActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://inner.example.com", ((TextView) row(folder, 0).findViewById(R.id.textUrl)).getText().toString());
        // Clicking a bookmark posts its URL with NEW_TAB and finishes every open bookmark screen:
        // the folder level and the root.
        row(folder, 0).performClick();
        assertEquals(1, opened.size());
        assertEquals("http://inner.example.com", opened.get(0).url);
        assertEquals(BrowserEvents.OpenUrlInNewTab.Location.NEW_TAB, opened.get(0).location);
        assertTrue(folder.isFinishing());
        assertTrue(root.isFinishing());
    }

    // J11: a folder screen left with back is let go by the list that closes all bookmark screens
    @Test
    public void folderLeftWithBackIsReleased() throws Exception {
        BookmarkActivity root = start(0);
        row(root, 0).performClick();
        ActivityController<BookmarkActivity> folder = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(root).getNextStartedActivity()).setup();
        // Leaves the folder screen with back and destroys it. Reflection then reads the private
        // static openActivities list, which must have dropped the folder screen while still
        // holding the root screen.
        folder.get().onBackPressed();
        folder.pause().stop().destroy();
        Field open = BookmarkActivity.class.getDeclaredField("openActivities");
        open.setAccessible(true);
        assertFalse(((List<?>) open.get(null)).contains(folder.get()));
        assertTrue(((List<?>) open.get(null)).contains(root));
    }

    @Test
    public void menuOpensInNewAndIncognitoTab() {
        BookmarkActivity activity = start(0);
        // A long click on row 1 and that row's more button open the same menu.
        row(activity, 1).performLongClick();
        choose(0);
        assertEquals(BrowserEvents.OpenUrlInNewTab.Location.NEW_TAB, opened.get(0).location);
        assertTrue(activity.isFinishing());

        // A new root screen is needed because choosing item 0 finished the first one.
        activity = start(0);
        row(activity, 1).findViewById(R.id.buttonMore).performClick();
        choose(1);
        assertEquals("http://example.com", opened.get(1).url);
        assertEquals(BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO, opened.get(1).location);
    }

    @Test
    public void menuEditsAndDeletes() {
        BookmarkActivity activity = start(0);
        row(activity, 1).performLongClick();
        // The edit dialog's positive button saves the new name and URL to the database and
        // refreshes the row in place.
        choose(2);
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.getCustomView().findViewById(R.id.textName)).setText("Renamed");
        ((EditText) edit.getCustomView().findViewById(R.id.textUrl)).setText("http://renamed.example.com");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Renamed", ((TextView) row(activity, 1).findViewById(R.id.textName)).getText().toString());
        // Reloads the record by id to check what was stored rather than the adapter's copy; index
        // 1 is the edited bookmark because the folder lists first.
        Bookmark saved = Bookmark.findById(Bookmark.class, Bookmark.getAll(0).get(1).getId());
        assertEquals("Renamed", saved.getName());
        assertEquals("http://renamed.example.com", saved.getUrl());

        row(activity, 1).performLongClick();
        // The delete entry asks for confirmation; confirming removes the bookmark, leaving only
        // the folder row.
        choose(3);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Bookmark.isContained("http://renamed.example.com"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // a deleted folder takes its subfolders with it
        Bookmark.addFolder(folderId, "Sub");
        row(activity, 0).performLongClick();
        choose(3);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Checked without idling, which shows the delete completes within the confirm click.
        assertTrue(Bookmark.find(Bookmark.class, "folder=1").isEmpty());
    }
}
