/*
 * Stand-in for com.permissions.request's PermissionCallback (library not served). Written from the
 * app's callers (LightningDownloadListener): told once, either that all permissions are held or
 * which one was refused.
 */
package com.permissions.request;

public interface PermissionCallback {

    void onGranted();

    void onDenied(String permission);
}
