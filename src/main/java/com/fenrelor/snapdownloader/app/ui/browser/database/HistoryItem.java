/*
 * Mutable holder whose setters turn null into an empty string, so getUrl and getTitle never return
 * null. A new item starts with an empty url and title and imageId 0.
 */
package com.fenrelor.snapdownloader.app.ui.browser.database;

/**
 * One entry of a history or bookmark list as the browser shows it: url, title and icon.
 */
public class HistoryItem {

    private String url = "";
    private String title = "";
    private int imageId;

    public HistoryItem() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
