/*
 * Tests the app's Fetch download client against a MockWebServer: each test queues requests in the
 * app's group into a temporary folder, then pumps the main looper, where Fetch delivers its
 * callbacks, until a side effect shows up. tearDown resets the preference manager and stops the
 * server, so settings one test changes don't carry into the next.
 */
package com.fenrelor.snapdownloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.main.home.DownloadFragment;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** MyApp's download client, as the app builds it in onCreate, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new server for each test instance; enqueued responses are served in order.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Re-initializes the shared PreferenceManager after tests that change its download
        // settings.
        PreferenceManager.getInstance().init();
        server.shutdown();
    }

    /** Runs the main looper (where Fetch answers) until the condition holds, at most 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms cap the wait at about 10 s; on timeout it returns quietly, leaving
        // the caller's assertions to report the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Queues a download of /name into the temp folder, in the app's group, as BrowserActivity does. */
    private File download(String name) {
        File file = new File(folder.getRoot(), name);
        Request request = new Request(server.url("/" + name).toString(), file.getPath());
        // Putting the request in the app's group lets later group queries find it.
        request.setGroupId(AppConstants.snapHash);
        // Enqueue results and errors are ignored; the tests check files and app state instead.
        MyApp.getFetch().enqueue(request, r -> { }, e -> { });
        return file;
    }

    private static void setNetwork(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected network of the given type, then broadcasts the connectivity change so
        // receivers check again.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // J9: the file arrives, MyApp's listener hands it to the media scanner and flags the list.
    @Test
    public void completedDownloadIsScannedAndFlagsTheDownloadList() throws Exception {
        server.enqueue(new MockResponse().setBody("video bytes"));
        // Cleared first so only this download can set the flag.
        DownloadFragment.refreshPending = false;
        File file = download("clip.mp4");

        await(() -> DownloadFragment.refreshPending);

        assertTrue(DownloadFragment.refreshPending);
        assertEquals("video bytes", new String(Files.readAllBytes(file.toPath())));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The scan request is taken to be the last broadcast sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    // J10: the settings screen's concurrent-downloads index 0 means one download at a time (not
    // none), and Wi-Fi only holds downloads back until a Wi-Fi network is there.
    @Test
    public void downloadSettingsTakeEffectOnTheClient() throws Exception {
        // Concurrency index 0; the first download below must still go through.
        PreferenceManager.getInstance().setMultiDownloadCount(0);
        MyApp.onDownloadSettingsChanged();
        DownloadFragment.refreshPending = false;
        server.enqueue(new MockResponse().setBody("first"));
        File first = download("first.mp3");
        await(() -> DownloadFragment.refreshPending);
        assertEquals("first", new String(Files.readAllBytes(first.toPath())));
        // Consumes the first recorded request, so the later takeRequest sees only new traffic.
        server.takeRequest();

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        PreferenceManager.getInstance().setDownloadWiFiOnly(true);
        MyApp.onDownloadSettingsChanged();
        server.enqueue(new MockResponse().setBody("second"));
        File second = download("second.mp3");
        List<Download> queued = new ArrayList<>();
        // The callback fills the list on the main looper, which is why the looper is idled before
        // the list is read.
        MyApp.getFetch().getDownloadsInGroupWithStatus(AppConstants.snapHash,
                Collections.singletonList(Status.QUEUED), queued::addAll);
        shadowOf(Looper.getMainLooper()).idle();
        // No request within one second shows the mobile network is holding the download back.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertEquals(second.getPath(), queued.get(0).getFile());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // 6 is the length of "second", so this waits until the whole body has been written.
        await(() -> second.length() == 6);
        assertEquals("second", new String(Files.readAllBytes(second.toPath())));
    }
}
