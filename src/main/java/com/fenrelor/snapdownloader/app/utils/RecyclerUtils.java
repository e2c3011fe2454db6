package com.fenrelor.snapdownloader.app.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.aw;
import android.view.View;

import com.fenrelor.snapdownloader.app.ui.browser.view.GridSpacingItemDecoration;

public final class RecyclerUtils {

    /**
     * Returns the same RecyclerView so calls can be chained.
     */
    public static RecyclerView setupGridLayout(RecyclerView rv, int spaceItem) {
        // Always three columns per row.
        rv.setLayoutManager(new GridLayoutManager(3));
        rv.a(new GridSpacingItemDecoration(spaceItem));
        return rv;
    }

    /**
     * The listener is set on the popup before it is opened.
     */
    public static void showPopupMenu(View view, int menuId, aw.a_2 onMenuItemClickListener) {
        aw popup = new aw(view.getContext(), view);
        popup.a(menuId);
        popup.b = onMenuItemClickListener;
        popup.a.a();
    }

}
