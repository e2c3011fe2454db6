/*
 * Holds one downloadable media stream: its URL, its MIME type with any parameters stripped, a
 * quality and whether it is video. Quality can come from an itag code, a pixel height or a text
 * label. getComparableInt turns a quality into a number for ranking: resolution tiers sit above
 * the LARGE, MEDIUM and SMALL labels, and UNKNOWN is lowest. Every field is final and set once in
 * a constructor.
 */
package com.fenrelor.snapdownloader.app.ui.browser.model;

public class MediaDownloadable {

    public final Quality quality;
    public final String type;
    public final String url;
    public final boolean isVideo;

    /**
     * Quality is derived through Quality.fromItag, so an itag missing from that switch becomes
     * UNKNOWN.
     */
    public MediaDownloadable(String url, int itag, String type, boolean isVideo) {
        this.url = url;
        this.type = getTypeFromMIME(type);
        this.quality = Quality.fromItag(itag);
        this.isVideo = isVideo;
    }

    public MediaDownloadable(String url, String type, Quality quality, boolean isVideo) {
        this.url = url;
        this.type = getTypeFromMIME(type);
        this.quality = quality;
        this.isVideo = isVideo;
    }

    /**
     * Drops MIME parameters, so "video/mp4; codecs=avc1" becomes "video/mp4". A null mime throws
     * NullPointerException.
     */
    private String getTypeFromMIME(String mime) {
        return mime.contains(";") ? mime.substring(0, mime.indexOf(";")) : mime;
    }

    /**
     * Constants are declared from best to worst, so getComparableInt equals 10 minus the ordinal
     * and sorting by either gives the same order.
     */
    public enum Quality {
        HD1440,
        HD1080,
        HD720,
        SD480,
        SD360,
        SD240,
        SD144,
        LARGE,
        MEDIUM,
        SMALL,
        UNKNOWN;

        /**
         * Rounds a pixel height down to the tier at or below it. For example, 1000 gives HD720 and
         * 2160 gives HD1440. Heights from 140 to 239 count as SD144, and anything lower is
         * UNKNOWN.
         */
        public static Quality fromHeight(int height) {
            if (height >= 1440) {
                return HD1440;
            }
            else if (height >= 1080) {
                return HD1080;
            }
            else if (height >= 720) {
                return HD720;
            }
            else if (height >= 480) {
                return SD480;
            }
            else if (height >= 360) {
                return SD360;
            }
            else if (height >= 240) {
                return SD240;
            }
            else if (height >= 140) {
                return SD144;
            }
            else {
                return UNKNOWN;
            }
        }

        /**
         * Text that is null or not a bare integer gives UNKNOWN. "720" gives HD720, but "720p"
         * gives UNKNOWN.
         */
        public static Quality fromHeight(String heightStr) {
            try {
                final int height = Integer.valueOf(heightStr);
                return fromHeight(height);
            } catch (NumberFormatException | NullPointerException e) {
                return UNKNOWN;
            }
        }

        /**
         * Works independently of HttpGetter's FORMAT_MAP. Itag 18 gives MEDIUM here while
         * getGVideoQuality reports "360p". Unlisted itags, such as 137, give UNKNOWN.
         */
        public static Quality fromItag(int itag) {
            switch (itag) {
                case 18:
                case 35:
                    return MEDIUM;
                case 34:
                    return SMALL;
                case 22:
                case 45:
                    return HD720;
                case 37:
                case 46:
                    return HD1080;
                case 43:
                    return SMALL;
                case 44:
                case 59:
                    return LARGE;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Labels must match exactly and are case-sensitive. "HD720" and any "sd" label give
         * UNKNOWN, and a null argument throws NullPointerException from the string switch.
         */
        public static Quality fromString(String quality) {
            switch (quality) {
                case "hd1440":
                    return HD1440;
                case "hd1080":
                    return HD1080;
                case "hd720":
                    return HD720;
                case "large":
                    return LARGE;
                case "medium":
                    return MEDIUM;
                case "small":
                    return SMALL;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * A higher number means a better quality. For example, HD720 (8) outranks LARGE (3), and
         * UNKNOWN (0) ranks below everything.
         */
        public final int getComparableInt() {
            switch (this) {
                case HD1440:
                    return 10;
                case HD1080:
                    return 9;
                case HD720:
                    return 8;
                case SD480:
                    return 7;
                case SD360:
                    return 6;
                case SD240:
                    return 5;
                case SD144:
                    return 4;
                case LARGE:
                    return 3;
                case MEDIUM:
                    return 2;
                case SMALL:
                    return 1;
                default:
                    return 0;
            }
        }

        @Override
        public final String toString() {
            switch (this) {
                case HD1440:
                    return "1440p";
                case HD1080:
                    return "1080p";
                case HD720:
                    return "720p";
                case SD480:
                    return "480p";
                case SD360:
                    return "360p";
                case SD240:
                    return "240p";
                case SD144:
                    return "144p";
                case LARGE:
                    return "large";
                case MEDIUM:
                    return "medium";
                case SMALL:
                    return "small";
                default:
                    return "unknown";
            }
        }
    }
}
