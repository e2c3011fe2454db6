/*
 * Holds one media file's metadata; a play state that starts at 0 is its only mutable part. getType
 * classifies the file from its MIME string. getUpdatedString reads the updated timestamp as
 * seconds and renders it as day/month/year plus time.
 */
package com.fenrelor.snapdownloader.app.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModelFile implements Comparable<ModelFile> {

    private long id;
    private String name, path, mime, album, albumArt, artist;
    private long albumId;

    /**
     * This is the only field with a setter; this class never interprets its values.
     */
    private int playState = 0;
    private int duration, size;
    private long updated;

    public ModelFile(long id, String name, String path, String mime, String album, long albumId, String albumArt, String artist, int duration, int size, long updated) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.mime = mime;
        this.album = album;
        this.albumId = albumId;
        this.albumArt = albumArt;
        this.artist = artist;
        this.duration = duration;
        this.size = size;
        this.updated = updated;
    }


    public String getAlbum() {
        return album;
    }
    public String getAlbumArt() {
        return albumArt;
    }
    public long getAlbumId() {
        return albumId;
    }
    public String getArtist() {
        return artist;
    }


    public int getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }
    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }
    public String getPath() {
        return path;
    }


    public int getPlayState() {
        return playState;
    }
    public int getSize() {
        return size;
    }


    // 1: video, 2: audio, 3: image, 0: other
    public int getType() {
        // A null or empty MIME returns 0 before contains is reached. The substring tests run in
        // the order video, audio, image, so "video/mp4" returns 1.
        if (TextUtils.isEmpty(mime)) return 0;

        if (mime.contains("video")) return 1;
        if (mime.contains("audio")) return 2;
        if (mime.contains("image")) return 3;

        return 0;
    }

    public long getUpdated() {
        return updated;
    }
    @SuppressLint("SimpleDateFormat")
    public String getUpdatedString() {
        // Date expects milliseconds and updated holds seconds, so 1000 becomes 1000000 ms. A new
        // formatter is made on each call, and the text follows the device's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(updated * 1000L));
    }


    public void setPlayState(int playState) {
        this.playState = playState;
    }


    @Override
    public int compareTo(ModelFile target) {
        return 0;
    }
}
