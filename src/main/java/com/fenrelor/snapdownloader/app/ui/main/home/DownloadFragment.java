/*
 * Shows active downloads from the shared fetch instance in one list and the scanned download
 * folder in a second, and turns the download rows' buttons into pause, resume, remove and retry
 * calls. onCreateView builds both adapters, runs the status query that fills the download list,
 * attaches the fetch listener and starts the first folder scan; onDestroy detaches the listener.
 * When a download completes, a handler loop rescans the folder every second until the new file is
 * listed. Tapping a file opens the video or music player, or hands any other file to another app.
 */
package com.fenrelor.snapdownloader.app.ui.main.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.AppConstants;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.InterstitialAdHolder;
import com.fenrelor.snapdownloader.app.utils.MediaQuery;
import com.fenrelor.snapdownloader.app.utils.MediaUtils;
import com.fenrelor.snapdownloader.app.core.data.DbConstants;
import com.fenrelor.snapdownloader.app.core.sort.SortOrder;
import com.fenrelor.snapdownloader.app.core.fragment.BaseFragment;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.ui.browser.download.listener.ActionListener;
import com.fenrelor.snapdownloader.app.ui.main.adapter.DownloadingAdapter;
import com.fenrelor.snapdownloader.app.ui.main.adapter.FileAdapter;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.contract.ConfirmListeners;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.presenter.FileMenuPresenter;
import com.fenrelor.snapdownloader.app.ui.player.PlayerActivity;
import com.fenrelor.snapdownloader.app.ui.player_music.MusicPlayerActivity;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home tab with two lists: downloads still in progress, and finished files found in the download
 * folder. The empty text shows only when both lists are empty.
 */
public final class DownloadFragment extends BaseFragment implements ActionListener, ConfirmListeners.OnConfirmListener {
    /**
     * Built in onCreateView over the downloads field; the status query and the fetch callbacks
     * send rows into it.
     */
    private DownloadingAdapter downloadAdapter;
    /**
     * Sort order for every folder scan; nothing in this class changes it, so it stays TIME_DESC.
     */
    private SortOrder sortOrder = SortOrder.TIME_DESC;
    private List<Download> downloads = new ArrayList<>();
    /**
     * Must be true, together with a non-null ad, for openItem to count opens toward an
     * interstitial.
     */
    private boolean adEnabled = true;
    /**
     * Static, so it outlives this fragment instance. It is set in the listener's onCompleted callback and
     * cleared when the polling sees the new file or when onResume reloads.
     */
    public static boolean refreshPending = false;
    /**
     * These views are looked up from the inflated layout in onCreateView and are null before that.
     */
    protected TextView emptyView;
    protected AnimatedRecyclerView downloadRecycler, fileRecycler;
    /**
     * Holds the scanned files; each loadData result replaces its whole list.
     */
    FileAdapter fileAdapter;
    /**
     * Every callback hands the Download to downloadAdapter, so that adapter must exist first. The
     * listener is passed to the fetch in onCreateView only after the adapter is built.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(Download download) {
            // The first report of a download goes through addOrUpdateItem; every later event below
            // calls updateItemState.
            DownloadFragment.this.downloadAdapter.addOrUpdateItem(download);
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            DownloadFragment.this.downloadAdapter.updateItemState(download);
        }

        @Override
        public void onCompleted(Download download) {
            DownloadFragment.this.downloadAdapter.updateItemState(download);
            // The finished file is passed to MediaUtils for its video duration, and the return
            // value is discarded.
            MediaUtils.getVideoDuration(context, new File(download.getFile()));

            // Đánh dấu có update
            DownloadFragment.refreshPending = true;

            // Sau 1s kiểm tra, và liên tục kiểm tra đến khi thấy file mới
            handler.postDelayed(new Runnable() {
                // Runs every 1000 ms. It stops when a listed file's path equals download.getFile(), or
                // when the activity is null, finishing or destroyed. Otherwise it reloads the
                // folder and reschedules itself.
                @Override
                public void run() {
                    // Nếu file chưa có, load lại danh sách và kiểm tra lần tiếp
                    boolean foundNew = false;
                    // Kiểm tra file mới đã có trong danh sách file chưa, nếu có thì dừng loop
                    for (ModelFile file : fileAdapter.getDataList()) {
                        // The paths must match exactly as strings.
                        if (file.getPath().equals(download.getFile())) {
                            // Once the flag is cleared here, a later onResume does not reload
                            // again for this download.
                            DownloadFragment.refreshPending = false;
                            foundNew = true;
                            break;
                        }
                    }
                    if (!foundNew) {
                        Activity activity = getActivity();
                        // isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices
                        // check only isFinishing().
                        if (activity != null && (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()))) {
                            // The load is asynchronous, so this tick may finish before the list
                            // changes; the next tick checks again.
                            new MediaQuery.MediaLoadTask(
                                    DbConstants.DOWNLOAD_FOLDER, sortOrder, new ReloadCallback(DownloadFragment.this)
                            ).execute();
                            // Here `this` is the Runnable itself, so the same check repeats.
                            handler.postDelayed(this, 1000); // check lại sau 1s nếu chưa có
                        }
                    }
                }
            }, 1000);
        }
        @Override
        public void onError(Download download, Error error, Throwable throwable) {
            // The base handler runs first, then the row shows the failed state.
            super.onError(download, error, throwable);
            DownloadFragment.this.downloadAdapter.updateItemState(download);
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            // Fires repeatedly while data arrives, so each call refreshes the row's progress.
            DownloadFragment.this.downloadAdapter.updateItemState(download);
        }

        @Override
        public void onPaused(Download download) {
            DownloadFragment.this.downloadAdapter.updateItemState(download);
        }

        @Override
        public void onResumed(Download download) {
            DownloadFragment.this.downloadAdapter.updateItemState(download);
        }

        @Override
        public void onCancelled(Download download) {
            // Cancelled, removed and deleted downloads all have their row updated in place; none
            // of these callbacks takes the row out here.
            DownloadFragment.this.downloadAdapter.updateItemState(download);
        }

        @Override
        public void onRemoved(Download download) {
            DownloadFragment.this.downloadAdapter.updateItemState(download);
        }

        @Override
        public void onDeleted(Download download) {
            DownloadFragment.this.downloadAdapter.updateItemState(download);
        }
    };

    /**
     * Orders by getCreated() ascending. Long.compare avoids the overflow that subtracting two longs could
     * give.
     */
    private static int compareByTime(Download d1, Download d2) {
        return Long.compare(d1.getCreated(), d2.getCreated());
    }

