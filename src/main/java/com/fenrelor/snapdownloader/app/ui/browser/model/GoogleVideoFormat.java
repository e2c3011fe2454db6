/*
 * Immutable record that only its package can construct. The public overloads all feed one private
 * constructor, filling -1 for fps or audio bitrate and false for HLS when a form omits them. Of
 * the fields, only the height is exposed.
 */
package com.fenrelor.snapdownloader.app.ui.browser.model;

/**
 * One entry of HttpGetter's itag table: container extension, video height, codecs, frame rate,
 * audio bitrate and whether the stream is DASH or HLS. Entries without a height (audio only) hold
 * -1, as do those without an audio bitrate.
 */
public class GoogleVideoFormat {

    public enum VCodec {MPEG4, H263, VP8, H264, VP9, NONE}

    public enum ACodec {AAC, MP3, VORBIS, OPUS, NONE}

    private final int itag;
    private final String ext;
    private final int height;
    private final int fps;
    private final VCodec vCodec;
    private final ACodec aCodec;
    private final int audioBitrate;
    private final boolean isDashContainer;
    private final boolean isHlsContent;

    GoogleVideoFormat(int itag, String ext, int height, VCodec vCodec, ACodec aCodec, int audioBitrate, boolean isDashContainer) {
        // Video with sound: height and audio bitrate are known, and fps is left at -1.
        this(itag, ext, height, vCodec, -1, aCodec, audioBitrate, isDashContainer, false);
    }

    GoogleVideoFormat(int itag, String ext, int height, VCodec vCodec, ACodec aCodec, boolean isDashContainer) {
        // Neither fps nor bitrate is known.
        this(itag, ext, height, vCodec, -1, aCodec, -1, isDashContainer, false);
    }

    GoogleVideoFormat(int itag, String ext, int height, VCodec vCodec, int fps, ACodec aCodec, boolean isDashContainer) {
        // Here the int after vCodec is fps, while in the first form the int after aCodec is the
        // bitrate; the type order keeps the two overloads apart.
        this(itag, ext, height, vCodec, fps, aCodec, -1, isDashContainer, false);
    }

    GoogleVideoFormat(int itag, String ext, VCodec vCodec, ACodec aCodec, int audioBitrate, boolean isDashContainer) {
        // No height parameter, so height is fixed at -1.
        this(itag, ext, -1, vCodec, -1, aCodec, audioBitrate, isDashContainer, false);
    }

    GoogleVideoFormat(int itag, String ext, int height, VCodec vCodec, ACodec aCodec, int audioBitrate, boolean isDashContainer, boolean isHlsContent) {
        // The only form that can set isHlsContent to true.
        this(itag, ext, height, vCodec, -1, aCodec, audioBitrate, isDashContainer, isHlsContent);
    }

    /**
     * Every other constructor delegates here, so each final field is set in this one place.
     */
    private GoogleVideoFormat(int itag, String ext, int height, VCodec vCodec, int fps, ACodec aCodec, int audioBitrate, boolean isDashContainer, boolean isHlsContent) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
        this.vCodec = vCodec;
        this.fps = fps;
        this.aCodec = aCodec;
        this.audioBitrate = audioBitrate;
        this.isDashContainer = isDashContainer;
        this.isHlsContent = isHlsContent;
    }

    public int getHeight() {
        return height;
    }
}
