/*
 * Runs HistoryActivity over two saved history rows, checking newest-first order, icon loading,
 * tapping, the long-press menu and clear-all. Opened rows are observed through a subscriber on
 * MyApp's Otto bus that records OpenUrlInNewTab events. Icon lookups go to a MockWebServer set as
 * the IconUtils service. setUp points the service and saves the rows before building the activity,
 * and tearDown undoes the bus registration and the service URL.
 */
package com.fenrelor.snapdownloader.app.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.table.Bookmark;
import com.fenrelor.snapdownloader.app.table.History;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * Events are kept in delivery order, so index 0 is the first open in a test.
     */
    private final List<BrowserEvents.OpenUrlInNewTab> opened = new ArrayList<>();
    private final MockWebServer icons = new MockWebServer();
    private String iconService;
    /**
     * Written on the mock server's dispatcher thread and polled from the test thread, hence
     * volatile.
     */
    private volatile boolean iconFetched;
    private final Object browser = new Object() {
        @Subscribe
        public void loadUrlInNewTab(BrowserEvents.OpenUrlInNewTab event) {
            opened.add(event);
        }
    };
    private ActivityController<HistoryActivity> controller;
    private HistoryActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // the rows' icons are looked up at a local icon service that knows only the newer page's
        icons.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A fetch of the icon file is recorded and then falls through to the 404 answer.
                // The test only checks that the request was made.
                if (request.getPath().equals("/fav.png")) {
                    iconFetched = true;
                } else if (request.getPath().contains("newer")) {
                    return new MockResponse().setBody("{\"icons\":[{\"url\":\"" + icons.url("/fav.png") + "\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        iconService = IconUtils.ICON_SERVICE_URL;
        // The page URL is appended after "?url=", so the dispatcher can match on the page named in
        // the path.
        IconUtils.ICON_SERVICE_URL = icons.url("/allicons.json?url=").toString();
        new History("Older", "http://older.example.com").save();
        // Keeps the two saves at least 5 ms apart, so "Newer" is strictly the later row in the
        // newest-first order asserted below.
        Thread.sleep(5);
        new History("Newer", "http://newer.example.com").save();
        // Registered before the activity is built, so every event the activity posts reaches the
        // recorder.
        MyApp.getBus().register(browser);
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        activity = controller.get();
        // Idling lets the list bind its rows; without it, row() would find no view holders.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() throws Exception {
        NetworkIdle.await();
        // Removed so it stays off the bus returned by MyApp.getBus() once this test is over.
        MyApp.getBus().unregister(browser);
        IconUtils.ICON_SERVICE_URL = iconService;
        icons.shutdown();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, which would
        // throw here. Rows 0 and 1 are bound by setUp.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The dialog's list is measured and laid out by hand to 1000 × 2000 so its items get view
     * holders before one is clicked. The tests use item 1 for incognito, 2 for delete and 3 for
     * bookmark.
     */
    private static void choose(int item) {
        RecyclerView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        menu.findViewHolderForAdapterPosition(item).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // J12
    @Test
    public void newestFirstAndTapOpensInBrowser() throws InterruptedException {
        assertEquals("Newer", ((TextView) row(0).findViewById(R.id.textName)).getText().toString());
        // the icon the service names is loaded onto the row the first time
        for (int i = 0; i < 250 && !iconFetched; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(iconFetched);
        assertEquals("http://older.example.com", ((TextView) row(1).findViewById(R.id.textUrl)).getText().toString());
        row(0).performClick();
        assertEquals("http://newer.example.com", opened.get(0).url);
        // A tap hands the URL to the browser over the bus and closes the history screen.
        assertTrue(activity.isFinishing());
    }

    // J12
    @Test
    public void menuIncognitoDeleteAndBookmark() {
        row(1).performLongClick();
        // The older row is bookmarked first, while it is still listed. Deleting it next leaves
        // only the newer row at position 0.
        choose(3);
        assertTrue(Bookmark.isContained("http://older.example.com"));

        row(1).performLongClick();
        choose(2);
        assertEquals(1, History.count(History.class));
        assertEquals(1, list.getAdapter().getItemCount());

        row(0).performLongClick();
        choose(1);
        // Nothing earlier in this test posted an open event, so index 0 is the incognito one.
        assertEquals(BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO, opened.get(0).location);
        assertTrue(activity.isFinishing());
    }

    // J12
    @Test
    public void clearAllAfterConfirm() {
        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the table and the adapter must be empty, so the list is refreshed, not only the
        // database.
        assertEquals(0, History.count(History.class));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