    /**
     * Sorts a copy, so the caller's list is left as it is. Items go to the adapter in sorted
     * order, then the empty view is refreshed.
     */
    private void sortAndAddDownloads(List<Download> found) {
        List<Download> downloads = new ArrayList<>(found);
        // Oldest first: created times 300, 100 and 200 are added as 100, 200, 300.
        Collections.sort(downloads, (d1, d2) -> compareByTime(d1, d2));
        for (Download d : downloads) {
            downloadAdapter.addOrUpdateItem(d);
        }
        updateEmptyView();
    }

    /**
     * Backing list handed to fileAdapter when it is built in onCreateView.
     */
    private List<ModelFile> files = new ArrayList<>();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
     * polling Runnable runs on that thread.
     */
    private Handler handler = new Handler();

    public static DownloadFragment newInstance() {
        // Takes no arguments; all setup happens in onCreateView.
        return new DownloadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateLayout(inflater, container, R.layout.fragment_home_download);

        emptyView = (TextView) findView(R.id.textEmpty);
        downloadRecycler = (AnimatedRecyclerView) findView(R.id.recyclerView);
        fileRecycler = (AnimatedRecyclerView) findView(R.id.recyclerView2);

        downloadRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Built before the fetch query below, because both the query callback and fetchListener
        // write to this adapter.
        downloadAdapter = new DownloadingAdapter(context, downloads);
        // Row buttons call back into this fragment's onPauseDownload, onResumeDownload,
        // onRemoveDownload and onRetryDownload.
        downloadAdapter.listener = this;
        downloadRecycler.setAdapter(downloadAdapter);

        // Status.COMPLETED is not in this list, so finished downloads appear only through the
        // folder scan in loadData().
        final List<Status> queryStatuses = new ArrayList<>();
        // These statuses choose which downloads fill the top list when the view is created; later
        // changes arrive through fetchListener.
        queryStatuses.add(Status.ADDED);
        queryStatuses.add(Status.DOWNLOADING);
        queryStatuses.add(Status.PAUSED);
        queryStatuses.add(Status.QUEUED);
        queryStatuses.add(Status.FAILED);
        queryStatuses.add(Status.NONE);

        // The query result goes to sortAndAddDownloads, and fetchListener is attached in the same
        // chain.
        MyApp.getFetch().getDownloadsInGroupWithStatus(AppConstants.snapHash, queryStatuses, (downloads) -> {
            DownloadFragment.this.sortAndAddDownloads(downloads); })
            .addListener(fetchListener);

        // Setup recyclerview
        fileRecycler.setLayoutManager(new LinearLayoutManager(context));
        fileAdapter = new FileAdapter(context, files);
        // The presenter gets this fragment as its confirm listener, so a finished file action
        // calls onConfirm.
        fileAdapter.listener = new FileMenuPresenter(context, this);
        // A tap passes the row's position to openItem.
        fileAdapter.setOnItemClickedListener(position -> DownloadFragment.this.openItem(position));
        fileRecycler.setAdapter(fileAdapter);

        // Runs after both adapters exist, because updateEmptyView reads both of them.
        loadData();
        return rootView;
    }


