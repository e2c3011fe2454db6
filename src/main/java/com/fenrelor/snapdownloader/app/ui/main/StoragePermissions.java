/*
 * Shows the home screen only once both read and write external storage permissions are held. It
 * checks them immediately and, if either is missing, requests both with request code 0. The result
 * handler shows the home fragment only when every entry in the result is granted. A denial, or any
 * other request code, leaves the container empty.
 */
package com.fenrelor.snapdownloader.app.ui.main;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissions {
    private static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    static void requestStoragePermissions(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.showHomeFragment();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 0);
        }
    }

    static void onPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.showHomeFragment();
                }
                break;
        }
    }
}
