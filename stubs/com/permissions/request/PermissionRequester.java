/*
 * Stand-in for com.permissions.request's PermissionRequester (library not served). Written from the
 * app's callers (LightningDownloadListener): requestPermissions calls onGranted() at once when all
 * the permissions are held; otherwise it asks the user through a headless fragment added to the
 * activity (so the activity need not pass the result on) and calls onGranted() when all are granted,
 * else onDenied() with the first refused permission.
 */
package com.permissions.request;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequester {

    private static final String FRAGMENT_TAG = "com.permissions.request.PermissionRequester";
    private static PermissionRequester instance;

    public static synchronized PermissionRequester getInstance() {
        if (instance == null) {
            instance = new PermissionRequester();
        }
        return instance;
    }

    private PermissionRequester() {
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        if (Build.VERSION.SDK_INT < 23) {
            // Before runtime permissions, one not held cannot be granted now.
            callback.onDenied(missing.get(0));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.requested = missing.toArray(new String[0]);
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        manager.executePendingTransactions();
        fragment.requestPermissions(fragment.requested, RequestFragment.REQUEST_CODE);
    }

    /** Receives the answer to one request, hands it to the callback and removes itself. */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        PermissionCallback callback;
        String[] requested;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            PermissionCallback cb = callback;
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (cb == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    cb.onDenied(permissions[i]);
                    return;
                }
            }
            if (permissions.length == 0) {
                // An interrupted request comes back empty: nothing was granted.
                cb.onDenied(requested[0]);
                return;
            }
            cb.onGranted();
        }
    }
}
