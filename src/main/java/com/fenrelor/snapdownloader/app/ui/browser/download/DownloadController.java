/*
 * Watches WebView page starts, resource loads and navigation overrides, passes non-YouTube URLs to
 * UniversalLinkProvider, and keeps the media it reports in separate video and audio lists. When
 * media arrive, a bus event tells the UI that something can be downloaded; clearing the lists
 * posts the opposite event. A download tap hands the stored lists, title and duration to the
 * activity's dialog, and startDownload queues a chosen file through the shared Fetch instance.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download;

import android.util.Log;
import android.webkit.WebView;

import com.fenrelor.snapdownloader.app.AppConstants;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.utils.FormatUtils;
import com.fenrelor.snapdownloader.app.utils.ToastUtils;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.bus.BrowserEvents;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Data;
import com.fenrelor.snapdownloader.app.ui.browser.model.BrowserMediaModel;
import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;
import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;
import com.fenrelor.snapdownloader.app.ui.browser.videoprovider.ILinkProvider;
import com.fenrelor.snapdownloader.app.ui.browser.videoprovider.UniversalLinkProvider;
import com.tonyodev.fetch2.Request;

import java.util.ArrayList;

public class DownloadController {

    private static final String TAG = "D_";
    private static String detectVideoJs = "";
    private static String loaderJS = "";
    private static String script = "";
    private static String thirdPartyReflowJs = "";
    /**
     * Last URL that parse accepted; onLoadResource and shouldOverrideLoading skip a URL equal to
     * it, so the same URL is not parsed twice in a row.
     */
    private String urlChecking = "";
    private BrowserActivity mActivity;
    private ArrayList<BrowserMediaModel> videoModels = new ArrayList<>();
    private ArrayList<BrowserMediaModel> audioModels = new ArrayList<>();
    private String downloadTitle = "";
    private int downloadDuration = 0;
    /**
     * A null or empty result returns early and keeps the previous lists; otherwise both lists,
     * title and duration are replaced, so three models with two flagged isVideo end as two video
     * and one audio entry.
     */
    private ILinkProvider.OnMoviesGotListener mListener = new ILinkProvider.OnMoviesGotListener() {
        @Override
        public void onGot(ArrayList<BrowserMediaModel> models, String title, String domain, int duration) {
            if (models == null || models.isEmpty())
                return;
            videoModels.clear();
            audioModels.clear();
            downloadTitle = title;
            downloadDuration = duration;
            for (BrowserMediaModel sourceModel : models) {
                if (sourceModel.isVideo)
                    videoModels.add(sourceModel);
                else {
                    audioModels.add(sourceModel);
                }
            }
            sendShakeMessage(true);
        }

        @Override
        public void onProgress(ArrayList<MediaDownloadable> found, int done, int total) {
        }
    };

    public DownloadController(BrowserActivity activity) {
        mActivity = activity;
    }

    private void sendShakeMessage(boolean shake) {
        // Runs the post through runOnUiThread, so the bus event and log go out on the UI thread
        // whichever thread calls this.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApp.getBus().post(new BrowserEvents.VideoDownloadable(shake));
                Log.e("SnapDownloader", "send message... " + shake);
            }
        });
    }

    public static void startDownload(final String url, final String fileName,
                                     final String title, boolean isVideo) {
        // The target path comes from Data.getFilePath; the request is tagged with the app's group
        // id, nothing runs on a successful enqueue, and an enqueue error only shows a toast.
        final String filePath = Data.getFilePath(fileName, title, isVideo);
        Request request = new Request(url, filePath);
        request.setGroupId(AppConstants.snapHash);
        MyApp.getFetch().enqueue(request,
                queued -> { },
                error -> {
                    ToastUtils.showToast(MyApp.getAppContext(), "Could not enqueue this request. Try again");
                }
        );
    }

    public void cleanReadyList() {
        videoModels.clear();
        audioModels.clear();
        downloadTitle = "";
        downloadDuration = 0;
        sendShakeMessage(false);
    }

    /**
     * The dialog opens only when at least one of the two lists has items; otherwise the tap does
     * nothing.
     */
    public void onDownloadClicked() {
        if (!CollectionUtils.isEmpty(videoModels) || !CollectionUtils.isEmpty(audioModels))
            mActivity.showDownloadDialog(videoModels, audioModels, downloadTitle, downloadDuration);
    }

    public void onLoadResource(WebView view, final String url) {
        if (HttpGetter.isYoutubeUrl(url))
            return;

        String site = FormatUtils.getSiteName(view.getUrl());
        // urlChecking changes only when parse returns true, so a URL that parse rejects is passed
        // to parse again on its next load.
        if (!urlChecking.equals(url) && UniversalLinkProvider.parse(url, "", site, mListener)) {
            urlChecking = url;
        }
    }

    public void onPageFinished(WebView view, String url) {
        if (HttpGetter.isYoutubeUrl(url))
            return;
    }

    public void onPageStarted(WebView view, String url) {
        if (HttpGetter.isYoutubeUrl(url))
            return;
        String site = FormatUtils.getSiteName(view.getUrl());
        // Unlike onLoadResource, there is no check against urlChecking here, so every page start
        // is passed to parse.
        if (UniversalLinkProvider.parse(url, "", site, mListener)) {
            urlChecking = url;
        }
    }

    public void shouldOverrideLoading(WebView view, String url) {
        if (!urlChecking.equals(url)
                && UniversalLinkProvider.parse(url, "", FormatUtils.getSiteName(view.getUrl()), mListener)) {
            urlChecking = url;
            // After parse accepts a new navigation URL, the ready lists are emptied and a false
            // event is posted.
            cleanReadyList();
        }
    }
}
