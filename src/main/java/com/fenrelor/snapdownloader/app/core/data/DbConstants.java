/*
 * Holds one constant that aliases MediaSource.DOWNLOADS, so both names select the same list.
 */
package com.fenrelor.snapdownloader.app.core.data;

import com.fenrelor.snapdownloader.app.core.media.MediaSource;

public final class DbConstants {
    /** The download folder list, as MediaQuery.MediaLoadTask loads it. */
    public static final int DOWNLOAD_FOLDER = MediaSource.DOWNLOADS;

    private DbConstants() {
    }
}
