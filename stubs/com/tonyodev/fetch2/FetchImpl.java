// Stand-in for Fetch2: the working Fetch client behind Fetch.Impl.getInstance. It downloads through
// the configured Downloader (OkHttp) into each request's file, at most the concurrent limit at once,
// only on the network the NetworkType allows (ConnectivityManager), keeps the downloads of this
// process in memory, and tells listeners, Func callbacks and notifications on the main thread.
package com.tonyodev.fetch2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2.exception.FetchException;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;

import java.io.*;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.*;
import java.util.concurrent.*;

final class FetchImpl implements Fetch {
    /**
     * Fixed at 500 ms in this stub; real Fetch reports every 2 seconds by default, and its
     * configuration can change that.
     */
    private static final long REPORT_INTERVAL_MS = 500;
    private static final long BYTES_PER_SLICE = 1024 * 1024;
    private static final int MAX_SLICES = 4;

    private final FetchConfiguration config;
    private final Downloader downloader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    // Guarded by this: the downloads in queue order, the running ones, those told to wait for a network.
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final Map<Integer, Job> jobs = new HashMap<>();
    private final Set<Integer> waitingNetwork = new HashSet<>();
    private NetworkType networkType = NetworkType.ALL;
    private int concurrentLimit;

    /**
     * The configured namespace is never read here, and downloads live only in this client's
     * memory, where real Fetch keeps them in a database per namespace.
     */
    FetchImpl(FetchConfiguration config) {
        this.config = config;
        downloader = config.httpDownloader;
        concurrentLimit = config.concurrentLimit;
        config.appContext.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { onNetworkChanged(); }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private interface Event {
        void send(FetchListener listener, Download download);
    }

    /** Hands a copy of the download as it is now to the listeners and the notifications, on the main thread. */
    private void dispatch(Download download, Event event) {
        final Download copy = download.copy();
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) event.send(listener, copy);
            if (config.notificationManager != null) config.notificationManager.postDownloadUpdate(copy);
        });
    }

    private <R> void answer(Func<R> func, R result) { if (func != null) mainHandler.post(() -> func.call(result)); }

    @Override
    public synchronized Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        Download old = downloads.get(request.getId());
        File parent = new File(request.getFile()).getAbsoluteFile().getParentFile();
        if (old != null && isActive(old.status)) {
            answer(func2, Error.REQUEST_ALREADY_EXIST);
        } else if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            answer(func2, Error.FILE_NOT_CREATED);
        } else {
            // A finished or failed download of the same url and file is downloaded anew, last in the queue.
            downloads.remove(request.getId());
            Download download = new Download(request);
            downloads.put(download.id, download);
            download.status = Status.ADDED;
            dispatch(download, FetchListener::onAdded);
            download.status = Status.QUEUED;
            dispatch(download, (l, d) -> l.onQueued(d, false));
            answer(func, request);
            schedule();
        }
        return this;
    }

    @Override
    public synchronized Fetch getDownloadsInGroupWithStatus(int groupId, List<Status> statuses, Func<List<Download>> func) {
        List<Download> found = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (download.group == groupId && statuses.contains(download.status)) found.add(download.copy());
        }
        answer(func, found);
        return this;
    }

    @Override
    public synchronized Fetch pause(int id) {
        Download download = downloads.get(id);
        if (download != null && isActive(download.status) && download.status != Status.PAUSED) {
            stopJob(download);
            download.status = Status.PAUSED;
            dispatch(download, FetchListener::onPaused);
            schedule();
        }
        return this;
    }

    @Override
    public synchronized Fetch resume(int id) {
        Download download = downloads.get(id);
        if (download != null && download.status == Status.PAUSED) {
            download.status = Status.QUEUED;
            dispatch(download, FetchListener::onResumed);
            schedule();
        }
        return this;
    }

    @Override
    public synchronized Fetch remove(int id) {
        Download download = downloads.remove(id);
        if (download != null) {
            stopJob(download);
            waitingNetwork.remove(id);
            download.status = Status.REMOVED;
            dispatch(download, FetchListener::onRemoved);
            schedule();
        }
        return this;
    }

    @Override
    public synchronized Fetch retry(int id) {
        Download download = downloads.get(id);
        if (download != null && (download.status == Status.FAILED || download.status == Status.CANCELLED)) {
            download.status = Status.QUEUED;
            download.error = Error.NONE;
            dispatch(download, (l, d) -> l.onQueued(d, false));
            schedule();
        }
        return this;
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public Fetch setGlobalNetworkType(NetworkType networkType) {
        synchronized (this) {
            this.networkType = networkType;
        }
        onNetworkChanged();
        return this;
    }

    @Override
    public synchronized Fetch setDownloadConcurrentLimit(int limit) {
        if (limit < 0) throw new FetchException("Concurrent limit cannot be less than 0");
        concurrentLimit = limit;
        schedule();
        return this;
    }

    private static boolean isActive(Status status) { return status == Status.ADDED || status == Status.QUEUED || status == Status.DOWNLOADING || status == Status.PAUSED; }

    private synchronized boolean networkAllowed() {
        ConnectivityManager manager = (ConnectivityManager) config.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (networkType != NetworkType.WIFI_ONLY || info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /** Running downloads the network no longer allows go back to the queue to wait for it. */
    private synchronized void onNetworkChanged() {
        if (!networkAllowed()) {
            for (Job job : new ArrayList<>(jobs.values())) {
                stopJob(job.download);
                job.download.status = Status.QUEUED;
            }
        }
        schedule();
    }

    /** Starts queued downloads, first queued first, while fewer than the limit run. */
    private synchronized void schedule() {
        boolean allowed = networkAllowed();
        for (Download download : downloads.values()) {
            if (jobs.size() >= concurrentLimit) break;
            if (download.status != Status.QUEUED) continue;
            if (!allowed) {
                if (waitingNetwork.add(download.id)) dispatch(download, (l, d) -> {
                    l.onQueued(d, true);
                    l.onWaitingNetwork(d);
                });
                continue;
            }
            waitingNetwork.remove(download.id);
            download.status = Status.DOWNLOADING;
            Job job = new Job(download);
            jobs.put(download.id, job);
            executor.execute(job);
        }
    }

    private void stopJob(Download download) {
        Job job = jobs.remove(download.id);
        if (job != null) job.stop();
        download.downloaded = downloadedOf(download);
        download.downloadedBytesPerSecond = 0;
        download.etaInMilliSeconds = -1;
    }

    /** A job's end; a job stopped by pause, remove or the network was already told of. */
    private synchronized void finished(Job job, Exception failure) {
        Download download = job.download;
        if (jobs.get(download.id) != job) return;
        jobs.remove(download.id);
        download.downloaded = downloadedOf(download);
        download.downloadedBytesPerSecond = 0;
        download.etaInMilliSeconds = -1;
        if (failure == null) {
            download.status = Status.COMPLETED;
            download.total = download.downloaded;
            dispatch(download, FetchListener::onCompleted);
        } else {
            download.status = Status.FAILED;
            download.error = errorOf(failure);
            dispatch(download, (l, d) -> l.onError(d, d.getError(), failure));
        }
        schedule();
    }

    private static Error errorOf(Exception failure) {
        if (failure instanceof HttpError) return Error.REQUEST_NOT_SUCCESSFUL;
        if (failure instanceof SocketTimeoutException) return Error.CONNECTION_TIMED_OUT;
        if (failure instanceof UnknownHostException) return Error.NO_NETWORK_CONNECTION;
        if (failure instanceof FileNotFoundException) return Error.FILE_NOT_CREATED;
        if (failure instanceof IOException) return Error.UNKNOWN_IO_ERROR;
        return Error.UNKNOWN;
    }

    private static long downloadedOf(Download download) {
        long sum = 0;
        if (download.blocks != null) {
            for (Block block : download.blocks) sum += block.getDownloadedBytes();
        }
        return sum;
    }

    private Downloader.ServerRequest serverRequest(Download download, String range) {
        Map<String, String> headers = new HashMap<>();
        if (range != null) headers.put("Range", range);
        return new Downloader.ServerRequest(download.url, headers);
    }

    private void fetch(Job job) throws Exception {
        Download download = job.download;
        Downloader.ServerRequest plain = serverRequest(download, null);
        List<Block> blocks = download.blocks;
        Downloader.Response first = null;
        if (blocks == null) {
            // Asks for the whole file as a range: a 206 answer tells that the server serves parts.
            first = job.open(serverRequest(download, "bytes=0-"));
            if (first.code != 200 && first.code != 206) throw new HttpError(first.code);
            long total = first.code == 206 ? totalOf(first.contentRange) : first.contentLength;
            int slices = 1;
            if (first.code == 206 && total > 0 && downloader.getFileDownloaderType(plain) == Downloader.FileDownloaderType.PARALLEL) {
                Integer count = downloader.getFileSlicingCount(plain, total);
                slices = count != null ? count : (int) Math.min(MAX_SLICES, total / BYTES_PER_SLICE);
                slices = (int) Math.max(1, Math.min(slices, total));
            }
            blocks = new ArrayList<>();
            for (int i = 0; i < slices; i++) {
                blocks.add(new Block(total > 0 ? total * i / slices : 0, total > 0 ? total * (i + 1) / slices - 1 : -1));
            }
            try (RandomAccessFile out = new RandomAccessFile(download.file, "rw")) {
                out.setLength(0);
            }
            if (slices > 1) {
                job.close(first);
                first = null;
            }
            synchronized (this) {
                download.total = total;
                download.blocks = blocks;
            }
        }
        synchronized (this) {
            if (job.stopped) return;
            List<Block> copies = new ArrayList<>();
            for (Block block : blocks) copies.add(block.copy());
            dispatch(download, (l, d) -> l.onStarted(d, Collections.unmodifiableList(copies), copies.size()));
        }
        List<Future<?>> others = new ArrayList<>();
        for (int i = 1; i < blocks.size(); i++) {
            final Block block = blocks.get(i);
            others.add(executor.submit(() -> runBlock(job, block, null)));
        }
        runBlock(job, blocks.get(0), first);
        for (Future<?> other : others) other.get();
        if (job.failure != null) throw job.failure;
        if (!job.stopped && download.total > 0 && downloadedOf(download) < download.total) {
            throw new IOException("The server sent less than the length it gave");
        }
    }

    /** The length after the slash of "bytes 0-99/1234"; -1 for "*" or none. */
    private static long totalOf(String contentRange) {
        String total = contentRange == null ? "*" : contentRange.substring(contentRange.lastIndexOf('/') + 1).trim();
        return total.matches("\\d+") ? Long.parseLong(total) : -1;
    }

    /** Fetches what is missing of one block into its place in the file; the first failure stops the job. */
    private void runBlock(Job job, Block block, Downloader.Response response) {
        Download download = job.download;
        try {
            long offset = block.getDownloadedBytes();
            if (block.end >= 0 && block.start + offset > block.end) return;
            if (response == null) {
                response = job.open(serverRequest(download, "bytes=" + (block.start + offset) + "-" + (block.end >= 0 ? block.end : "")));
            }
            if (response.code == 200 && block.start == 0) {
                // The server sends the whole file again: start it over.
                offset = 0;
                synchronized (block) {
                    block.downloaded = 0;
                }
            } else if (response.code != 206) {
                throw new HttpError(response.code);
            }
            byte[] buffer = new byte[downloader.getRequestBufferSize(serverRequest(download, null))];
            long position = block.start + offset;
            try (RandomAccessFile out = new RandomAccessFile(download.file, "rw"); InputStream in = response.byteStream) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (block.end >= 0) read = (int) Math.min(read, block.end + 1 - position);
                    synchronized (block) {
                        if (job.stopped) return;
                        out.seek(position);
                        out.write(buffer, 0, read);
                        block.downloaded += read;
                    }
                    position += read;
                    report(job, block);
                    if (block.end >= 0 && position > block.end) break;
                }
            }
        } catch (Exception e) {
            job.fail(e);
        } finally {
            if (response != null) job.close(response);
        }
    }

    private synchronized void report(Job job, Block block) {
        long now = System.nanoTime() / 1000000;
        if (job.stopped || now - job.reportedAt < REPORT_INTERVAL_MS) return;
        Download download = job.download;
        download.downloaded = downloadedOf(download);
        long bytesPerSecond = (download.downloaded - job.reportedBytes) * 1000 / (now - job.reportedAt);
        download.downloadedBytesPerSecond = bytesPerSecond;
        download.etaInMilliSeconds = download.total > 0 && bytesPerSecond > 0
                ? (download.total - download.downloaded) * 1000 / bytesPerSecond : -1;
        job.reportedAt = now;
        job.reportedBytes = download.downloaded;
        final Block copy = block.copy();
        final int totalBlocks = download.blocks.size();
        dispatch(download, (l, d) -> {
            l.onProgress(d, d.etaInMilliSeconds, d.downloadedBytesPerSecond);
            l.onDownloadBlockUpdated(d, copy, totalBlocks);
        });
    }

    private final class Job implements Runnable {
        final Download download;
        final List<Closeable> open = new ArrayList<>();
        volatile boolean stopped;
        volatile Exception failure;
        long reportedAt = System.nanoTime() / 1000000;
        long reportedBytes;

        Job(Download download) {
            this.download = download;
            reportedBytes = downloadedOf(download);
        }

        @Override
        public void run() {
            Exception error = null;
            try {
                fetch(this);
            } catch (Exception e) {
                error = e;
            }
            closeAll();
            finished(this, error);
        }

        Downloader.Response open(Downloader.ServerRequest request) throws IOException {
            if (stopped) throw new InterruptedIOException("Stopped");
            Downloader.Response response = downloader.execute(request);
            synchronized (open) {
                open.add(response);
            }
            if (stopped) {
                close(response);
                throw new InterruptedIOException("Stopped");
            }
            return response;
        }

        void close(Closeable response) {
            synchronized (open) {
                open.remove(response);
            }
            try {
                response.close();
            } catch (IOException | RuntimeException ignored) {
                // Already closed or cut off.
            }
        }

        void fail(Exception e) {
            if (!stopped && failure == null) failure = e;
            stop();
        }

        /** Ends the job's exchanges; their reads fail and the blocks end. */
        void stop() {
            stopped = true;
            closeAll();
        }

        void closeAll() {
            List<Closeable> all;
            synchronized (open) {
                all = new ArrayList<>(open);
            }
            for (Closeable response : all) close(response);
        }
    }

    static final class Block implements DownloadBlock {
        final long start;
        /** Last byte of the block (inclusive), -1 while the size is unknown. */
        final long end;
        long downloaded;

        Block(long start, long end) {
            this.start = start;
            this.end = end;
        }

        synchronized Block copy() {
            Block copy = new Block(start, end);
            copy.downloaded = downloaded;
            return copy;
        }

        synchronized long getDownloadedBytes() { return downloaded; }
    }

    private static final class HttpError extends IOException {
        HttpError(int code) {
            super("HTTP " + code);
        }
    }
}
