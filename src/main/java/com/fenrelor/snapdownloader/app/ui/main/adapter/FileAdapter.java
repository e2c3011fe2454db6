/*
 * Shows files as rows with name, formatted size, duration, modified text and a thumbnail, with the
 * type of each ModelFile deciding the look. Type 1 gets the video icon and a thumbnail loaded from
 * its path. Type 2 gets the music icon and album art, either from a file or embedded in the media.
 * Any other type hides the duration row. Each row's menu button opens a popup menu whose items
 * pass the row's file to an optional FileMenuListeners listener.
 */
package com.fenrelor.snapdownloader.app.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.contract.FileMenuListeners;
import com.fenrelor.snapdownloader.app.utils.FormatUtils;
import com.fenrelor.snapdownloader.app.utils.ImageLoader;
import com.fenrelor.snapdownloader.app.utils.MediaQuery;
import com.fenrelor.snapdownloader.app.utils.RecyclerUtils;

import java.io.File;
import java.util.List;

public final class FileAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, ModelFile> {
    /**
     * May be null. Each menu item checks it and does nothing when it is unset.
     */
    public FileMenuListeners.FileActionListener listener;

    public FileAdapter(Context context, List list) {
        super(context, list, R.layout.item_fm_download);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = this.inflateView(parent);
        return new FileViewHolder(this.getContext(), v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder vh = (FileViewHolder) holder;
        final ModelFile data = this.getData(position);
        vh.title.setText(data.getName());
        vh.size.setText(FormatUtils.formatBytes(data.getSize()));
        vh.duration.setText(FormatUtils.formatDuration(data.getDuration()));
        vh.modified.setText(data.getUpdatedString());
        if (data.getType() == 1) {
            vh.durationLayout.setVisibility(View.VISIBLE);
            vh.mimeIcon.setImageResource(R.drawable.ic_fm_video);
            ImageLoader.loadUrlRounded(data.getPath(), vh.thumbnail);
        } else if (data.getType() == 2) {
            vh.durationLayout.setVisibility(View.VISIBLE);
            vh.mimeIcon.setImageResource(R.drawable.ic_fm_music);
            String albumArt = data.getAlbumArt();
            // The album art path is used only when it is non-empty and the file exists. Otherwise
            // the art is read from the media file itself, for example when the stored art file has
            // been deleted.
            if (!TextUtils.isEmpty(albumArt) && new File(albumArt).exists()) {
                ImageLoader.loadUrlWithPlaceholder(data.getAlbumArt(), vh.thumbnail);
            } else {
                ImageLoader.loadBitmapRounded(MediaQuery.getEmbeddedArt(data.getPath()), vh.thumbnail);
            }
        } else {
            vh.durationLayout.setVisibility(View.GONE);
            ImageLoader.loadUrlRounded(data.getPath(), vh.thumbnail);
        }

    }

    final class FileViewHolder extends BaseViewHolder {
        TextView title;
        ImageView menuButton;
        ImageView mimeIcon;
        TextView duration;
        TextView size;
        TextView modified;
        ImageView thumbnail;
        LinearLayout durationLayout;

        FileViewHolder(Context context, View view) {
            super(context, view);
            title = view.findViewById(R.id.textTitle);
            size = view.findViewById(R.id.textSize);
            duration = view.findViewById(R.id.textDuration);
            modified = view.findViewById(R.id.textModified);
            thumbnail = view.findViewById(R.id.imageView);
            mimeIcon = view.findViewById(R.id.imageMime);
            menuButton = view.findViewById(R.id.imageMenu);
            durationLayout = view.findViewById(R.id.layoutDuration);
            // Set once per holder rather than on every bind. The position is read when the button
            // is clicked, so a recycled row opens the menu for the file it shows now.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    final int pos = FileViewHolder.this.getLayoutPosition();
                    final ModelFile data = FileAdapter.this.getData(pos);
                    // Type 0 gets the other-file menu. Every other type, video included, gets the
                    // music menu.
                    final int menuRes = data.getType() == 0 ? R.menu.menu_fm_download_other_file_item : R.menu.menu_fm_music_fragment_item;
                    RecyclerUtils.showPopupMenu(menuButton, menuRes, new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem menuItem) {
                            // Each known item passes the file to the listener and returns true to
                            // consume the click; unknown ids return false.
                            switch (menuItem.getItemId()) {
                                case R.id.menu_add_latest:
                                    if (listener != null) {
                                        listener.addToPlayList(data);
                                    }
                                    return true;
                                case R.id.menu_add_specific:
                                    if (listener != null) {
                                        listener.showPlayListPicker(data);
                                    }
                                    return true;
                                case R.id.menu_delete:
                                    if (listener != null) {
                                        listener.confirmDelete(data);
                                    }
                                    return true;
                                case R.id.menu_location:
                                    if (listener != null) {
                                        listener.showLocation(data);
                                    }
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    }
                    );
                }
            });
        }
    }
}
