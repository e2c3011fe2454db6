/*
 * Holds one file inside a PlayList as a snapshot of a ModelFile's id and media metadata, plus the
 * time it was added. The parent field ties it to its playlist, and PlayList queries it through
 * that column by the playlist's id. toModelFile turns the snapshot back into a ModelFile, and
 * deleteItems drops a path from every playlist.
 */
package com.fenrelor.snapdownloader.app.table;

import android.text.TextUtils;

import com.orm.SugarRecord;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.model.ModelFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PlayListItem extends SugarRecord implements Comparable<PlayListItem> {

	private PlayList parent;

	private long fileID;
	private String name;
	private String path;
	private String mime;
	private String album;
	private long albumId;
	private String albumArt;
	private String artist;
	private int duration;
	private int size;
	private long updated;
	private long time;
	
	public PlayListItem() {

	}

	/**
	 * Copies the file's metadata as it is now; later changes to the file are not reflected here.
	 */
	public PlayListItem(PlayList parent, ModelFile model) {
		this.parent = parent;

		this.fileID = model.getId();
		this.name = model.getName();
		this.path = model.getPath();
		this.mime = model.getMime();
		this.album = model.getAlbum();
		this.albumId = model.getAlbumId();
		this.albumArt = model.getAlbumArt();
		this.artist = model.getArtist();
		this.duration = model.getDuration();
		this.size = model.getSize();
		this.updated = model.getUpdated();
		this.time = System.currentTimeMillis();
	}

	/**
	 * Removes the exact path string from every playlist at once.
	 */
	public static void deleteItems(String path) {
		List<PlayListItem> q = find(PlayListItem.class, "path=?",
				path);
		
		if (!CollectionUtils.isEmpty(q)) {
			for (PlayListItem item : q) {
				item.delete();
			}
		}
	}
	
	@Override
	public int compareTo(PlayListItem another) {
		return 0;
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

	public long getFileID() {
		return fileID;
	}

	public String getMime() {
		return mime;
	}

	public String getName() {
		return name;
	}

	public PlayList getParent() {
		return parent;
	}

	public String getPath() {
		return path;
	}

	public int getSize() {
		return size;
	}

	public long getUpdated() {
		return updated;
	}

	/**
	 * updated is taken as seconds since the epoch, hence the factor of 1000. The text uses the
	 * default time zone and locale.
	 */
	public String getUpdatedString() {
		String format = "dd/MM/yyyy HH:mm";

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(updated * 1000);
		return sdf.format(date);
	}

	/**
	 * True when mime contains "video" anywhere, as in "video/mp4"; a null or empty mime gives
	 * false.
	 */
	public boolean isVideo() {
		if (TextUtils.isEmpty(mime))
			return false;

		return mime.contains("video");
	}

	/**
	 * Rebuilds a ModelFile from the stored snapshot, not from the file on disk.
	 */
	public ModelFile toModelFile() {
		ModelFile model = new ModelFile(this.fileID, this.name, this.path,
				this.mime, this.album, this.albumId, this.albumArt,
				this.artist, this.duration, this.size, this.updated);
		return model;
	}
}
