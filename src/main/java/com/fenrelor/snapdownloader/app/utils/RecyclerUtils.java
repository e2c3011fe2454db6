/*
 * Small RecyclerView and popup helpers. setupGridLayout puts a view into a three-column grid with
 * spacing from GridSpacingItemDecoration and returns the same view for chaining. showPopupMenu
 * inflates a menu resource into a popup anchored to the given view.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.fenrelor.snapdownloader.app.ui.browser.view.GridSpacingItemDecoration;

public final class RecyclerUtils {

    /**
     * Each call adds another spacing decoration, so call it once per view.
     */
    public static RecyclerView setupGridLayout(RecyclerView rv, int spaceItem) {
        rv.setLayoutManager(new GridLayoutManager(rv.getContext(), 3));
        rv.addItemDecoration(new GridSpacingItemDecoration(spaceItem));
        return rv;
    }

    public static void showPopupMenu(View view, int menuId, PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.inflate(menuId);
        popup.setOnMenuItemClickListener(onMenuItemClickListener);
        popup.show();
    }

}
