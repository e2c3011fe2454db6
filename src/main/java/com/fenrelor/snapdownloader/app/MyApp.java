/*
 * Application subclass that sets up shared services at startup: the default pull-to-refresh header
 * and footer, the playlist, the ads, and a single Fetch download manager configured from
 * preferences. Static accessors expose the context, two executors, an Otto bus and the Fetch
 * instance, but the context and Fetch are only set once onCreate has run. The download listener
 * passes each completed file to the media scanner and flags the download screen to refresh.
 * onDownloadSettingsChanged applies the same preference mapping to the live Fetch instance, so it
 * relies on fetch having been assigned in onCreate.
 */
package com.fenrelor.snapdownloader.app;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.orm.SugarApp;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.utils.MediaUtils;
import com.fenrelor.snapdownloader.app.ui.browser.download.downloader.SpeedyOkHttpDownloader;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.table.PlayList;
import com.fenrelor.snapdownloader.app.ui.main.home.DownloadFragment;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.tonyodev.fetch2.DefaultFetchNotificationManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.DownloadNotification;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Downloader;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MyApp extends SugarApp {
    /**
     * Runs submitted tasks one at a time in submission order, while the cached pool below creates
     * threads as needed and reuses idle ones.
     */
    private static final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();
    private static final Executor cachedExecutor = Executors.newCachedThreadPool();
    /**
     * ThreadEnforcer.MAIN makes Otto require register, unregister and post calls to come from the
     * main thread.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.MAIN);
    /**
     * Holds the Application object itself, which lives as long as the process; it is null until
     * onCreate assigns it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Package-visible and static so the notification manager's getFetchInstanceForNamespace can
     * read it; it stays null if the setup block in onCreate throws before assignment.
     */
    static Fetch fetch;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes in secondary dex files
        // can be loaded by onCreate and everything after it.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the ad setup, because AdManager.loadAds builds interstitials with
        // MyApp.getAppContext().
        appContext = this;
        // These creators become the default for every SmartRefreshLayout built afterwards, using
        // the Translate spinner style for both header and footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public final RefreshHeader createRefreshHeader(Context context) {
                // 全局设置Header
                ClassicsHeader header = new ClassicsHeader(context);
                header.setSpinnerStyle(SpinnerStyle.Translate);
                return header;
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public final RefreshFooter createRefreshFooter(Context context) {
                //全局设置Footer
                ClassicsFooter footer = new ClassicsFooter(context);
                footer.setSpinnerStyle(SpinnerStyle.Translate);
                return footer;
            }
        });
        // Creates the playlist that "add to latest playlist" adds to.
        PlayList.init();
        // Sets up the ad placements every screen's banner comes from.
        AdManager.loadAds(this);

        // Any exception thrown while building Fetch is caught and ignored, which leaves fetch null
        // for getFetch and onDownloadSettingsChanged.
        try {
            // Defaults to NetworkType.ALL and narrows to NetworkType.WIFI_ONLY only when the
            // Wi-Fi-only preference is on.
            NetworkType mode = NetworkType.ALL;
            //Set download mode
            if (PreferenceManager.getInstance().getDownloadWiFiOnly())
                mode = NetworkType.WIFI_ONLY;

            // PARALLEL tells Fetch to download a file's blocks in parallel through this
            // OkHttp-based downloader.
            SpeedyOkHttpDownloader downloader = new SpeedyOkHttpDownloader(Downloader.FileDownloaderType.PARALLEL);
            // Converts the stored preference index to a task count, for example index 3 becomes 8
            // concurrent downloads.
            int downloadNum = downloadLimit(PreferenceManager.getInstance().getMultiDownloadCount());

            final FetchConfiguration.Builder fetchBuilder = new FetchConfiguration.Builder(this);

            // Throws FetchException("Concurrent limit cannot be less than 0") below 0.
            fetchBuilder.setDownloadConcurrentLimit(downloadNum);
            fetchBuilder.setHttpDownloader(downloader);
            // An empty namespace falls back to "LibGlobalFetchLib"; this literal is kept.
            fetchBuilder.setNamespace("SnapDownloader");
            // The anonymous manager reads the static fetch field at call time, so it sees the
            // instance that is only assigned after build() below.
            fetchBuilder.setNotificationManager(new DefaultFetchNotificationManager(this) {
                @Override
                public final Fetch getFetchInstanceForNamespace() {
                    return fetch;
                }

                @Override
                public final void updateNotification(NotificationCompat.Builder builder, DownloadNotification downloadInfo, Context context) {
                    // Set before delegating, so super.updateNotification builds on these values.
                    builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    // DEFAULT_ALL turns on the default sound, vibration and lights for each
                    // per-download notification.
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    super.updateNotification(builder, downloadInfo, context);
                }

                @Override
                public final boolean updateGroupSummaryNotification(int notificationId, NotificationCompat.Builder builder, List<? extends DownloadNotification> fetchDownloads, Context context) {
                    // The group summary gets the same defaults but keeps whatever priority the
                    // superclass sets.
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    return super.updateGroupSummaryNotification(notificationId, builder, fetchDownloads, context);
                }
            });

            final FetchConfiguration config = fetchBuilder.build();
            // The network type and listener are applied after the instance exists, because both
            // are calls on fetch itself.
            fetch = Fetch.Impl.getInstance(config);
            // Applies to every download of this instance, not only to newly enqueued ones.
            fetch.setGlobalNetworkType(mode);
            fetch.addListener(downloadListener);
        } catch (Exception e) {

        }

    }

    /**
     * Initialized as an instance field, so it already exists when onCreate registers it. Only
     * onCompleted and onError do anything; all other callbacks are empty.
     */
    private FetchListener downloadListener = new FetchListener() {

        @Override
        public final void onCompleted(Download download) {
            // On this callback the file at download.getFileUri() is passed to the media scanner and
            // DownloadFragment is flagged to refresh.
            MediaUtils.scanMediaFile(appContext, download.getFileUri());
            // Sets a static flag on DownloadFragment rather than calling it directly, so it works
            // whether or not that screen is showing.
            DownloadFragment.refreshPending = true;
        }

        @Override
        public final void onAdded(Download download) {

        }

        @Override
        public final void onWaitingNetwork(Download download) {

        }

        @Override
        public final void onPaused(Download download) {

        }

        @Override
        public final void onResumed(Download download) {

        }

        @Override
        public final void onQueued(Download download, boolean waitingOnNetwork) {

        }

        @Override
        public final void onCancelled(Download download) {

        }

        @Override
        public final void onRemoved(Download download) {

        }

        @Override
        public final void onProgress(Download download, long etaMillis, long bytesPerSecond) {

        }

        @Override
        public final void onDeleted(Download download) {

        }

        @Override
        public final void onError(Download download, Error error, Throwable throwable) {
            // Only logs the failure; the download is neither retried nor removed here.
            Log.d(">>>>>>>>>>", "failed");
        }

        @Override
        public final void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {

        }

        @Override
        public final void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {

        }
    };

    /**
     * Maps preference indexes 0 to 4 onto doubling limits 1, 2, 4, 8 and 16. Any other index,
     * including a negative one, keeps the default of 4, so index 4 gives 16 while index 7 gives 4.
     */
    private static int downloadLimit(int index) {
        int downloadNum = 4;
        switch (index) {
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
        return downloadNum;
    }

    /**
     * Re-reads both download preferences and pushes them to the running Fetch instance, using the
     * same Wi-Fi rule and downloadLimit mapping as onCreate.
     */
    public static void onDownloadSettingsChanged() {
        NetworkType networkType = NetworkType.ALL;
        if (PreferenceManager.getInstance().getDownloadWiFiOnly())
            networkType = NetworkType.WIFI_ONLY;

        //Set download task count
        fetch.setDownloadConcurrentLimit(downloadLimit(PreferenceManager.getInstance().getMultiDownloadCount()));

        //Set download mode
        fetch.setGlobalNetworkType(networkType);
    }

    public static void copyToClipboard(Context context, String data) {
        // CLIPBOARD_SERVICE is the Context constant, which this class inherits through the
        // Application hierarchy.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        // "URL" is the clip's label; the data itself is stored as plain text.
        ClipData clip = ClipData.newPlainText("URL", data);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns null if called before onCreate.
     */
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

    public static Fetch getFetch() {
        return fetch;
    }
}
