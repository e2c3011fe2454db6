/*
 * Holds one app-wide integer, taken from a string's hash code.
 */
package com.fenrelor.snapdownloader.app;

public final class AppConstants {
    public static final int snapHash = "SnapDownloader".hashCode();
}
