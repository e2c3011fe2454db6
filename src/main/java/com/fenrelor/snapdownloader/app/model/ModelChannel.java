/*
 * Holds a channel's display name, id string, numeric type and sort order, and supplies a fixed
 * starter list. compareTo sorts by order, ascending. Gson can fill the same fields by name when
 * BackendInterface.getChannels decodes its response, and Serializable lets a channel be written
 * with Java serialization.
 */
package com.fenrelor.snapdownloader.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ModelChannel implements Serializable, Comparable<ModelChannel> {

    private String name;
    private String channel_id;
    private int type;
    private int order;

    /**
     * type and order stay 0, so these channels sort alongside the dummy entries.
     */
    public ModelChannel(String name, String channel_id) {
        this.name = name;
        this.channel_id = channel_id;
    }


    public ModelChannel(String name, String channel_id, int type, int order) {
        this.name = name;
        this.channel_id = channel_id;
        this.type = type;
        this.order = order;
    }


    /**
     * Returns seventeen channels, all with order 0. Five of them have type 1 (Animals, Lifestyle &
     * How-to, Movies, Music, News) and the rest have 0. Every order is equal and list sorting is
     * stable, so sorting with compareTo leaves this sequence unchanged.
     */
    public static ArrayList<ModelChannel> OnDummy() {

        ArrayList<ModelChannel> modelChannels = new ArrayList<>();

        modelChannels.add(new ModelChannel("Animals", "animals", 1, 0));
        modelChannels.add(new ModelChannel("Cars", "auto", 0, 0));
        modelChannels.add(new ModelChannel("Celeb", "people", 0, 0));
        modelChannels.add(new ModelChannel("Comedy & Entertainment", "fun", 0, 0));
        modelChannels.add(new ModelChannel("Creative", "creation", 0, 0));
        modelChannels.add(new ModelChannel("Education", "school", 0, 0));
        modelChannels.add(new ModelChannel("Gaming", "videogames", 0, 0));
        modelChannels.add(new ModelChannel("Kids", "Kids", 0, 0));
        modelChannels.add(new ModelChannel("Lifestyle & How-to", "lifestyle", 1, 0));
        modelChannels.add(new ModelChannel("Movies", "shortfilms", 1, 0));
        modelChannels.add(new ModelChannel("Music", "music", 1, 0));
        modelChannels.add(new ModelChannel("News", "news", 1, 0));
        modelChannels.add(new ModelChannel("Sports", "sport", 0, 0));
        modelChannels.add(new ModelChannel("Tech", "tech", 0, 0));
        modelChannels.add(new ModelChannel("Travel", "travel", 0, 0));
        modelChannels.add(new ModelChannel("TV", "tv", 0, 0));
        modelChannels.add(new ModelChannel("Webcam", "webcam", 0, 0));

        return modelChannels;
    }


    public String getChannel_id() {
        return channel_id;
    }

    public String getName() {
        return name;
    }
    public int getType() {
        return type;
    }
    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(ModelChannel channel) {
        // Example: order 2 compared with order 5 gives -3, so the lower order sorts first.
        return this.getOrder() - channel.getOrder();
    }
}
