/*
 * Turns every connectivity broadcast into a single true or false call on the subclass's
 * onConnectivityChange, computed from the active network at the moment the broadcast arrives;
 * repeated broadcasts with the same state are passed on each time.
 */
package com.fenrelor.snapdownloader.app.ui.browser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives connectivity broadcasts and reports whether the device is connected now.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

    public abstract void onConnectivityChange(boolean isConnected);

    @Override
    public void onReceive(Context context, Intent intent) {
        onConnectivityChange(isConnected(context));
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both count as
        // disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
