// Stand-in for Fetch2 (fetch2okhttp): the Downloader that runs Fetch's requests through OkHttp.
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Runs each ServerRequest as a blocking OkHttp call carrying the request's headers; without a
 * given client it builds one with 20-second connect and read timeouts, and closing the returned
 * Response cancels the call.
 */
public class OkHttpDownloader implements Downloader {
    protected final OkHttpClient client;
    private final FileDownloaderType fileDownloaderType;

    public OkHttpDownloader() { this(null, FileDownloaderType.SEQUENTIAL); }
    public OkHttpDownloader(OkHttpClient client) { this(client, FileDownloaderType.SEQUENTIAL); }
    public OkHttpDownloader(FileDownloaderType fileDownloaderType) { this(null, fileDownloaderType); }

    public OkHttpDownloader(OkHttpClient client, FileDownloaderType fileDownloaderType) {
        this.client = client != null ? client : new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        this.fileDownloaderType = fileDownloaderType;
    }

    @Override
    public Response execute(ServerRequest request) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.url);
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final Call call = client.newCall(builder.build());
        final okhttp3.Response response = call.execute();
        ResponseBody body = response.body();
        return new Response(response.code(), body.contentLength(), response.header("Content-Range"),
                body.byteStream(), () -> {
                    call.cancel();
                    response.close();
                });
    }

    @Override public int getRequestBufferSize(ServerRequest request) { return 8192; }
    @Override public Integer getFileSlicingCount(ServerRequest request, long contentLength) { return null; }
    @Override public FileDownloaderType getFileDownloaderType(ServerRequest request) { return fileDownloaderType; }
}
