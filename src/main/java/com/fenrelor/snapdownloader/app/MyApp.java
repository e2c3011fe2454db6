package com.fenrelor.snapdownloader.app;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.z;
import android.util.Log;

import com.e.b_2;
import com.f.a.a.a.e_2;
import com.fenrelor.snapdownloader.app.utils.MediaUtils;
import com.fenrelor.snapdownloader.app.ui.browser.download.downloader.SpeedyOkHttpDownloader;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.main.home.HomeFragment2;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.tonyodev.a.c_2;
import com.tonyodev.fetch2.d_2;
import com.tonyodev.fetch2.h;
import com.tonyodev.fetch2.i;
import com.tonyodev.fetch2.j;
import com.tonyodev.fetch2.o;
import com.tonyodev.fetch2.r;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Application subclass that owns the process-wide executors, event bus and download client; the
 * client is built once in onCreate.
 */
public class MyApp extends b_2 {
    private static final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();
    private static final Executor cachedExecutor = Executors.newCachedThreadPool();
    /**
     * ThreadEnforcer.MAIN makes Otto throw if the bus is used off the main thread, so post and
     * register only from there.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.MAIN);
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Stays null until onCreate finishes its setup; if any step there throws, the exception is
     * swallowed and this remains null.
     */
    static i fetch;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.e.a_2.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getAppContext and the download listener can use it; it holds the
        // Application, which lives as long as the process.
        appContext = this;
        com.f.a.a.b_2.setDefaultRefreshHeaderCreater(new com.f.a.a.a.b_2() {
            @Override
            public final e_2 a(Context context) {
                // 全局设置Header
                com.f.a.a.d.e_2 header = new com.f.a.a.d.e_2(context);
                header.f = com.f.a.a.b.c_2.Translate;
                return header;
            }
        });
        com.f.a.a.b_2.setDefaultRefreshFooterCreater(new com.f.a.a.a.a_2() {
            @Override
            public final com.f.a.a.a.d_2 a(Context context) {
                //全局设置Footer
                com.f.a.a.c.b_2 footer = new com.f.a.a.c.b_2(context);
                footer.f = com.f.a.a.b.c_2.Translate;
                return footer;
            }
        });

