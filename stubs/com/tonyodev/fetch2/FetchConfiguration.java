// Stand-in for Fetch2: the settings a Fetch client is made with, set through its Builder.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2.exception.FetchException;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {
    Context appContext;
    String namespace = "LibGlobalFetchLib";
    int concurrentLimit = 1;
    /**
     * The default is OkHttp in this stub; the real configuration defaults to a downloader built on
     * HttpURLConnection.
     */
    Downloader httpDownloader = new OkHttpDownloader();
    DefaultFetchNotificationManager notificationManager;

    private FetchConfiguration() { }

    public static class Builder {
        private final FetchConfiguration config = new FetchConfiguration();

        public Builder(Context context) { config.appContext = context.getApplicationContext(); }

        /** An empty namespace keeps the global one. */
        public Builder setNamespace(String namespace) {
            if (namespace != null && namespace.length() > 0) config.namespace = namespace;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            if (limit < 0) throw new FetchException("Concurrent limit cannot be less than 0");
            config.concurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            config.httpDownloader = downloader;
            return this;
        }

        public Builder setNotificationManager(DefaultFetchNotificationManager manager) {
            config.notificationManager = manager;
            return this;
        }

        public FetchConfiguration build() {
            return config;
        }
    }
}
