/*
 * Read-only holder for a ModelHomeVideo list, a page number and a has_more flag; nothing in this
 * class sets them.
 */
package com.fenrelor.snapdownloader.app.network.Response;

import com.fenrelor.snapdownloader.app.model.ModelHomeVideo;

import java.util.ArrayList;

public class RespData {

	public ArrayList<ModelHomeVideo> getList() {
		return list;
	}
	public int getPage() {
		return page;
	}
	public boolean isHas_more() {
		return has_more;
	}
	
	boolean has_more;
	int page;
	ArrayList<ModelHomeVideo> list;
}
