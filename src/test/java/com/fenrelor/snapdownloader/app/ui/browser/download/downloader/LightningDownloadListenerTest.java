/*
 * Runs the WebView download-offer path end to end. It opens BrowserActivity on a MockWebServer
 * page, fires the tab's DownloadListener with a PDF attachment, and accepts the dialog. It then
 * starts the resulting DownloadService by hand and checks the DownloadData row and the file
 * written to external storage. download() sets how many requests fail with 503 before the server
 * answers, and which status to wait for, so each test reuses the whole flow.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.downloader;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.fenrelor.snapdownloader.app.table.DownloadData;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.service.DownloadService;
import com.fenrelor.snapdownloader.app.network.NetworkIdle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: a download link the WebView offers ends in a DownloadData record and its file. */
@RunWith(RobolectricTestRunner.class)
public class LightningDownloadListenerTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Set only inside download(), which every test calls before tearDown uses it.
     */
    private ActivityController<BrowserActivity> controller;

    @After
    public void tearDown() throws Exception {
        NetworkIdle.await();
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * Same poll as the chooser tests: up to 250 sleeps of 20 ms, draining the main looper each
     * time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static long rows(String where, String... args) {
        // Counts records that match a where clause with "?" placeholders filled from args.
        return DownloadData.count(DownloadData.class, where, args);
    }

    /** The link offered and accepted in the dialog, then the service started for its record. */
    private String download(int failedRequests, int status) throws Exception {
        // The dispatcher runs on server threads, hence an atomic counter. The first failedRequests
        // requests get 503 and every later one gets the PDF.
        AtomicInteger calls = new AtomicInteger();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (calls.getAndIncrement() < failedRequests) return new MockResponse().setResponseCode(503);
                return new MockResponse().setHeader("Content-Type", "application/pdf; charset=binary")
                        .setHeader("Content-Disposition", "attachment; filename=\"report.pdf\"").setBody("%PDF-1.4 report");
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so the flow never waits on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", server.url("/page").toString())).setup();
        WebView webView = controller.get().getCurrentTab().getWebView();
        String url = server.url("/files/get?id=7").toString();
        // The length 15 matches the 15 characters of "%PDF-1.4 report".
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 15);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Robolectric only records started services, so the test takes the intent and runs the
        // service itself with startCommand.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // Waits until exactly one record for this URL has the expected status.
        await(() -> rows("url=? and status=?", url, String.valueOf(status)) == 1);
        return url;
    }

    // J21
    @Test
    public void offeredLinkIsSavedAsARecordAndDownloaded() throws Exception {
        String url = download(0, 6);
        String path = "SnapDownloader" + File.separator + "report.pdf";
        // The stored path is relative, "SnapDownloader/report.pdf", and it resolves against the
        // external storage directory below.
        assertEquals(1, rows("url=? and name=? and path=? and progress=100", url, "report.pdf", path));
        File file = new File(Environment.getExternalStorageDirectory(), path);
        assertEquals("%PDF-1.4 report", new String(java.nio.file.Files.readAllBytes(file.toPath())));
    }

    // J21: a record left downloading is saved as paused by init, a name with a bare '%' reads as
    // given, and renaming a record whose file is gone leaves the record as it was.
    @Test
    public void recordKeepsItsStateNameAndPath() throws Exception {
        String url = download(0, 6);
        DownloadData record = DownloadData.find(DownloadData.class, "url=?", url).get(0);
        // Saved as status 3 before init, the record reads as status 4 after it.
        record.setStatus(3);
        record.save();
        DownloadData.init();
        assertEquals(1, rows("url=? and status=4", url));

        record.setName("report 100%.pdf");
        assertEquals("report 100%.pdf", record.getName());

        // With its file deleted, the rename leaves both the old name and the old path in the
        // record.
        assertTrue(new File(Environment.getExternalStorageDirectory(), record.getPath()).delete());
        DownloadData.renameData(record, "renamed.pdf");
        assertEquals(1, rows("url=? and name=? and path=?", url, "report.pdf", record.getPath()));
    }

    @Test
    public void failedTypeProbeKeepsTheOfferedName() throws Exception {
        // One 503 before success still ends in status 6, with the offered name and the file on
        // disk.
        String url = download(1, 6);
        assertEquals(1, rows("url=? and name=?", url, "report.pdf"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SnapDownloader/report.pdf").isFile());
    }

    @Test
    public void refusedDownloadEndsInTheErrorStatus() throws Exception {
        // Two 503s end in status 5, and the record still holds the offered name.
        String url = download(2, 5);
        assertEquals(1, rows("url=? and name=?", url, "report.pdf"));
    }
}
