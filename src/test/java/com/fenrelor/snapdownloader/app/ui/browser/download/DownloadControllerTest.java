/*
 * Drives a real BrowserActivity under Robolectric by feeding load events straight into the current
 * tab's WebViewClient, then checks the download button, the chooser dialog, the saved file and
 * toasts. A MockWebServer stands in for every remote host. setUp opens the activity on a local
 * page. Tests use url() for local paths, or install routeAllToServer so that foreign hosts reach
 * the same server too. Detection finishes off the main thread, so tests poll with await, which
 * sleeps and drains the main looper between checks. tearDown undoes the JVM-wide proxy and the
 * static module parser so that they cannot leak into later tests.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenrelor.snapdownloader.app.ui.browser.model.BrowserMediaModel;
import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;
import com.fenrelor.snapdownloader.app.ui.browser.model.ModelModule;
import com.fenrelor.snapdownloader.app.ui.browser.videoprovider.ILinkProvider;
import com.fenrelor.snapdownloader.app.ui.browser.videoprovider.MediaLinkProvider;
import com.fenrelor.snapdownloader.app.ui.browser.videoprovider.ModuleLinkProvider;
import com.fenrelor.snapdownloader.app.network.NetworkIdle;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import lib.strings.pool.StringPool;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 media detection from page loads and J20 the download chooser, through the tab's WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {
    /**
     * One server per test instance; single tests replace its dispatcher before sending traffic.
     */
    private final MockWebServer server = new MockWebServer();
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws IOException {
        // The branch order matters: "/slow.mp4" must meet the "slow" check before the ".mp4" one,
        // or it would get the fast body. "/clip.mp4.html" matches no branch and falls through to
        // the HTML answer. Host-like text such as "clips.twitch.tv/api/" is matched with contains
        // because url() puts it inside the local path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("clips.twitch.tv/api/")) {
                    return json("{\"quality_options\":[{\"quality\":\"720\",\"source\":\"" + url("/tw720.mp4")
                            + "\"},{\"quality\":\"360\",\"source\":\"" + url("/tw360.mp4") + "\"}]}");
                } else if (path.startsWith("/meta")) {
                    // The duration of 125 seconds is what the chooser must show as "02:05" (2
                    // minutes and 5 seconds). The stream URL carries a remote host name only
                    // inside its query string.
                    return json("{\"title\":\"Dm clip\",\"duration\":125,\"qualities\":{\"auto\":[{\"url\":\""
                            + url("/dm.m3u8?sec=1&u=https://www.dailymotion.com/cdn/manifest/video") + "\"}]}}");
                } else if (path.startsWith("/dm.m3u8")) {
                    // A one-entry playlist whose PROGRESSIVE-URI carries a "#cell=a" fragment and
                    // whose stream line is a separate .m3u8 address. The test expects this to
                    // become a single "480p" row.
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:NAME=\"480\",PROGRESSIVE-URI=\""
                            + url("/dm480.mp4") + "#cell=a\"\n" + url("/dm480.m3u8") + "\n");
                } else if (path.endsWith(".mp3")) {
                    return new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody("ID3 audio");
                } else if (path.contains("slow")) {
                    // One byte every 500 ms makes the 4-byte body last about two seconds, so a
                    // second request for the same file arrives while the first is still running.
                    return new MockResponse().setHeader("Content-Type", "video/mp4").setBody("0123")
                            .throttleBody(1, 500, TimeUnit.MILLISECONDS);
                } else if (path.endsWith(".mp4")) {
                    return new MockResponse().setHeader("Content-Type", "video/mp4").setBody("mp4 video bytes");
                }
                return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html></html>");
            }
        });
        server.start();
        // setup() runs the activity through create, start and resume, with the "url" extra
        // pointing it at the local page.
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", url("/page.html"))).setup();
        // Runs the work posted by the first load before the tab and its client are read.
        idle();
        activity = controller.get();
        webView = activity.getCurrentTab().getWebView();
        // Tests call this client directly instead of letting real pages load.
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void tearDown() throws Exception {
        // This comes first, so that the global resets and the activity teardown only follow it.
        NetworkIdle.await();
        // Resets the JVM-wide selector set by routeAllToServer, and the static parser set by
        // forcedModuleRows.
        ProxySelector.setDefault(null);
        ModuleLinkProvider.setParser(null);
        controller.pause().stop().destroy();
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private void routeAllToServer() {
        // Every URI, whatever its host, is sent through an HTTP proxy at the mock server, so plain
        // requests arrive there directly and https ones arrive as CONNECT requests. Connection
        // failures are ignored.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private static void idle() {
        // Runs every task now queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, which is about 5 seconds, and idles the main
        // looper each time so that results posted from background threads get applied. The final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean buttonShown() {
        View button = activity.findViewById(R.id.buttonDownload);
        // Counts as shown only when the button is both visible and enabled.
        return button.getVisibility() == View.VISIBLE && button.isEnabled();
    }

    /** Taps the download button and returns the chooser's rows: list id -> labels. */
    private List<String> chooserRows(int listId) {
        activity.findViewById(R.id.buttonDownload).performClick();
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Without a measure and layout pass the RecyclerView creates no children and getChildCount
        // stays 0. The 1000x2000 bounds give room for every row, which is then read in adapter
        // order.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textName)).getText().toString());
        }
        return rows;
    }

    // J19
    @Test
    public void directVideoAndAudioShowTheButton_aNewPageClearsIt() throws Exception {
        // The server answers video/mp4 for this path, so the link is offered as a single video
        // row.
        client.onLoadResource(webView, url("/clip.mp4"));
        await(this::buttonShown);
        assertEquals(Collections.singletonList("mp4"), chooserRows(R.id.recyclerVideo));
        // Direct media gets a name of its own ("Video <time>") in the chooser.
        assertTrue(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editName)).getText().toString().startsWith("Video "));
        ShadowDialog.getLatestDialog().dismiss();

        // Starting a new page drops the media found so far, and the button hides once the looper
        // runs.
        client.onPageStarted(webView, url("/next.html"), null);
        idle();
        assertFalse(buttonShown());

        // The .mp3 branch answers audio/mpeg, so this row lands in the audio list, not the video
        // list.
        client.onLoadResource(webView, url("/song.mp3"));
        await(this::buttonShown);
        assertEquals(Collections.singletonList("mp3"), chooserRows(R.id.recyclerAudio));
    }

    // J19
    @Test
    public void twitchAndDailymotionQualitiesAreListed() throws Exception {
        // The JSON lists 720 and then 360, and the rows keep that order with a "p" suffix.
        client.onLoadResource(webView, url("/clips.twitch.tv/api/v2/clips/abc/view/"));
        await(this::buttonShown);
        assertEquals(Arrays.asList("720p", "360p"), chooserRows(R.id.recyclerVideo));
        ShadowDialog.getLatestDialog().dismiss();
        // A new page between the two checks keeps the first results out of the second list.
        client.onPageStarted(webView, url("/other.html"), null);
        idle();

        client.onLoadResource(webView, url("/meta?u=https://www.dailymotion.com/player/metadata/video/x7"));
        await(this::buttonShown);
        assertEquals(Collections.singletonList("480p"), chooserRows(R.id.recyclerVideo));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Dm clip", ((EditText) sheet.findViewById(R.id.editName)).getText().toString());
        // 125 seconds traced through mm:ss gives "02:05".
        assertEquals("02:05", ((TextView) sheet.findViewById(R.id.textDuration)).getText().toString());
    }

    // J19
    @Test
    public void nonMediaAndYoutubeAreNotOffered() throws Exception {
        // A media-looking link whose Content-Type is not video or audio.
        int before = server.getRequestCount();
        client.onLoadResource(webView, url("/clip.mp4.html"));
        // Waits for exactly the one probe request. The extra 200 ms sleep lets any late button
        // update post before the assertion.
        await(() -> server.getRequestCount() == before + 1);
        Thread.sleep(200);
        idle();
        assertFalse(buttonShown());

        // Every connection goes to the local server, so a probed YouTube link would be found.
        routeAllToServer();
        // The proxy would deliver these to the local server, so an unchanged request count shows
        // that neither link was fetched.
        client.onLoadResource(webView, "http://www.youtube.com/videoplayback.mp4");
        client.onLoadResource(webView, "http://m.youtube.com/watch.mp4");
        Thread.sleep(300);
        idle();
        assertEquals(before + 1, server.getRequestCount());
        assertFalse(buttonShown());
    }

    // J20
    @Test
    public void choosingAQualityDownloadsIntoTheFolder_aRefusedOneShowsTheToast() throws Exception {
        client.onLoadResource(webView, url("/clip.mp4"));
        await(this::buttonShown);
        chooserRows(R.id.recyclerVideo);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editName)).setText("my clip");
        ((RecyclerView) sheet.findViewById(R.id.recyclerVideo)).getChildAt(0).performClick();
        idle();
        assertFalse(sheet.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        // The file name is the edited text plus the row's extension, under Data.getSaveDir().
        File file = new File(Data.getSaveDir(), "my clip.mp4");
        assertTrue(file.getPath().contains("SnapDownloader"));
        // Waits until all 15 bytes of the mp4 body have been written.
        await(() -> file.length() == "mp4 video bytes".length());

        // The same file asked for again while it is still downloading is refused.
        client.onPageStarted(webView, url("/other.html"), null);
        // idleFor moves the looper clock forward one second, so tasks delayed by up to that long
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        client.onLoadResource(webView, url("/slow.mp4"));
        await(this::buttonShown);
        // The second pick of the same slow file comes while the first is still receiving its
        // throttled body, which brings up the toast checked below.
        for (int i = 0; i < 2; i++) {
            chooserRows(R.id.recyclerVideo);
            ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerVideo)).getChildAt(0).performClick();
            idle();
        }
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Could not enqueue this request. Try again", toast.getText().toString());
    }

    // J19: https://player.vimeo.com/... reaches its config through a TLS tunnel to the local server.
    @Test
    public void vimeoPlayerPageListsItsMp4StreamsBestFirst() throws Exception {
        File store = new File(activity.getCacheDir(), "tls.p12");
        // Runs the JDK's keytool to write an RSA key pair and a self-signed certificate for
        // player.vimeo.com into a PKCS12 store. waitFor blocks until the file exists.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-storepass", "secret",
                "-dname", "CN=player.vimeo.com", "-ext", "san=dns:player.vimeo.com", "-keystore", store.getPath()).start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers come from the same store, so the self-signed certificate is trusted
        // on the client side.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The default factory is JVM-wide, so it is saved here and restored in the finally block.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Passing true makes the server act as a tunnel proxy: it expects a CONNECT first and then
        // speaks TLS with this context.
        server.useHttps(tls.getSocketFactory(), true);
        // Answering CONNECT with UPGRADE_TO_SSL_AT_END switches the same connection to TLS once
        // the response is sent.
        MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the player config path gets JSON (single-quoted, which Gson accepts); any
                // other path gets 404. The config mixes a webm at 540 with mp4s at 360, 1080 and
                // 720, and the expected rows drop the webm and sort by height, highest first.
                return request.getMethod().equals("CONNECT") ? tunnel : !request.getPath().equals("/video/76979871/config")
                        ? new MockResponse().setResponseCode(404) : json("{'request':{'files':{'progressive':["
                        + "{'mime':'video/mp4','height':360,'url':'https://cdn/360.mp4'},{'mime':'video/webm','height':540,'url':'https://cdn/540.webm'},"
                        + "{'mime':'video/mp4','height':1080,'url':'https://cdn/1080.mp4'},{'mime':'video/mp4','height':720,'url':'https://cdn/720.mp4'}]}}}");
            }

            @Override
            public MockResponse peek() {
                return tunnel;
            }
        });
        routeAllToServer();
        try {
            client.onLoadResource(webView, "https://player.vimeo.com/video/76979871?autoplay=1");
            await(this::buttonShown);
            assertEquals(Arrays.asList("1080p", "720p", "360p"), chooserRows(R.id.recyclerVideo));
            // a https://vimeo.com/<id> page reaches the same player config
            ShadowDialog.getLatestDialog().dismiss();
            // Clears the player results so that the second lookup has to find the config again on
            // its own.
            client.onPageStarted(webView, "https://vimeo.com/", null);
            idle();
            assertFalse(buttonShown());
            client.onLoadResource(webView, "https://vimeo.com/76979871");
            await(this::buttonShown);
            assertEquals(Arrays.asList("1080p", "720p", "360p"), chooserRows(R.id.recyclerVideo));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }

    /** The chooser's video rows once a forced module (imports + module, run with "url") handled the page. */
    private List<String> forcedModuleRows(String key, String script, String page) throws InterruptedException {
        // Two modules are parsed with Gson from single-quoted JSON. The first, keyed by
        // StringPool.get(12), holds only an import line. The second holds the given key, force 1
        // and the script that is run.
        ModuleLinkProvider.setParser(new Gson().fromJson("{'modules':[{'key':'" + StringPool.get(12)
                + "','module':'import com.fenrelor.snapdownloader.app.ui.browser.model.*;'},{'key':'" + key + "','force':1,'module':'"
                + script + "'}]}", ModelModule.class));
        // The page path contains the module key, so the forced module handles it.
        client.onLoadResource(webView, url(page));
        await(this::buttonShown);
        return chooserRows(R.id.recyclerVideo);
    }

    // J19: a forced module's script (imports + module, run with "url") is the only handler, even for an .mp4 link.
    @Test
    public void aForcedModuleScriptListsItsVideoModels() throws Exception {
        // The single model yields one "720p" row and no "mp4" row, even though the page itself
        // ends in .mp4.
        assertEquals(Collections.singletonList("720p"), forcedModuleRows("/watch/",
                "videoModels = new ArrayList(); videoModels.add(new MediaDownloadable(url + \"/v.mp4\", 22, \"video/mp4\", true));", "/watch/clip.mp4"));
    }

    // J19: a module script unpacks a packed player script (HttpGetter.evalDecode), word 0 included.
    @Test
    public void aModuleUnpacksAPackedPlayerScript() throws Exception {
        // Every path gets this packed script. It starts with c=2: with c=1 it replaces "1" by
        // "media", and with c=0 it replaces "0" by "clip.webm", giving "media/clip.webm".
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "text/html").setBody("<script>eval(function(p,a,c,k,e,d)"
                        + "{while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);return p}"
                        + "('1/0',36,2,'clip.webm|media'.split('|')))</script>");
            }
        });
        // Replacing "packed/page" by the unpacked "media/clip.webm" gives the local .webm URL,
        // which is the single row.
        assertEquals(Collections.singletonList("webm"), forcedModuleRows("/packed/", "videoModels = new ArrayList(); videoModels.add(new MediaDownloadable("
                + "url.replace(\"packed/page\", HttpGetter.evalDecode(HttpGetter.getContentFromURL(url))), -1, \"video/webm\", true));", "/packed/page"));
    }

    // J19: pages whose names hold the letters of a media extension (remove, waves) are no media links
    // and are not fetched as such.
    @Test
    public void pagesNamedLikeMediaAreNotProbed() throws Exception {
        int before = server.getRequestCount();
        client.onLoadResource(webView, url("/remove.html"));
        client.onLoadResource(webView, url("/waves.html"));
        Thread.sleep(300);
        idle();
        // An unchanged count after 300 ms shows that neither page was requested.
        assertEquals(before, server.getRequestCount());
    }

    // J19: progress hands on the links found so far; links resolved later do not change it.
    @Test
    public void progressKeepsTheLinksFoundSoFar() throws Exception {
        List<List<MediaDownloadable>> progress = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        // The provider is called directly here, without the activity: onGot records how many
        // models came back, and onProgress keeps every list it is handed.
        new MediaLinkProvider(new ILinkProvider.OnMoviesGotListener() {
            @Override
            public void onGot(ArrayList<BrowserMediaModel> list, String title, String domain, int duration) {
                sizes.add(list.size());
            }

            @Override
            public void onProgress(ArrayList<MediaDownloadable> list, int done, int total) {
                progress.add(list);
            }
        }).parse(url("/a.mp4") + StringPool.get(24) + url("/b.mp4"), "Clips", "local");
        await(() -> !sizes.isEmpty());
        // One onGot with both links, against a single progress list that still holds one entry
        // after the second link is resolved.
        assertEquals(Arrays.asList(2), sizes);
        assertEquals(1, progress.size());
        assertEquals(1, progress.get(0).size());
    }
}
