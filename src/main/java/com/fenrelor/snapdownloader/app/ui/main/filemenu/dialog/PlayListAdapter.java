/*
 * Lists PlayList rows for the playlist picker, showing each name and a check mark beside the row
 * whose id equals the id of the playlist held in selected. The holder looks up the name and check
 * views once per created row, so binding only sets text and visibility.
 */
package com.fenrelor.snapdownloader.app.ui.main.filemenu.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.table.PlayList;

import java.util.List;

public final class PlayListAdapter extends BaseRecyclerAdapter {
    /**
     * The caller sets this before the list is bound. It is compared by id rather than by
     * reference, so a separately loaded copy of the same playlist still matches.
     */
    public PlayList selected = null;

    final class PlayListHolder extends BaseViewHolder {
        ImageView checkView;
        TextView nameView;

        PlayListHolder(Context context, View view) {
            super(context, view);
            this.nameView = view.findViewById(R.id.textName);
            this.checkView = view.findViewById(R.id.imageCheck);
        }
    }

    public PlayListAdapter(Context context, List playLists) {
        super(context, playLists, R.layout.item_fm_dlg_playlist);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlayListHolder playListHolder = (PlayListHolder) holder;
        PlayList data = (PlayList) getData(position);
        playListHolder.nameView.setText(data.getName());
        // mark the currently selected playlist
        if (data.getId().equals(this.selected.getId())) {
            // GONE, unlike INVISIBLE, also frees the check mark's space.
            playListHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            playListHolder.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are created by the base adapter's inflateView and wrapped in a holder that keeps
        // their two views.
        return new PlayListHolder(getContext(), inflateView(parent));
    }
}
