/*
 * Shows a list of media files (ModelFile) in a RecyclerView, on top of BaseRecyclerAdapter, which
 * holds the data list and inflates rows. moveToTop reorders that list so a given file sits first,
 * replacing any entry with the same path. getItemViewType picks the holder. onCreateViewHolder
 * builds a holder for type 0 or 1, and onBindViewHolder casts to the matching holder and fills its
 * views from the file at that position.
 */
package com.fenrelor.snapdownloader.app.ui.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.utils.FormatUtils;
import com.fenrelor.snapdownloader.app.utils.ImageLoader;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.model.ModelFile;

import java.util.Iterator;
import java.util.List;

import tcking.github.com.giraffeplayer2.DefaultPlayerListener;
import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoView;

public final class PlayerListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, ModelFile> {
    ModelFile currentFile;

    public PlayerListAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * Matches by path with TextUtils.equals, so two null paths also count as a match. Only the
     * first match is removed, and the passed object, not the matched one, is inserted at index 0.
     * Example: for [a, b, c] where b2 has b's path, the result is [b2, a, c]. With no match the
     * list just grows by one.
     */
    public final void moveToTop(ModelFile modelFile) {
        Iterator<ModelFile> it = getDataList().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ModelFile next = it.next();
            if (TextUtils.equals(next.getPath(), modelFile.getPath())) {
                removeData(next);
                // Leaving the loop right after removeData keeps the iterator from being used once
                // the data has changed.
                break;
            }
        }

        addData(0, modelFile);
    }

    @Override
    public final int getItemViewType(int position) {
        // Every position maps to type 0, so rows use AudioViewHolder and the file-item layout.
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseRecyclerAdapter.BaseViewHolder holder = (BaseRecyclerAdapter.BaseViewHolder) viewHolder;
        ModelFile file = getData(position);

        // Type 1 rows get the name, the formatted size, a fixed cover image, landscape full screen
        // and the file path, with the row position set as the fingerprint.
        if (getItemViewType(position) == 1) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.nameView.setText(file.getName());
            videoViewHolder.sizeView.setText(FormatUtils.formatBytes(file.getSize()));
            if (videoViewHolder.videoView.getCoverView() != null) {
                videoViewHolder.videoView.getCoverView().setImageResource(R.drawable.ic_player_cover);
            }
            videoViewHolder.videoView.getVideoInfo().setPortraitWhenFullScreen(false);
            videoViewHolder.videoView.setVideoPath(file.getPath()).setFingerprint(position);
            return;
        }
        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
        audioViewHolder.titleView.setText(file.getName());
        audioViewHolder.sizeView.setText(FormatUtils.formatBytes(file.getSize()));
        audioViewHolder.durationView.setText(FormatUtils.formatDuration(file.getDuration()));
        audioViewHolder.modifiedView.setText(file.getUpdatedString());
        // Type 1 files use their own path as the thumbnail source and type 2 files use the album
        // art path, each with a matching mime icon.
        if (file.getType() == 1) {
            audioViewHolder.mimeView.setImageResource(R.drawable.ic_fm_video);
            ImageLoader.loadUrlRounded(file.getPath(), audioViewHolder.thumbnailView);
        } else if (file.getType() == 2) {
            audioViewHolder.mimeView.setImageResource(R.drawable.ic_fm_music);
            ImageLoader.loadUrlRounded(file.getAlbumArt(), audioViewHolder.thumbnailView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 inflates the video row, type 0 the file-item row, and any other value throws.
        if (viewType == 1) {
            holder = new VideoViewHolder(getContext(), inflateView(viewGroup, R.layout.item_player_video));
        } else if (viewType != 0) {
            throw new RuntimeException("unknown type:" + viewType);
        } else {
            holder = new AudioViewHolder(getContext(), inflateView(viewGroup, R.layout.item_fm_video_or_music));
        }
        return holder;
    }

    final class VideoViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView nameView;
        TextView sizeView;
        VideoView videoView;

        public VideoViewHolder(Context context, View view) {
            super(context, view);

            this.nameView = view.findViewById(R.id.textName);
            this.sizeView = view.findViewById(R.id.textSize);
            this.videoView = view.findViewById(R.id.videoView);
            // The video view is optional in the layout, so the listener is set only when it is
            // found.
            if (this.videoView != null) {
                // Both callbacks have empty bodies, so completion and preparing trigger nothing
                // from this holder.
                this.videoView.setPlayerListener(new DefaultPlayerListener() {
                    @Override
                    public final void onCompletion(GiraffePlayer giraffePlayer) {
                    }

                    @Override
                    public final void onPreparing(GiraffePlayer giraffePlayer) {
                    }
                });
            }
        }
    }

    final class AudioViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView durationView;
        ImageView menuView;
        TextView modifiedView;
        ImageView mimeView;
        TextView sizeView;
        ImageView thumbnailView;
        TextView titleView;

        /**
         * Every view is looked up by id. imageMenu must exist, since menuView is used without a
         * null check.
         */
        public AudioViewHolder(Context context, View view) {
            super(context, view);
            this.titleView = view.findViewById(R.id.textTitle);
            this.sizeView = view.findViewById(R.id.textSize);
            this.durationView = view.findViewById(R.id.textDuration);
            this.thumbnailView = view.findViewById(R.id.imageView);
            this.mimeView = view.findViewById(R.id.imageMime);
            this.modifiedView = view.findViewById(R.id.textModified);
            this.menuView = view.findViewById(R.id.imageMenu);
            // GONE, so the menu icon takes no space in this list.
            this.menuView.setVisibility(View.GONE);
        }
    }
}
