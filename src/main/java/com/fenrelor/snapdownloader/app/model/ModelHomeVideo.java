/*
 * Read-only video record whose field names equal the names API requests in VIDEO_FIELDS, so Gson
 * decoding fills them without setters.
 */
package com.fenrelor.snapdownloader.app.model;

import android.text.TextUtils;

public class ModelHomeVideo implements Comparable<ModelHomeVideo> {

    String id;
    String thumbnail_url, thumbnail_480_url;
    String title;
    String mode; // live
    String media_type;
    int updated_time;
    int duration;

    String url;
    int views_total;
    int likes_total;

    public int getDuration() {
        return duration;
    }
    public String getId() {
        return id;
    }
    public int getLikes_total() {
        return likes_total;
    }
    public String getMedia_type() {
        return media_type;
    }
    /**
     * Returns the thumbnail_480_url field, not thumbnail_url.
     */
    public String getThumbnail_url() {
        return thumbnail_480_url;
    }
    public String getTitle() {
        return title;
    }
    public int getUpdated_time() {
        return updated_time;
    }
    public String getUrl() {
        return url;
    }
    public int getViews_total() {
        return views_total;
    }

    public boolean isLive() {
        // A null or empty mode counts as not live. Otherwise the comparison ignores case, so
        // "LIVE" also matches.
        if (TextUtils.isEmpty(mode)) return false;
        return mode.equalsIgnoreCase("live");
    }

    @Override
    public int compareTo(ModelHomeVideo other) {
        return 0;
    }
}
