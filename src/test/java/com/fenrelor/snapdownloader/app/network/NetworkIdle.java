package com.fenrelor.snapdownloader.app.network;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Waits until the app's shared HTTP client has no call left. On the JVM, Retrofit runs callbacks on
 * OkHttp's threads, so a lookup a screen started (a site's icon) must end before its test does:
 * a callback reaching Glide after the test's environment is gone leaves Glide unusable for the
 * tests that follow.
 */
public final class NetworkIdle {

    public static void await() throws InterruptedException {
        Dispatcher dispatcher = ((OkHttpClient) Network.getClient().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 10000;
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }
}