        try {
            // Defaults to r.ALL and narrows to r.WIFI_ONLY only when the Wi-Fi-only preference is
            // on.
            r mode = r.ALL;
            //Set download mode
            if (PreferenceManager.getInstance().getDownloadWiFiOnly())
                mode = r.WIFI_ONLY;

            com.tonyodev.a.e_2.a_2 downloadMode = com.tonyodev.a.e_2.a_2.PARALLEL;

            SpeedyOkHttpDownloader downloader = new SpeedyOkHttpDownloader(downloadMode);
            int downloadNum = 4;
            // Maps preference index 0..4 to 1, 2, 4, 8, 16 (each step doubles), e.g. index 3 gives
            // 8; any other index keeps the default of 4.
            switch (PreferenceManager.getInstance().getMultiDownloadCount()) {
                case 0:
                    downloadNum = 1;
                    break;
                case 1:
                    downloadNum = 2;
                    break;
                case 2:
                    downloadNum = 4;
                    break;
                case 3:
                    downloadNum = 8;
                    break;
                case 4:
                    downloadNum = 16;
                    break;
            }

            final j.a_2 fetchBuilder = new j.a_2(this);
            int concurrentLimit = downloadNum;

            if (concurrentLimit < 0) {
                throw new com.tonyodev.fetch2.b.a_2("Concurrent limit cannot be less than 0");
            }
            fetchBuilder.c_4 = concurrentLimit;
            fetchBuilder.f = downloader;
            String namespace = "SnapDownloader";
            // An empty namespace falls back to "LibGlobalFetchLib"; with this literal the branch
            // always picks "SnapDownloader".
            boolean emptyNamespace = namespace.length() == 0;
            fetchBuilder.b = emptyNamespace ? "LibGlobalFetchLib" : namespace;
            fetchBuilder.o = new com.tonyodev.fetch2.b_2(this) {
                @Override
                public final i a() {
                    // Reads the static field when called, and fetch is only assigned after the
                    // config is built, so this returns null if called earlier.
                    return fetch;
                }

                @Override
                public final void a(z.c_2 builder, com.tonyodev.fetch2.e_2 downloadInfo, Context context) {
                    // Set before delegating, so super.a builds on these values.
                    builder.l = -1;
                    builder.b(-1);
                    super.a(builder, downloadInfo, context);
                }

                @Override
                public final boolean a(int notificationId, z.c_2 builder, List<? extends com.tonyodev.fetch2.e_2> fetchDownloads, Context context) {
                    builder.b(-1);
                    return super.a(notificationId, builder, fetchDownloads, context);
                }
            };

            // The default fetch2 logger takes the namespace as its tag
            com.tonyodev.a.r logger = fetchBuilder.h_3;
            if (logger instanceof com.tonyodev.a.i) {
                logger.a(fetchBuilder.e);
                com.tonyodev.a.i fetchLogger = (com.tonyodev.a.i) logger;
                // Only the default "fetch2" tag is replaced by the namespace; any other tag is
                // kept.
                if ("fetch2".equals(fetchLogger.a)) {
                    fetchLogger.a = fetchBuilder.b;
                }
            } else {
                fetchBuilder.h_3.a(fetchBuilder.e);
            }
            final j config = new j(fetchBuilder.a, fetchBuilder.b, fetchBuilder.c_4, fetchBuilder.d, fetchBuilder.e,
                    fetchBuilder.f, fetchBuilder.g, logger, fetchBuilder.i, fetchBuilder.j, fetchBuilder.k,
                    fetchBuilder.l, fetchBuilder.m, fetchBuilder.n, fetchBuilder.o, fetchBuilder.p, fetchBuilder.q,
                    fetchBuilder.r, fetchBuilder.s, fetchBuilder.t, fetchBuilder.u, fetchBuilder.v, fetchBuilder.w,
                    (byte) 0);
            final i.a_2 fetchCompanion = i.a;
            fetch = fetchCompanion.a(config);
            // Network mode and listener are applied only after the client exists.
            fetch.a(mode);
            fetch.a(downloadListener);
        } catch (Exception e) {

        }

    }

    /**
     * Instance field initializers run before onCreate, so this is non-null when registered during
     * onCreate.
     */
    private o downloadListener = new o() {

        @Override
        public final void c(d_2 download) {
            // On this callback the file at download.u() is passed to the media scanner and
            // HomeFragment2 is flagged to refresh.
            MediaUtils.scanMediaFile(appContext, download.u());
            HomeFragment2.refreshPending = true;
        }

        @Override
        public final void a(d_2 download) {

        }

        @Override
        public final void b(d_2 download) {

        }

        @Override
        public final void d(d_2 download) {

        }

        @Override
        public final void e(d_2 download) {

        }

        @Override
        public final void a(d_2 download, boolean waitingOnNetwork) {

        }

        @Override
        public final void f(d_2 download) {

        }

        @Override
        public final void g(d_2 download) {

        }

        @Override
        public final void a(d_2 download, long etaMillis, long bytesPerSecond) {

        }

        @Override
        public final void h(d_2 download) {

        }

        @Override
        public final void a(d_2 download, h error, Throwable throwable) {
            Log.d(">>>>>>>>>>", "failed");
        }

        @Override
        public final void a(d_2 download, c_2 downloadBlock, int totalBlocks) {

        }

        @Override
        public final void a(d_2 download, List<? extends c_2> downloadBlocks, int totalBlocks) {

        }
    };

    /**
     * Needs fetch to be non-null; if onCreate's setup failed this throws NullPointerException.
     */
    public static void applyDownloadSettings() {
        r networkType = r.ALL;
        if (PreferenceManager.getInstance().getDownloadWiFiOnly())
            networkType = r.WIFI_ONLY;

        //Set download task count
        fetch.g(PreferenceManager.getInstance().getMultiDownloadCount());

        //Set download mode
        fetch.a(networkType);
    }

    public static void copyToClipboard(Context context, String data) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        // The clip is labelled "URL" whatever the data is.
        ClipData clip = ClipData.newPlainText("URL", data);
        clipboard.setPrimaryClip(clip);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Executor getSingleThreadExecutor() {
        return singleThreadExecutor;
    }

    public static Bus getBus() {
        return bus;
    }

    public static Executor getCachedExecutor() {
        return cachedExecutor;
    }

    public static i getFetch() {
        return fetch;
    }
}
