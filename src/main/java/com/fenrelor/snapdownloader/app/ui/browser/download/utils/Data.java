/*
 * Builds download paths from the external storage root; getFilePath also creates the folder as a
 * side effect.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Where downloads are saved and how their files are named.
 */
public final class Data {

    /** The download folder, under the external storage root. */
    public static final String SAVE_FOLDER = "SnapDownloader";

    private Data() {
    }

    /**
     * The absolute path of the download folder; it holds "SnapDownloader", as MediaQuery looks for.
     */
    public static String getSaveDir() {
        // Computed on each call, so it follows whatever getExternalStorageDirectory returns at
        // that moment.
        return new File(Environment.getExternalStorageDirectory(), SAVE_FOLDER).getAbsolutePath();
    }

    /**
     * The path of a new download in the download folder (created when missing): the name, with
     * ".ext" added unless the name already ends with it. Without an extension a video gets "mp4",
     * audio "mp3".
     */
    public static String getFilePath(String name, String ext, boolean isVideo) {
        File dir = new File(getSaveDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (TextUtils.isEmpty(ext)) {
            ext = isVideo ? "mp4" : "mp3";
        }
        String fileName = name;
        // The check ignores case: "Clip.MP4" with ext "mp4" stays as it is, while "clip" becomes
        // "clip.mp4".
        if (!fileName.toLowerCase().endsWith("." + ext.toLowerCase())) {
            fileName = fileName + "." + ext;
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * The last segment of a path or URL: "/a/b/clip.mp4" gives "clip.mp4".
     */
    public static String getNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        // With no '/', lastIndexOf gives -1 and the whole string is returned; a trailing '/' gives
        // "".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
