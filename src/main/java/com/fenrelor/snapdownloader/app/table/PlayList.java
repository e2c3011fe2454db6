/*
 * Stores named playlists as Sugar ORM rows whose PlayListItem children point back through their
 * parent column. addItem and rename keep names unique. addChild and updateTime bump time, which
 * orders the lists sorted by time. init seeds a default playlist when none exist.
 */
package com.fenrelor.snapdownloader.app.table;

import android.text.TextUtils;

import com.orm.SugarRecord;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.core.sort.SortOrder;
import com.fenrelor.snapdownloader.app.model.ModelFile;

import java.util.List;

public class PlayList extends SugarRecord implements Comparable<PlayList> {

	private String name;
	private long time;

	public PlayList(String name) {
		this.name = name;
		this.time = System.currentTimeMillis();
	}

	public PlayList() {
	}

	/**
	 * Returns false and adds nothing when a playlist already has this name.
	 */
	public static boolean addItem(String name) {
		List<PlayList> list = find(PlayList.class, "name=?", name);
		if (CollectionUtils.isEmpty(list)) {
			PlayList item = new PlayList(name);
			item.save();
			return true;
		}

		return false;
	}

	public static void deleteItem(String name) {
		List<PlayList> list = find(PlayList.class, "name=?", name);
		if (CollectionUtils.isEmpty(list))
			return;

		for (PlayList item : list) {
			item.delete();
		}

	}

	/**
	 * A null or unmatched order falls back to newest first. Returns null if the query throws.
	 */
	public static List<PlayList> getAll(SortOrder order) {
		try {
			String sort = "time desc";
			if (order == SortOrder.NAME_ASC)
				sort = "name asc";
			else if (order == SortOrder.NAME_DESC)
				sort = "name desc";
			else if (order == SortOrder.TIME_ASC)
				sort = "time asc";
			else if (order == SortOrder.TIME_DESC)
				sort = "time desc";

			List<PlayList> list = listAll(PlayList.class, sort);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The most recently created or touched playlist, or null when there are none.
	 */
	public static PlayList getLatest() {
		List<PlayList> list = listAll(PlayList.class, "time desc");
		if (CollectionUtils.isEmpty(list))
			return null;

		return list.get(0);
	}

	/**
	 * Seeds "My Playlist" only when the table is empty, so it comes back after deletion only if no
	 * other playlist exists.
	 */
	public static void init() {
		long count = count(PlayList.class);
		if (count == 0) {
			addItem("My Playlist");
		}
	}

	/**
	 * updateTime saves first, so this playlist has an id for the lookup and the new item. The bump
	 * also happens when the file is already present (same parent and path) and false is returned.
	 */
	public boolean addChild(ModelFile model) {
		updateTime();

		List<PlayListItem> list = PlayListItem.find(
				PlayListItem.class,
				"parent=? and path=?", new String[] { String.valueOf(getId()),
						model.getPath() });

		if (CollectionUtils.isEmpty(list)) {
			PlayListItem item = new PlayListItem(this, model);
			item.save();

			return true;
		}

		return false;
	}

	@Override
	public int compareTo(PlayList another) {
		return 0;
	}

	/**
	 * Children are deleted before the playlist row itself.
	 */
	public void deleteAll() {
		deleteChilds();
		delete();
	}

	public void deleteChildByName(String name) {
		List<PlayListItem> list = PlayListItem.find(
				PlayListItem.class,
				"parent=? and name=?", new String[] { String.valueOf(getId()),
						name });

		if (!CollectionUtils.isEmpty(list)) {
			for (PlayListItem item : list) {
				item.delete();
			}
		}
	}

	public void deleteChildByPath(String path) {
		List<PlayListItem> list = PlayListItem.find(
				PlayListItem.class,
				"parent=? and path=?", new String[] { String.valueOf(getId()),
						path });

		if (!CollectionUtils.isEmpty(list)) {
			for (PlayListItem item : list) {
				item.delete();
			}
		}
	}

	public void deleteChilds() {
		List<PlayListItem> list = PlayListItem.find(PlayListItem.class,
				"parent=?", String.valueOf(getId()));

		if (!CollectionUtils.isEmpty(list)) {
			for (PlayListItem item : list) {
				item.delete();
			}
		}
	}

	/**
	 * Walks children newest-added first: a video yields its own path, any other file yields its
	 * album art if set. Returns null when nothing qualifies.
	 */
	public String getAvailableImage() {
		for (PlayListItem item : getChildList(SortOrder.TIME_DESC)) {
			if (item.isVideo()) {
				return item.getPath();
			} else {
				if (!TextUtils.isEmpty(item.getAlbumArt()))
					return item.getAlbumArt();
			}
		}
		return null;
	}

	public long getChildCount() {
		long count = PlayListItem.count(PlayListItem.class,
				"parent=?", new String[] { String.valueOf(getId()) });
		return count;
	}

	public List<PlayListItem> getChildList(SortOrder order) {
		try {
			String sort = "time desc";
			if (order == SortOrder.NAME_ASC)
				sort = "name asc";
			else if (order == SortOrder.NAME_DESC)
				sort = "name desc";
			else if (order == SortOrder.TIME_ASC)
				sort = "time asc";
			else if (order == SortOrder.TIME_DESC)
				sort = "time desc";

			List<PlayListItem> list = PlayListItem.find(
					PlayListItem.class, "parent=?",
					new String[] { String.valueOf(getId()) }, null, sort, null);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getName() {
		return name;
	}

	/**
	 * Fails without saving whenever any playlist, this one included, already has the name, so
	 * renaming to the current name returns false.
	 */
	public boolean rename(String name) {
		List<PlayList> list = find(PlayList.class, "name=?", name);
		if (CollectionUtils.isEmpty(list)) {
			this.name = name;
			this.save();
			return true;
		}

		return false;
	}

	public void updateTime() {
		this.time = System.currentTimeMillis();
		save();
	}
}
