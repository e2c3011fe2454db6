/*
 * Saves user-added links, each with a name, url and icon url, as Sugar ORM rows. addItem keeps
 * urls unique by returning false for a url already stored. deleteItem removes every row with that
 * url. getAll lists the rows by name ascending and falls back to an empty list if the query
 * throws.
 */
package com.fenrelor.snapdownloader.app.table;

import com.orm.SugarRecord;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class UserURL extends SugarRecord implements Comparable<UserURL> {

	String name;
	String url;
	String icon_url;
	
	public static boolean addItem(String name, String url,String icon_url) {
		List<UserURL> list = find(UserURL.class, "url=?", url);
		if(CollectionUtils.isEmpty(list)){
			UserURL userURL = new UserURL();
			userURL.setName(name);
			userURL.setUrl(url);
			userURL.setIcon_url(icon_url);
			userURL.save();
			return true;
		}
		
		return false;
	}

	public static void deleteItem(String url) {
		List<UserURL> list = find(UserURL.class, "url=?", url);
		if(CollectionUtils.isEmpty(list))
			return;
		
		for (UserURL item : list) {
			item.delete();
		}
		
	}

	public static List<UserURL> getAll() {
		try {
			List<UserURL> list = listAll(UserURL.class, "name asc");
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<UserURL>();
	}

	/**
	 * Treats every pair as equal, so a stable sort keeps the input order.
	 */
	@Override
	public int compareTo(UserURL another) {
		return 0;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
