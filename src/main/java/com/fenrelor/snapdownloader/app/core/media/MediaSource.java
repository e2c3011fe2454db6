/*
 * Int codes naming the loadable lists. They are plain ints rather than an enum, so nothing stops
 * other values from being passed where one is expected.
 */
package com.fenrelor.snapdownloader.app.core.media;

/**
 * The lists MediaQuery.MediaLoadTask can load.
 */
public final class MediaSource {
    /** Every video in the media store. */
    public static final int VIDEO = 0;
    /** Every audio file in the media store. */
    public static final int AUDIO = 1;
    /** The files in the app's download folder. */
    public static final int DOWNLOADS = 2;
    /** The statuses WhatsApp keeps on external storage. */
    public static final int WHATSAPP_STATUSES = 3;

    private MediaSource() {
    }
}
