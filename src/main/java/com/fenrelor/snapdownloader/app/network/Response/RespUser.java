/*
 * Read-only holder for a ModelHomeUser list, a page number and a has_more flag; nothing in this
 * class sets them.
 */
package com.fenrelor.snapdownloader.app.network.Response;

import com.fenrelor.snapdownloader.app.model.ModelHomeUser;

import java.util.ArrayList;

public class RespUser {

	public ArrayList<ModelHomeUser> getList() {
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
	ArrayList<ModelHomeUser> list;
}
