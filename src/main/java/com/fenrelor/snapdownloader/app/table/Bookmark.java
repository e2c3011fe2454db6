/*
 * Stores bookmarks and bookmark folders as Sugar ORM rows in one table. A folder has folder 1 and
 * a link has folder 0, and parent holds the id of the containing folder, with 0 for the top level.
 * getAll sorts one folder's children through compareTo. getAllFolder, removeFolder and
 * getFolderLevel walk the tree with one query per folder they visit.
 */
package com.fenrelor.snapdownloader.app.table;

import com.orm.SugarRecord;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Bookmark extends SugarRecord implements Comparable<Bookmark> {

	private String icon;
	private String name;
	private int folder = 0;
	private long parent = 0;
	private String url;
	private Long time;

	/**
	 * A link made here sits at the top level, and its creation time decides its place among its
	 * siblings.
	 */
	public Bookmark(String name, String url) {
		this.name = name;
		this.url = url;
		this.folder = 0;
		this.parent = 0;
		this.time = System.currentTimeMillis();
	}
	
	public Bookmark(long parent, String name) {
		this.name = name;
		this.folder = 1;
		this.parent = parent;
		this.time = System.currentTimeMillis();
	}
	
	public Bookmark() {
	}

	public static void addFolder(long parent, String name) {
		Bookmark bookmark = new Bookmark(parent, name);
		bookmark.save();
	}
	
	public static void addItem(String name, String url) {
		Bookmark bookmark = new Bookmark(name, url);
		bookmark.save();
	}

	/**
	 * Returns the direct children of folder id, with 0 for the top level: folders first, and each
	 * group oldest first.
	 */
	public static List<Bookmark> getAll(long id) {
		List<Bookmark> list = find(Bookmark.class, "parent=?",
				String.valueOf(id));
		if (!CollectionUtils.isEmpty(list))
			Collections.sort(list);

		return list;
	}

	/**
	 * The leading "Bookmarks" entry is never saved, so it has no id and stands for parent 0.
	 * Folders follow depth first: A holding B, next to a top-level C, gives [Bookmarks, A, B, C]
	 * if the query returns A before C.
	 */
	public static List<Bookmark> getAllFolder() {
		List<Bookmark> list = new ArrayList<Bookmark>();
		Bookmark home = new Bookmark(0, "Bookmarks");
		list.add(home);
		getFolders(0, list);
		return list;
	}

	/**
	 * Appends each folder under id and, right after it, that folder's own subfolders, recursing
	 * once per folder.
	 */
	private static void getFolders(long id, List<Bookmark> list) {
		List<Bookmark> bookmarks = find(Bookmark.class,
				"folder=1 and parent=?", String.valueOf(id));

		if (CollectionUtils.isEmpty(bookmarks))
			return;

		for (Bookmark bookmark : bookmarks) {
			list.add(bookmark);
			getFolders(bookmark.getId(), list);
		}
	}

	private static Bookmark getItemById(long id) {
		Bookmark item = findById(Bookmark.class, id);
		return item;
	}

	/**
	 * Returns null when no folder row has the item's parent id, which is how the climb in
	 * getFolderLevel ends.
	 */
	public static Bookmark getParentBookmark(Bookmark item) {
		List<Bookmark> list = find(Bookmark.class,
				"folder=1 and id=?", String
						.valueOf(item.getParentId()));

		if (CollectionUtils.isEmpty(list))
			return null;

		return list.get(0);
	}

	public static boolean isContained(String url) {
		List<Bookmark> list = find(Bookmark.class, "url=?", url);
		if (CollectionUtils.isEmpty(list))
			return false;

		return true;
	}

	/**
	 * Deletes only the first row with this exact url.
	 */
	public static void removeItem(String url) {
		List<Bookmark> list = find(Bookmark.class, "url=?", url);
		if (CollectionUtils.isEmpty(list))
			return;

		Bookmark bookmark = list.get(0);
		bookmark.delete();
	}
	
	@Override
	public int compareTo(Bookmark another) {
		if (this.isFolder() == another.isFolder())
			return Long.compare(this.getTime(), another.getTime());
		
		if (this.isFolder())
			return -1;
		
		return 1;
	}

	/**
	 * Counts the row itself plus one per ancestor folder found. A folder inside a top-level folder
	 * gets 2, and a top-level row gets 1.
	 */
	public int getFolderLevel() {
		int i = 1;
		Bookmark bookmark = getParentBookmark(this);
		while (bookmark != null) {
			i++;
			bookmark = getParentBookmark(bookmark);
		}

		return i;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public long getParentId() {
		return parent;
	}

	public Long getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public boolean isFolder() {
		return folder == 1;
	}

	/**
	 * Gathers this folder and every nested folder first, so the loop below can clear each one's
	 * direct children.
	 */
	public void removeFolder() {
		if (!isFolder())
			return;

		List<Bookmark> list = new ArrayList<Bookmark>();
		list.add(this);
		getFolders(getId(), list);

		// The folder, its subfolders and every bookmark inside them.
		for (Bookmark bookmark : list) {
			deleteAll(Bookmark.class, "parent=?", String.valueOf(bookmark.getId()));
			bookmark.delete();
		}
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(long parent) {
		this.parent = parent;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
