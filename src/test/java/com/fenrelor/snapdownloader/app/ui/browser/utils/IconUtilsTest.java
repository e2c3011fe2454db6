/*
 * Tests IconUtils.get, which hands a site's icon URL to a listener. An icon already stored in
 * IconModel for the same domain comes back synchronously. Otherwise the service at the static
 * ICON_SERVICE_URL is queried, its first icon is reported and then stored for the domain, and an
 * error status or an unreachable service reports "". The service URL points at a MockWebServer and
 * is restored in finally.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.os.Looper;

import com.fenrelor.snapdownloader.app.table.IconModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// J22
@RunWith(RobolectricTestRunner.class)
public class IconUtilsTest {

    /**
     * The one-element array lets the lambda store its result, since a lambda can only capture
     * effectively final locals. The loop polls for up to 5 s, idling the main looper every 20 ms
     * so callbacks posted there run, and returns null if nothing arrived.
     */
    private static String lookUp(String url) throws InterruptedException {
        final String[] got = {null};
        IconUtils.get(url, icon -> got[0] = icon);
        long end = System.currentTimeMillis() + 5000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got[0];
    }

    @Test
    public void cachedIconComesBackAtOnce() throws Exception {
        IconModel.add("http://cached.example.com/a", "http://cached.example.com/icon.png");
        final String[] got = {null};
        IconUtils.get("http://cached.example.com/b", icon -> got[0] = icon);
        // The looper is never idled here, so the cached icon must be delivered inside get()
        // itself. Only the domain matches, since /a was stored and /b is looked up.
        assertEquals("http://cached.example.com/icon.png", got[0]);
    }

    @Test
    public void serviceAnswerIsCachedAndAFailedLookupReportsAnEmptyIcon() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"icons\":[{\"url\":\"http://site.example.com/fav.png\"}]}"));
        server.start();
        String service = IconUtils.ICON_SERVICE_URL;
        IconUtils.ICON_SERVICE_URL = server.url("/allicons.json").toString() + "?url=";
        try {
            assertEquals("http://site.example.com/fav.png", lookUp("http://site.example.com/page"));
            // The page URL follows "?url=" as is, unencoded, as the recorded path shows.
            assertEquals("/allicons.json?url=http://site.example.com/page", server.takeRequest().getPath());
            // The answer is kept for the domain (written right after the listener is told).
            long end = System.currentTimeMillis() + 5000;
            // The cache is written after the listener is told, so it is polled for up to 5 s.
            // getIcon returns "" while nothing is stored.
            while (IconModel.getIcon("http://site.example.com/other").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("http://site.example.com/fav.png", IconModel.getIcon("http://site.example.com/other"));
            // The service answers with an error status: the lookup fails (J22).
            server.enqueue(new MockResponse().setResponseCode(404));
            assertEquals("", lookUp("http://missing.example.com/"));
            // The service is gone: the lookup fails.
            server.shutdown();
            assertEquals("", lookUp("http://down.example.com/"));
        } finally {
            IconUtils.ICON_SERVICE_URL = service;
        }
    }
}
