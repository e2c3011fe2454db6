// Stand-in for Fetch2 (fetch2core): the HTTP side of a Fetch client (OkHttpDownloader is the one in use).
package com.tonyodev.fetch2core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Fetch2's Downloader has more than this: its execute also takes an interrupt monitor and may
 * return null, and it adds disconnect and content-hash methods, where closing a Response here ends
 * the exchange.
 */
public interface Downloader {

    /** SEQUENTIAL fetches a file in one piece; PARALLEL in getFileSlicingCount() ranges at once. */
    enum FileDownloaderType {
        SEQUENTIAL, PARALLEL
    }

    /** Opens the request; the caller reads the body and closes the response. */
    Response execute(ServerRequest request) throws IOException;

    int getRequestBufferSize(ServerRequest request);

    /** How many ranges a PARALLEL download of this length is cut into; null lets Fetch choose. */
    Integer getFileSlicingCount(ServerRequest request, long contentLength);

    FileDownloaderType getFileDownloaderType(ServerRequest request);

    final class ServerRequest {
        public final String url;
        public final Map<String, String> headers;

        public ServerRequest(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

    final class Response implements Closeable {
        public final int code;
        /** Length of this body, -1 if unknown. */
        public final long contentLength;
        /** The Content-Range header of a partial answer (206), else null. */
        public final String contentRange;
        public final InputStream byteStream;
        private final Closeable connection;

        public Response(int code, long contentLength, String contentRange, InputStream byteStream, Closeable connection) {
            this.code = code;
            this.contentLength = contentLength;
            this.contentRange = contentRange;
            this.byteStream = byteStream;
            this.connection = connection;
        }

        /** Ends the exchange; a read blocked on byteStream in another thread then fails. */
        @Override
        public void close() throws IOException {
            connection.close();
        }
    }
}
