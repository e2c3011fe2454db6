// Stand-in for Fetch2: the settings a Fetch client is made with, set through its Builder.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2.exception.FetchException;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.FetchLogger;
import com.tonyodev.fetch2core.Logger;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {
    final Context appContext;
    final String namespace;
    final int concurrentLimit;
    final Downloader httpDownloader;
    final DefaultFetchNotificationManager notificationManager;
    final Logger logger;

    private FetchConfiguration(Builder builder) {
        appContext = builder.appContext;
        namespace = builder.namespace;
        concurrentLimit = builder.concurrentLimit;
        httpDownloader = builder.httpDownloader;
        notificationManager = builder.notificationManager;
        logger = builder.logger;
    }

    public String getNamespace() {
        return namespace;
    }

    public static class Builder {
        private final Context appContext;
        private String namespace = "LibGlobalFetchLib";
        private int concurrentLimit = 1;
        private Downloader httpDownloader = new OkHttpDownloader();
        private DefaultFetchNotificationManager notificationManager;
        private final FetchLogger logger = new FetchLogger(false, "fetch2");

        public Builder(Context context) {
            appContext = context.getApplicationContext();
        }

        /** An empty namespace keeps the global one. */
        public Builder setNamespace(String namespace) {
            this.namespace = namespace == null || namespace.length() == 0 ? "LibGlobalFetchLib" : namespace;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            if (limit < 0) throw new FetchException("Concurrent limit cannot be less than 0");
            concurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            httpDownloader = downloader;
            return this;
        }

        public Builder setNotificationManager(DefaultFetchNotificationManager manager) {
            notificationManager = manager;
            return this;
        }

        /** The default logger's tag "fetch2" becomes the namespace. */
        public FetchConfiguration build() {
            if ("fetch2".equals(logger.getTag())) logger.setTag(namespace);
            return new FetchConfiguration(this);
        }
    }
}
