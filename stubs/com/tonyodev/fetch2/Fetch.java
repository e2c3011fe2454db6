// Stand-in for Fetch2: the download client. Answers and listener calls come on the main thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import java.util.List;

public interface Fetch {
    /** Queues the request: func hears it once queued, func2 why it was not. */
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch getDownloadsInGroupWithStatus(int groupId, List<Status> statuses, Func<List<Download>> func);

    Fetch pause(int id);

    Fetch resume(int id);

    /** Drops the download from the client; its file stays. */
    Fetch remove(int id);

    /** Queues a failed download again. */
    Fetch retry(int id);

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    Fetch setGlobalNetworkType(NetworkType networkType);

    Fetch setDownloadConcurrentLimit(int limit);

    final class Impl {
        private Impl() { }
        /**
         * Each call here makes a separate client with its own downloads; real Fetch clients of one
         * namespace share their downloads.
         */
        public static Fetch getInstance(FetchConfiguration configuration) { return new FetchImpl(configuration); }
    }
}
