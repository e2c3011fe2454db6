/*
 * Records visited pages as Sugar ORM rows matched by url, each with a name, optional icon and
 * last-visit time. visitHistoryItem inserts a row or refreshes its time. getAll and getAll(count)
 * read rows newest first. search and findItemsContaining turn matching rows into ModelURL or
 * HistoryItem objects for callers.
 */
package com.fenrelor.snapdownloader.app.table;

import com.orm.SugarRecord;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.model.ModelURL;
import com.fenrelor.snapdownloader.app.ui.browser.database.HistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class History extends SugarRecord implements Comparable<History> {

	String name;
	String url;
	String icon;
	Long time;

	public History(String name, String url) {
		this.name = name;
		this.url = url;
		this.time = System.currentTimeMillis();
	}

	public History() {
	}

	/**
	 * Deletes every row with exactly this url.
	 */
	public static void deleteHistoryItem(String url) {
		List<History> list = find(History.class, "url=?", url);
		if (CollectionUtils.isEmpty(list))
			return;

		for (History item : list) {
			item.delete();
		}
	}

	/**
	 * Callers get the query's newest-first order. compareTo returns 0 for every pair and
	 * Collections.sort is stable, so the sort leaves the order as it is. Returns null if the query
	 * throws.
	 */
	public static List<History> getAll() {
		try {
			List<History> list = listAll(History.class, "time desc");
			Collections.sort(list);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Takes the first count rows. A count of 0 or less still returns one row when any exist,
	 * because the check runs after the add.
	 */
	public static List<History> getAll(int count) {
		List<History> newlist = new ArrayList<History>();
		try {
			List<History> allList = listAll(History.class, "time desc");
			Collections.sort(allList);
			int i = 0;
			for (History history : allList) {
				++i;
				newlist.add(history);
				if (i >= count)
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return newlist;
	}

	/**
	 * Case-insensitive substring match on url only; names are not searched, and the other ModelURL
	 * arguments are passed as 0.
	 */
	public static List<ModelURL> search(String text) {
		List<ModelURL> newlist = new ArrayList<ModelURL>();
		List<History> list = getAll();
		if (CollectionUtils.isEmpty(list))
			return newlist;

		for (History item : list) {
			if (item.getUrl().toLowerCase().contains(text.toLowerCase())) {
				ModelURL modelURL = new ModelURL(0, item.getName(),
						item.getUrl(), item.getIcon(), 0, 0, 0);
				newlist.add(modelURL);
			}
		}
		return newlist;
	}

	/**
	 * Entries are matched by url. A revisited url only gets a new time.
	 */
	public static void visitHistoryItem(String url, String title) {
		List<History> list = find(History.class, "url=?", url);

		if (CollectionUtils.isEmpty(list)) {
			History history = new History(title, url);
			history.save();
		} else {
			History history = list.get(0);
			history.time = System.currentTimeMillis();
			history.save();
		}
	}

	@Override
	public int compareTo(History another) {
		return 0;
	}

	/**
	 * pattern is wrapped in % for SQL LIKE, so any % or _ inside it also works as a wildcard.
	 */
	public synchronized List<HistoryItem> findItemsContaining(String pattern) {
		List<HistoryItem> items = new ArrayList<HistoryItem>();

		if (pattern == null)
			return items;

		// at most five matches are returned
		List<History> q = find(
				History.class,
				"url like ? or name like ?",
				"%" + pattern + "%",
				"%" + pattern + "%");
		int i = 0;
		for (History history : q) {
			HistoryItem item = new HistoryItem();
			item.setUrl(history.getUrl());
			item.setTitle(history.getName());
			item.setImageId(R.drawable.kui_menubar_history);
			items.add(item);

			i++;
			if (i > 4)
				break;
		}
		return items;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
