/*
 * Gives each grid cell offsets so that every gap between columns, and the left and right edges of
 * the grid, are all equal to spacing. Every row gets spacing below it, and the first row also gets
 * spacing above it.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts an equal space between the cells of a grid and around its edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The gap in pixels, used both between cells and at the outer edges.
     */
    private final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Any layout manager other than GridLayoutManager is treated as a single column.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // A view with no adapter position, such as one being removed, keeps whatever offsets
        // outRect already holds.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Each cell gives up its share of the spaces of its row, so all cells keep the same width.
        outRect.left = spacing - column * spacing / spanCount;
        // Example with spacing 12 and 3 spans: column 0 gets left 12 and right 4, column 1 gets 8
        // and 8, and column 2 gets 4 and 12, so each gap adds up to 12.
        outRect.right = (column + 1) * spacing / spanCount;
        // Only positions in the first row, 0 to spanCount minus 1, get a top offset.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
