package com.fenrelor.snapdownloader.app.ui.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.AppConstants;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.core.sort.SortOrder;
import com.fenrelor.snapdownloader.app.table.PlayList;
import com.fenrelor.snapdownloader.app.table.PlayListItem;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Data;
import com.fenrelor.snapdownloader.app.ui.main.MainActivity;
import com.fenrelor.snapdownloader.app.ui.main.MainActivityTest;
import com.fenrelor.snapdownloader.app.ui.player.PlayerActivity;
import com.fenrelor.snapdownloader.app.ui.player_music.MusicPlayerActivity;
import com.fenrelor.snapdownloader.app.network.NetworkIdle;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    /** Answers MediaStore's files query with the files of the download folder, as the host's media store would. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are built from the save folder on each query, so files written before the tab
            // opens show up without any media scan.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "title", "duration", "_size", "mime_type", "date_modified", "album_id"});
            // listFiles gives null when the folder does not exist yet, and the cursor then stays
            // empty.
            File[] files = new File(Data.getSaveDir()).listFiles();
            // Only URIs with a "file" path segment get rows; any other media query gets the
            // columns with no rows.
            if (uri.getPathSegments().contains("file") && files != null) {
                for (File f : files) {
                    String name = f.getName();
                    // The MIME type comes from the extension alone; for example "song.mp3" gives
                    // "audio/mpeg", and anything not .mp4 or .mp3 gives "text/plain".
                    String mime = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "text/plain";
                    // The name's hashCode serves as the row id, and date_modified is lastModified
                    // in milliseconds divided by 1000, so it is in seconds.
                    cursor.addRow(new Object[]{name.hashCode(), f.getPath(), name, 0, f.length(), mime, f.lastModified() / 1000, "1"});
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Holds entries such as "pause 42", one for each Fetch call whose only argument is an Integer
     * id.
     */
    private final List<String> fetchCalls = new ArrayList<>();
    /**
     * Second MockWebServer, handed to MainActivityTest.proxyTo in setUp and to unproxy in
     * tearDown.
     */
    private final MockWebServer proxy = new MockWebServer();
    /**
     * Built by each download test with its own dispatcher or queued responses; it stays null in
     * the file-list tests, so tearDown checks it first.
     */
    private MockWebServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.proxyTo(proxy);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // records what reaches the app's Fetch client, then hands it on
        Field field = MyApp.class.getDeclaredField("fetch");
        field.setAccessible(true);
        // The real client is read from the static field before the proxy replaces it, and every
        // call is passed on to it.
        final Fetch real = (Fetch) field.get(null);
        field.set(null, Proxy.newProxyInstance(Fetch.class.getClassLoader(), new Class[]{Fetch.class}, (proxy, method, args) -> {
            // Only single-Integer calls are recorded, so calls taking requests or listeners pass
            // through without leaving an entry.
            if (args != null && args.length == 1 && args[0] instanceof Integer) fetchCalls.add(method.getName() + " " + args[0]);
            Object result = method.invoke(real, args);
            // When the real client returns itself, the proxy returns itself instead, so chained
            // calls keep going through the recorder.
            return result == real ? proxy : result;
        }));
    }

    @After
    public void tearDown() throws Exception {
        // Waits for network idle before destroying the activity and shutting down the servers, so
        // no request is still in flight when its server stops.
        NetworkIdle.await();
        if (controller != null) controller.destroy();
        if (server != null) server.shutdown();
        MainActivityTest.unproxy(proxy);
    }

    /**
     * Polls up to 300 times; each round advances the main looper by 20 ms and also sleeps 20 ms of
     * real time for Fetch's threads, so a condition gets about six seconds before the final assert
     * fails the test.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private MainActivity startOnDownloadTab() {
        // setup() takes the activity through create, start and resume; the tab at index 1 is the
        // downloads tab these tests use.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Idling lets the tab switch and the fragment's posted work run before the views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns null while the position has no bound view holder, for example before the list has
     * laid out its first row.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void download(String path, String name) {
        // The file path is the save folder plus the name, so the file can later be checked on disk
        // under that same name.
        Request request = new Request(server.url(path).toString(), Data.getSaveDir() + "/" + name);
        request.setGroupId(AppConstants.snapHash);
        MyApp.getFetch().enqueue(request, null, null);
    }

    // J6
    @Test
    public void downloadShowsProgressRowThenCompletes_rowButtonsReachFetch() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path starting with /fail gets a 500, so that download ends in the error
                // state.
                if (request.getPath().startsWith("/fail")) return new MockResponse().setResponseCode(500);
                // /slow bodies are 4096 KB and others 640 KB; at 16 KB per 100 ms, 640 KB takes
                // about 4 s and 4096 KB about 25.6 s, so the slow download is still running while
                // its buttons are clicked.
                int kb = request.getPath().startsWith("/slow") ? 4096 : 640;
                return new MockResponse().setBody(new Buffer().write(new byte[kb * 1024])).throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        MainActivity activity = startOnDownloadTab();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView empty = activity.findViewById(R.id.textEmpty);
        // Before anything is queued, the downloads list is empty and the empty text shows.
        assertEquals(View.VISIBLE, empty.getVisibility());

        download("/file.bin", "file.bin");
        // Waiting for a value other than 0% makes sure at least one progress update has reached
        // the row, not just the first bind.
        waitUntil(() -> row(list, 0) != null && "Downloading".equals(text(row(list, 0), R.id.textStatus))
                && !"0%".equals(text(row(list, 0), R.id.textProgress)));
        assertEquals("file.bin", text(row(list, 0), R.id.textTitle));
        assertTrue(text(row(list, 0), R.id.textProgress).matches("\\d+%"));
        // A completed download drops out of the progress list, so an item count of zero marks
        // completion.
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // 640 * 1024 = 655360 bytes, the full body the dispatcher serves for this path.
        assertEquals(640 * 1024, new File(Data.getSaveDir(), "file.bin").length());
        assertTrue(DownloadFragment.refreshPending);

        // pause, resume, remove on a running download
        download("/slow.bin", "slow.bin");
        waitUntil(() -> row(list, 0) != null && "Downloading".equals(text(row(list, 0), R.id.textStatus)));
        // A Request built with the same URL and file gives the id that the enqueued one got, which
        // is what the recorded "pause <id>" entries carry.
        int id = new Request(server.url("/slow.bin").toString(), Data.getSaveDir() + "/slow.bin").getId();
        // While the download is running, the row's action button pauses it.
        row(list, 0).findViewById(R.id.buttonAction).performClick();
        assertTrue(fetchCalls.contains("pause " + id));
        waitUntil(() -> "Paused".equals(text(row(list, 0), R.id.textStatus)));
        // On a paused row the same button resumes it.
        row(list, 0).findViewById(R.id.buttonAction).performClick();
        assertTrue(fetchCalls.contains("resume " + id));
        // A long press opens a confirmation dialog, and its positive button removes the download.
        row(list, 0).performLongClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(fetchCalls.contains("remove " + id));
        waitUntil(() -> list.getAdapter().getItemCount() == 0);

        // retry on a failed one
        download("/fail.bin", "fail.bin");
        // The 500 from /fail leaves the row in the "Error" state, where the action button retries.
        waitUntil(() -> row(list, 0) != null && "Error".equals(text(row(list, 0), R.id.textStatus)));
        row(list, 0).findViewById(R.id.buttonAction).performClick();
        assertTrue(fetchCalls.contains("retry " + new Request(server.url("/fail.bin").toString(), Data.getSaveDir() + "/fail.bin").getId()));
    }

    // J6: a failed download queued again is announced with a newer snapshot of the listed one (onAdded);
    // its row shows that snapshot, not the stored failure
    @Test
    public void downloadQueuedAgainAfterFailureRefreshesItsRow() throws Exception {
        server = new MockWebServer();
        // Two queued 500 responses: one for the first attempt and one for the download queued
        // again.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        MainActivity activity = startOnDownloadTab();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        download("/file.bin", "file.bin");
        waitUntil(() -> row(list, 0) != null && "Error".equals(text(row(list, 0), R.id.textStatus)));

        download("/file.bin", "file.bin");
        // Runs just the next main-looper task, so the row is checked before the second failure can
        // arrive and overwrite it.
        shadowOf(Looper.getMainLooper()).runOneTask(); // onAdded alone
        // Measure and layout are done by hand because the looper is not idled, so the adapter
        // change would not otherwise be bound to a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotEquals("Error", text(row(list, 0), R.id.textStatus));
    }

    /**
     * Each file holds its own name as bytes, so it is not empty and its length differs from file
     * to file.
     */
    private File write(String name) throws Exception {
        File file = new File(Data.getSaveDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    private RecyclerView startWithFiles() throws Exception {
        write("clip.mp4");
        write("song.mp3");
        write("notes.txt");
        // Registers MediaProvider under the "media" authority, which MediaStore URIs use, so the
        // files tab's query reaches it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        RecyclerView files = startOnDownloadTab().findViewById(R.id.recyclerView2);
        // Also waits for the third row to be bound, because position() reads the title from every
        // row.
        waitUntil(() -> files.getAdapter().getItemCount() == 3 && row(files, 2) != null);
        return files;
    }

    /**
     * Scans the bound rows for the title, so the result does not depend on the list's sort order;
     * it throws with the title when no row matches.
     */
    private int position(RecyclerView files, String title) {
        for (int i = 0; i < files.getAdapter().getItemCount(); i++) {
            if (title.equals(text(row(files, i), R.id.textTitle))) return i;
        }
        throw new AssertionError(title);
    }

    // J7
    @Test
    public void finishedFilesListedAndOpenInTheirPlayerOrViewer() throws Exception {
        RecyclerView files = startWithFiles();
        MainActivity activity = controller.get();
        // With finished files listed, the empty text is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.textEmpty).getVisibility());

        row(files, position(files, "clip.mp4")).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(files, position(files, "song.mp3")).performClick();
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(files, position(files, "notes.txt")).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The text file is opened through a content URI from the app's file provider with read
        // permission granted, not through a raw file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.fenrelor.snapdownloader.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("SnapDownloader/notes.txt"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Depth-first search for the first ListView in the tree; returns null when there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** Taps the row's menu button, then the popup's entry at the given place. */
    private void menu(RecyclerView files, String title, int place) {
        row(files, position(files, title)).findViewById(R.id.imageMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is found as the latest window Robolectric has recorded, so this only works
        // right after the menu button's click has been idled.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = listIn(popup.getContentView());
        assertNotNull(items);
        // Passes place as both position and id; a null view is enough here because the row views
        // are not used.
        items.performItemClick(null, place, place);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int itemsOf(PlayList playList) {
        // Counts a playlist's items through its child list; the sort order chosen does not change
        // the count.
        return playList.getChildList(SortOrder.TIME_ASC).size();
    }

    // J8
    @Test
    public void fileMenuDeleteLocationAndPlaylists() throws Exception {
        RecyclerView files = startWithFiles();
        String song = new File(Data.getSaveDir(), "song.mp3").getPath();
        PlayList first = PlayList.getLatest();

        // Entry 0 of the song's menu adds it to the latest playlist, which is first here.
        menu(files, "song.mp3", 0); // add to latest playlist
        assertEquals(1, itemsOf(first));

        PlayList.addItem("Second");
        PlayList second = PlayList.getLatest();
        menu(files, "clip.mp4", 1); // add to a chosen playlist
        // newest first: row 1 is the first playlist
        RecyclerView picker = dialog().getRecyclerView();
        // The dialog's picker is never laid out in this test, so measure and layout are forced
        // here to create the view holders it clicks.
        picker.measure(0, 0);
        picker.layout(0, 0, 1000, 1000);
        // The picker lists newest first, so position 1 is the first playlist, not the "Second" one
        // just added.
        picker.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, itemsOf(first));
        assertEquals(0, itemsOf(second));

        // For the text file, entry 0 opens the location dialog, whose negative button copies the
        // full path to the clipboard.
        menu(files, "notes.txt", 0); // location
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(new File(Data.getSaveDir(), "notes.txt").getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Entry 3 of the song's menu asks to delete; confirming removes the file and every
        // PlayListItem with its path.
        menu(files, "song.mp3", 3); // delete
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(song).exists());
        assertEquals(0, PlayListItem.find(PlayListItem.class, "path=?", song).size());
        // The list shrinks from three rows to two once the deletion reaches the adapter.
        waitUntil(() -> files.getAdapter().getItemCount() == 2);
    }
}
