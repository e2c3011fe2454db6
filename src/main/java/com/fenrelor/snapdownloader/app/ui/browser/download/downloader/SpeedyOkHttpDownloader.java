/*
 * Subclass of Fetch's OkHttp downloader whose four constructors pass their arguments unchanged to
 * the parent. It fixes every request's buffer at 1 MB and leaves file slicing to the parent.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.downloader;

import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import okhttp3.OkHttpClient;

public class SpeedyOkHttpDownloader extends OkHttpDownloader {

    public SpeedyOkHttpDownloader() {
        super();
    }

    public SpeedyOkHttpDownloader(OkHttpClient client) {
        super(client);
    }

    public SpeedyOkHttpDownloader(Downloader.FileDownloaderType fileDownloaderType) {
        super(fileDownloaderType);
    }

    public SpeedyOkHttpDownloader(OkHttpClient client, Downloader.FileDownloaderType fileDownloaderType) {
        super(client, fileDownloaderType);
    }

    @Override
    public int getRequestBufferSize(Downloader.ServerRequest request) {
        // 1024 * 1024 = 1,048,576 bytes, the same for every request.
        return 1024 * 1024;//1 MB
    }

    @Override
    public Integer getFileSlicingCount(Downloader.ServerRequest request, long contentLength) {
        return super.getFileSlicingCount(request, contentLength);
    }
}
