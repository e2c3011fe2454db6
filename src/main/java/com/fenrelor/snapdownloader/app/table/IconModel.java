/*
 * Caches one icon string per domain. add stores an icon only when the url's domain has no row yet,
 * so the first icon recorded wins. getIcon returns that icon, or "" for an unknown domain. Both go
 * through Utils.getDomainName, so urls on one domain share an entry.
 */
package com.fenrelor.snapdownloader.app.table;

import com.orm.SugarRecord;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.ui.browser.utils.Utils;

import java.util.List;

public class IconModel extends SugarRecord {
	String domain;
	String icon;
	
	public IconModel(String domain, String icon) {
		this.domain = domain;
		this.icon = icon;
	}
	
	public IconModel() {
	}
	
	public static void add(String url, String icon) {
		String domainName = Utils.getDomainName(url);
		List<IconModel> list = find(IconModel.class, "domain=?", domainName);
		if(CollectionUtils.isEmpty(list)) {
			IconModel iconModel = new IconModel(domainName, icon);
			iconModel.save();
		}
	}
	
	public static String getIcon(String url) {
		List<IconModel> list = find(IconModel.class, "domain=?", Utils.getDomainName(url));
		if(CollectionUtils.isEmpty(list))
			return "";
		
		return list.get(0).getIcon();
	}

	public String getDomain() {
		return domain;
	}

	public String getIcon() {
		return icon;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	
}
