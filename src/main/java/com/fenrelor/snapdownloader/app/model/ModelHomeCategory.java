/*
 * Pairs a channel with its list of videos, both fixed at construction. getData returns the stored
 * list itself, so any change made through it shows up in this object.
 */
package com.fenrelor.snapdownloader.app.model;

import java.util.ArrayList;

public class ModelHomeCategory implements Comparable<ModelHomeCategory> {

    private ModelChannel channel;
    private ArrayList<ModelHomeVideo> data;

    public ModelHomeCategory(ModelChannel channel, ArrayList<ModelHomeVideo> data) {
        this.channel = channel;
        this.data = data;
    }

    public ModelChannel getChannel() {
        return channel;
    }
    public ArrayList<ModelHomeVideo> getData() {
        return data;
    }

    @Override
    public int compareTo(ModelHomeCategory other) {
        return 0;
    }
}
