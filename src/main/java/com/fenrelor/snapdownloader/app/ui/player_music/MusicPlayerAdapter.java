/*
 * Binds ModelFile rows for the music player list: name, size, duration, modified time, a type icon
 * and art. Rows whose file is playing or paused also get an equalizer icon. The activity keeps
 * each row's play state on its ModelFile and calls updateItem to redraw the row. Each row's menu
 * forwards location, delete and playlist actions to actionListener, which the activity sets after
 * construction.
 */
package com.fenrelor.snapdownloader.app.ui.player_music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class MusicPlayerAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, ModelFile> {

    /**
     * Menu taps are dropped while this is null.
     */
    FileMenuListeners.FileActionListener actionListener;
    private ColorStateList grayColor;
    private ColorStateList accentColor;

    public MusicPlayerAdapter(Context context, List list) {
        super(context, list, R.layout.item_music_player);
        // Both tints are resolved once here and reused on every bind: accent for playing, gray for
        // paused.
        accentColor = ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent));
        grayColor = ColorStateList.valueOf(context.getResources().getColor(R.color.gray));
    }

    /**
     * Finds the row by equals first and, failing that, by matching path. This way a different
     * object for the same file still updates the right row. The given object is then stored at
     * that index and the row is redrawn.
     */
    public final void updateItem(ModelFile modelFile) {
        int index = getDataList().indexOf(modelFile);
        if (index == -1) {
            for (int i = 0; i < getItemCount(); ++i) {
                ModelFile file = getData(i);
                if (file.getPath().equals(modelFile.getPath())) {
                    index = i;
                    break;
                }
            }
        }

        if (index >= 0 && index < getItemCount()) {
            changeData(index, modelFile);
        }
        notifyItemChanged(index);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(getContext(), inflateView(parent));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicViewHolder musicHolder = (MusicViewHolder) holder;
        final ModelFile file = getData(position);

        musicHolder.titleView.setText(file.getName());
        musicHolder.sizeView.setText(FormatUtils.formatBytes(file.getSize()));
        musicHolder.durationView.setText(FormatUtils.formatDuration(file.getDuration()));
        musicHolder.modifiedView.setText(file.getUpdatedString());

        // Type 1 rows show a video icon and load art from the file path itself. Type 2 rows show a
        // music icon and album art, falling back to art embedded in the file.
        if (file.getType() == 1) {
            musicHolder.mimeView.setImageResource(R.drawable.ic_fm_video);
            ImageLoader.loadUrlRounded(file.getPath(), musicHolder.albumArtView);
        } else if (file.getType() == 2) {
            musicHolder.mimeView.setImageResource(R.drawable.ic_fm_music);
            String albumArt = file.getAlbumArt();
            if (!TextUtils.isEmpty(albumArt) && new File(albumArt).exists()) {
                ImageLoader.loadUrlWithPlaceholder(file.getAlbumArt(), musicHolder.albumArtView);
            } else {
                ImageLoader.loadBitmapRounded(MediaQuery.getEmbeddedArt(file.getPath()), musicHolder.albumArtView);
            }

            // Only rows marked playing or paused get the equalizer. Other type 2 rows fall through
            // to the hide step, so a recycled type 2 row loses the icon of its previous song.
            if (file.getPlayState() == PlaybackStateCompat.STATE_PLAYING || file.getPlayState() == PlaybackStateCompat.STATE_PAUSED) {
                Context context = getContext();
                Drawable drawable;
                switch (file.getPlayState()) {
                    case PlaybackStateCompat.STATE_PAUSED:
                        drawable = ContextCompat.getDrawable(context, R.drawable.equalizer);
                        // When paused, the same equalizer drawable is tinted gray and not started,
                        // so it stands still.
                        DrawableCompat.setTintList(drawable, grayColor);
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        // Animated equalizer while the song is playing.
                        AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context,
                                R.drawable.equalizer);
                        drawable = animation;
                        DrawableCompat.setTintList(drawable, accentColor);
                        animation.start();
                        break;
                    default:
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_play);
                        DrawableCompat.setTintList(drawable, accentColor);
                        break;
                }
                musicHolder.visualizerView.setImageDrawable(drawable);
                musicHolder.visualizerView.setVisibility(View.VISIBLE);
                // Returns early so that the hide step below is skipped.
                return;
            }
        } else {
            return;
        }
        musicHolder.visualizerView.setImageResource(R.drawable.transparent);
        musicHolder.visualizerView.setVisibility(View.GONE);
    }

    /**
     * Holds one row's views; the lookups happen once per created view, not on every bind.
     */
    final class MusicViewHolder extends BaseViewHolder {

        ImageView albumArtView;
        TextView titleView;
        TextView durationView;
        TextView sizeView;
        ImageView mimeView;
        ImageView menuView;
        TextView modifiedView;
        ImageView visualizerView;

        MusicViewHolder(Context context, View view) {
            super(context, view);
            titleView = view.findViewById(R.id.textTitle);
            sizeView = view.findViewById(R.id.textSize);
            durationView = view.findViewById(R.id.textDuration);
            albumArtView = view.findViewById(R.id.imageView);
            visualizerView = view.findViewById(R.id.imageVisualizer);
            mimeView = view.findViewById(R.id.imageMime);
            modifiedView = view.findViewById(R.id.textModified);
            menuView = view.findViewById(R.id.imageMenu);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the menu acts on the row's current
                    // item even after rows above it were removed.
                    final int position = getLayoutPosition();
                    final ModelFile file = getData(position);

                    // Each known item calls one actionListener method and consumes the click, and
                    // unknown items return false. Delete goes through confirmDelete; the
                    // activity's onConfirm then drops rows whose files are no longer on disk.
                    RecyclerUtils.showPopupMenu(menuView, R.menu.menu_fm_music_fragment_item, new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_location:
                                    if (actionListener != null) actionListener.showLocation(file);
                                    break;
                                case R.id.menu_delete:
                                    if (actionListener != null) actionListener.confirmDelete(file);
                                    break;
                                case R.id.menu_add_latest:
                                    if (actionListener != null) actionListener.addToPlayList(file);
                                    break;
                                case R.id.menu_add_specific:
                                    if (actionListener != null) actionListener.showPlayListPicker(file);
                                    break;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });
                }
            });
        }
    }
}
