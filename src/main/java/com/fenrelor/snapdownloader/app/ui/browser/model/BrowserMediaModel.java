/*
 * Serializable holder for one downloadable media entry, with its URL, name, icon, size, format,
 * extension, source site and a video flag. It can be built from explicit values or from a JSON
 * object. getComparableInt turns the quality text into a number so that entries can be ranked
 * against each other.
 */
package com.fenrelor.snapdownloader.app.ui.browser.model;

import com.fenrelor.snapdownloader.app.ui.browser.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BrowserMediaModel implements Serializable {
    public String downUrl = "";
    public String ext = "";
    public String iconUrl = "";
    public String name = "";
    public String quality = "";
    public long size = 0;
    /**
     * Defaults to true for the no-arg constructor, but the JSON constructor overwrites it.
     */
    public boolean isVideo = true;
    public String site;


    public BrowserMediaModel() {}

    public BrowserMediaModel(
            String name,
            String downUrl,
            String quality,
            String ext,
            long size,
            String site,
            boolean isVideo) {
        this.name = name;
        this.downUrl = downUrl;
        this.quality = quality;
        this.ext = ext;
        this.size = size;
        this.site = site;
        this.isVideo = isVideo;
    }

    /**
     * org.json's opt getters never throw on missing keys: missing strings become "", a missing
     * size becomes 0 and a missing is_video becomes false.
     */
    public BrowserMediaModel(JSONObject jsonObject) {
        String name = jsonObject.optString("title");
        // The raw title is passed through filterSpecials before it is stored, so name may differ
        // from the JSON "title".
        this.name = StringUtils.filterSpecials(name);
        this.downUrl = jsonObject.optString("link_url");
        this.iconUrl = jsonObject.optString("img");
        this.size = jsonObject.optLong("size");
        this.quality = jsonObject.optString("format");
        this.ext = jsonObject.optString("ext");
        this.site = jsonObject.optString("site");
        this.isVideo = jsonObject.optBoolean("is_video");
    }

    /**
     * Pixel-height labels rank above the size words. For example, "720p" gives 8 and "large" gives
     * 3, so the 720p entry compares higher. quality must not be null, because switching on a null
     * String throws NullPointerException.
     */
    public int getComparableInt() {
        switch (this.quality) {
            case "1440p" -> {
                return 10;
            }
            case "1080p" -> {
                return 9;
            }
            case "720p" -> {
                return 8;
            }
            case "480p" -> {
                return 7;
            }
            case "360p" -> {
                return 6;
            }
            case "240p" -> {
                return 5;
            }
            case "144p" -> {
                return 4;
            }
            case "large" -> {
                return 3;
            }
            case "medium" -> {
                return 2;
            }
            case "small" -> {
                return 1;
            }
            // "unknown" has an empty branch, so it falls through to the shared return 0, as does
            // any label not listed.
            case "unknown" -> {
            }
        }
        return 0;
    }
}
