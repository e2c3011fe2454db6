/*
 * Points API.BASE_URL at a fresh MockWebServer for each test and checks both sides of every feed
 * call. On the request side it checks the URL the app builds, reading the path and query
 * parameters back with takeRequest. On the response side it checks how the JSON body is parsed
 * into RespData or RespUser. The listeners write into two AtomicReferences, and await idles the
 * main looper until one of them is set, so that a callback posted to the main thread can run.
 * Tests that make two calls clear a reference between them, so the second await really waits.
 */
package com.fenrelor.snapdownloader.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.network.Response.RespData;
import com.fenrelor.snapdownloader.app.network.Response.RespUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

/** J27: the feed calls go to API.BASE_URL (here a local server) and parse into RespData / RespUser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class APITest {

    /**
     * Each test gets its own server on its own port; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Typed as Object because it receives both RespData and RespUser; failure receives the error
     * text.
     */
    private final AtomicReference<Object> success = new AtomicReference<>();
    private final AtomicReference<String> failure = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The port changes from test to test, so the base URL must be reassigned in every setUp
        // before any call is made.
        API.BASE_URL = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Both listeners only record the outcome; the assertions read it after await returns.
     */
    private final APIListener.OnData onData = new APIListener.OnData() {
        @Override
        public void onSuccess(RespData result) {
            success.set(result);
        }

        @Override
        public void onFailed(String error) {
            failure.set(error);
        }
    };

    private final APIListener.OnUsers onUsers = new APIListener.OnUsers() {
        @Override
        public void onSuccess(RespUser result) {
            success.set(result);
        }

        @Override
        public void onFailed(String error) {
            failure.set(error);
        }
    };

    /**
     * Polls up to 200 times, 25 ms apart, for about 5 seconds, idling the main looper on each
     * pass. It returns as soon as either reference is set. It never fails on a timeout; the cast
     * or assertion that follows then fails on the null.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 200 && success.get() == null && failure.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * takeRequest blocks until the server has received a request and hands requests back in
     * arrival order. Each test therefore takes the URL for a call after that call's answer has
     * been awaited.
     */
    private HttpUrl takeUrl() throws InterruptedException {
        return server.takeRequest().getRequestUrl();
    }

    @Test
    public void getData_asksOnePageOfAChannel_andParsesTheVideos() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"page\":2,\"has_more\":true,\"list\":["
                + "{\"id\":\"x7\",\"title\":\"Clip\",\"duration\":61,\"views_total\":9,"
                + "\"url\":\"https://v/x7\",\"thumbnail_480_url\":\"https://t/x7.jpg\"}]}"));
        // The arguments are page 2, country "fr", channel "news" and sort "recent". The URL checks
        // below show each one landing in its query parameter, with limit 20 and flags no_live
        // added by API itself.
        API.getData(2, "fr", "news", "recent", onData);
        await();

        RespData data = (RespData) success.get();
        assertEquals(2, data.getPage());
        assertTrue(data.isHas_more());
        assertEquals("x7", data.getList().get(0).getId());
        assertEquals("Clip", data.getList().get(0).getTitle());
        assertEquals(61, data.getList().get(0).getDuration());
        // The JSON field thumbnail_480_url is what getThumbnail_url returns.
        assertEquals("https://t/x7.jpg", data.getList().get(0).getThumbnail_url());
        HttpUrl url = takeUrl();
        assertEquals("/videos", url.encodedPath());
        assertEquals("news", url.queryParameter("channel"));
        assertEquals("recent", url.queryParameter("sort"));
        assertEquals("2", url.queryParameter("page"));
        assertEquals("20", url.queryParameter("limit"));
        assertEquals("no_live", url.queryParameter("flags"));
        assertEquals("fr", url.queryParameter("country"));
    }

    @Test
    public void trendingDropsTheChannel_andUserVideosGoToTheUserPath() throws Exception {
        // Two answers are queued in the order of the two calls, and MockWebServer serves them
        // first-in, first-out.
        server.enqueue(new MockResponse().setBody("{\"page\":1,\"list\":[]}"));
        server.enqueue(new MockResponse().setBody("{\"page\":3,\"list\":[{\"id\":\"u9\"}]}"));

        API.getData(1, "us", "trending", "recent", onData);
        await();
        HttpUrl trending = takeUrl();
        // For the channel "trending", the channel parameter is left out entirely, and the sort
        // sent is visited-today even though "recent" was asked for.
        assertNull(trending.queryParameter("channel"));
        assertEquals("visited-today", trending.queryParameter("sort"));

        // Without this reset, the second await would return at once on the trending result.
        success.set(null);
        API.getUserData("u 1", 3, onData);
        await();
        assertEquals("u9", ((RespData) success.get()).getList().get(0).getId());
        HttpUrl user = takeUrl();
        // The user id "u 1" is percent-encoded as a path segment, so its space reaches the server
        // as %20.
        assertEquals("/user/u%201/videos", user.encodedPath());
        assertEquals("3", user.queryParameter("page"));
    }

    @Test
    public void getUsers_parsesThePopularUsers() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"page\":1,\"has_more\":false,\"list\":["
                + "{\"id\":\"a\",\"screenname\":\"Ann\",\"avatar_120_url\":\"https://a/1.png\",\"videos_total\":12}]}"));
        API.getUsers(1, onUsers);
        await();

        RespUser users = (RespUser) success.get();
        assertFalse(users.isHas_more());
        assertEquals("Ann", users.getList().get(0).getScreenName());
        assertEquals("https://a/1.png", users.getList().get(0).getAvatar_120_url());
        assertEquals(12, users.getList().get(0).getVideos_total());
        HttpUrl url = takeUrl();
        assertEquals("/users", url.encodedPath());
        assertEquals("popular", url.queryParameter("sort"));
    }

    @Test
    public void failures_reportTheServersMessage_orANetworkError() throws Exception {
        // A 403 with a JSON body: the listener receives the body's msg text, not the status code
        // or the code field.
        server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"msg\":\"quota exceeded\",\"code\":7}"));
        API.getUsers(1, onUsers);
        await();
        assertEquals("quota exceeded", failure.get());

        failure.set(null);
        // The server drops the connection before answering. The listener then gets the fixed text
        // "Network connection error", and success stays null.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        API.getData(1, "us", "news", "recent", onData);
        await();
        assertEquals("Network connection error", failure.get());
        assertNull(success.get());
    }
}