    @Override
    public void onPauseDownload(int id) {
        // Nothing here touches the adapter; the row changes only when the matching fetch callback
        // arrives.
        MyApp.getFetch().pause(id);
    }

    @Override
    public void onResumeDownload(int id) {
        MyApp.getFetch().resume(id);
    }

    @Override
    public void onRemoveDownload(int id) {
        // As with pause, the row is updated later by the fetch callback, not by this call.
        MyApp.getFetch().remove(id);
    }

    @Override
    public void onRetryDownload(int id) {
        MyApp.getFetch().retry(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if a download finished since the flag was last cleared. The flag is reset
        // before the reload starts.
        if (refreshPending) {
            refreshPending = false;
            // Tải lại danh sách nếu có cập nhật
            loadData();
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the addListener(fetchListener) call made in onCreateView.
        MyApp.getFetch().removeListener(fetchListener);
        // The listener is removed before super.onDestroy, so the adapter gets no fetch callbacks
        // after the fragment is gone.
        super.onDestroy();
    }

    /**
     * Type 1 opens the video player and type 2 the music player. Each gets a playlist of every
     * listed file of that type. Any other type goes to an outside app through a FileProvider URI.
     */
    private void openItem(int position) {
        // Fetched up front for both player branches; the result may be null.
        InterstitialAdHolder ad = AdManager.getInterstitialAd("general");
        // position is an index into the adapter's current list, which a rescan may have replaced
        // since that row was drawn.
        ModelFile file = fileAdapter.getData(position);
        if (file.getType() == 1) {
            // Video: mở PlayerActivity
            List<ModelFile> videoList = new ArrayList<>();
            for (ModelFile f : fileAdapter.getDataList()) {
                if (f.getType() == 1) { videoList.add(f); }
            }
            PlayerActivity.start(context, videoList, file);
            if (ad != null && adEnabled) {
                // The counter lives in AdManager and is shared by video and music opens. On the
                // fifth open showIfReady is called and the count goes back to 0, even if no ad was
                // ready. Opens 1 to 4 show nothing.
                if (++AdManager.adLoadCount >= 5) {
                    ad.showIfReady();
                    AdManager.adLoadCount = 0;
                }
            }
        } else if (file.getType() == 2) {
            List<ModelFile> musicList = new ArrayList<>();
            for (ModelFile f : fileAdapter.getDataList()) {
                if (f.getType() == 2) { musicList.add(f); }
            }
            MusicPlayerActivity.start(context, musicList, file);
            if (ad != null && adEnabled) {
                if (++AdManager.adLoadCount >= 5) {
                    ad.showIfReady();
                    AdManager.adLoadCount = 0;
                }
            }
        } else {
            // File thường
            String path = file.getPath();
            // The authority must match the provider the app declares. getUriForFile throws
            // IllegalArgumentException if the path lies outside that provider's configured roots.
            Uri uri = FileProvider.getUriForFile(context, "com.fenrelor.snapdownloader.provider", new File(path));
            Intent intent;
            // Matches ".apk" anywhere in the path, not just at the end.
            if (path.contains(".apk")) {
                // From API 24 (N) this uses ACTION_INSTALL_PACKAGE with the content URI. Older
                // versions use ACTION_VIEW with a file URI (their installer reads no content URI),
                // the package archive MIME type and a new task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(uri);
                    // setFlags replaces any earlier flags, so read permission on the URI is the
                    // only flag left.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    // setFlags sets the new-task flag first, and addFlags then adds read
                    // permission without clearing it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                // The URI is given both as the stream extra and, below, as the data.
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType(context.getContentResolver().getType(uri));
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // If no app handles the intent, this throws ActivityNotFoundException.
            context.startActivity(intent);
        }
    }


    /**
     * Both adapters must already be built before this is called.
     */
    final void updateEmptyView() {
        // For example, with no active downloads but two files found, the text stays hidden.
        emptyView.setVisibility(downloadAdapter.isEmpty() && fileAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // A finished file action (a delete) reloads the list.
    @Override
    public void onConfirm() {
        loadData();
    }

    @Override
    public final void loadData() {
        // Scans DOWNLOAD_FOLDER in the current sortOrder. The result replaces the whole file list.
        new MediaQuery.MediaLoadTask(DbConstants.DOWNLOAD_FOLDER, sortOrder, new MediaQuery.OnMediaLoadedListener() {
            @Override
            public void onLoaded(ArrayList<ModelFile> list) {
                fileAdapter.updateDataList(list);
                fileRecycler.notifyDataSetChanged();
                // The empty text is checked again after every scan, since the file list may have
                // emptied or filled.
                updateEmptyView();
            }
        }).execute();
    }

}
