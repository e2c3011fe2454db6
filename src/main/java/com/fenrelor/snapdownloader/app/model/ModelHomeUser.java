/*
 * Read-only user record with no constructor or setters. Its field names match the names API
 * requests in USER_FIELDS, and Network's Gson converter fills fields by name.
 */
package com.fenrelor.snapdownloader.app.model;

import java.io.Serializable;

public class ModelHomeUser implements Serializable, Comparable<ModelHomeUser> {

    String id;
    String screenname;
    String avatar_120_url;
    int videos_total;


    public String getAvatar_120_url() {
        return avatar_120_url;
    }

    public String getId() {
        return id;
    }

    public String getScreenName() {
        return screenname;
    }

    public int getVideos_total() {
        return videos_total;
    }


    @Override
    public int compareTo(ModelHomeUser other) {
        return 0;
    }
}
