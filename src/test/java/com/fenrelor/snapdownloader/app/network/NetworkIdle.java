/*
 * Polls the dispatcher of the OkHttpClient behind Network.getClient() every 10 ms until no call is
 * running or 10 seconds pass, and returns quietly on a timeout.
 */
package com.fenrelor.snapdownloader.app.network;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Waits until the app's shared HTTP client has no call left, so a lookup a screen started (a site's
 * icon) posts its callback to the main thread before its test ends, not into a later test.
 */
public final class NetworkIdle {

    public static void await() throws InterruptedException {
        // runningCallsCount counts only calls already executing; calls still waiting in the
        // dispatcher's queue are not counted.
        Dispatcher dispatcher = ((OkHttpClient) Network.getClient().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 10000;
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }
}
