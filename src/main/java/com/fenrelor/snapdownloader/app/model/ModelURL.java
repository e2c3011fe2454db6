/*
 * Describes a site shortcut with a name, address, icon address and three integers. hasSuggested
 * reads level as a flag and isMore reads type as one. OnDummyHomeSites supplies a fixed list of
 * five sites.
 */
package com.fenrelor.snapdownloader.app.model;

import java.util.ArrayList;

public class ModelURL implements Comparable<ModelURL> {

    private int id;
    private String name, url, icon_url;
    private int type, order, level;

    public ModelURL(int id, String name, String url, String icon_url, int type, int order, int level) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.icon_url = icon_url;
        this.type = type;
        this.order = order;
        this.level = level;
    }

    /**
     * Each of the five entries has id 0, type 0, order 0 and level 1, so hasSuggested returns true
     * and isMore returns false for all of them. Each call builds a new list.
     */
    public static ArrayList<ModelURL> OnDummyHomeSites() {
        ArrayList<ModelURL> urlArrayList = new ArrayList<>();
        urlArrayList.add(new ModelURL(0, "Facebook", "https://www.facebook.com", "https://static.xx.fbcdn.net/rsrc.php/v3/ye/r/a36n03MSzp1.png", 0, 0, 1));
        urlArrayList.add(new ModelURL(0, "Instagram", "https://www.instagram.com", "https://www.instagram.com/static/images/ico/favicon-192.png/68d99ba29cc8.png", 0, 0, 1));
        urlArrayList.add(new ModelURL(0, "Twitter", "https://www.twitter.com", "https://abs.twimg.com/responsive-web/web/icon-ios.8ea219d08eafdfa44.png", 0, 0, 1));
        urlArrayList.add(new ModelURL(0, "Vimeo", "https://www.vimeo.com", "https://i.vimeocdn.com/favicon/main-touch_180", 0, 0, 1));
        urlArrayList.add(new ModelURL(0, "Dailymotion", "https://www.dailymotion.com", "https://static1.dmcdn.net/images/neon/favicons/android-icon-192x192.png.v668e5fde9462cb3a2", 0, 0, 1));

        return urlArrayList;
    }

    public String getIconUrl() {
        return icon_url;
    }
    public int getId() {
        return id;
    }
    public int getLevel() {
        return level;
    }
    public String getName() {
        return name;
    }
    public int getOrder() {
        return order;
    }
    public int getType() {
        return type;
    }
    public String getUrl() {
        return url;
    }

    public boolean hasSuggested() {
        // Level 0 also counts; only negative levels return false.
        return level >= 0;
    }
    public boolean isMore() {
        // True only for exactly -1; the dummy sites use type 0.
        return type == -1;
    }


    @Override
    public int compareTo(ModelURL url) {
        return 0;
    }
}
