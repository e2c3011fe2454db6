/*
 * Runs a full-screen music player on top of the shared AudioPlayer instance. onCreate binds the
 * views, wires the buttons and slider to this class, and shows whatever track the player already
 * holds. Player callbacks then feed it. Song events go through showTrack, which sets the slider
 * range, times, title, artist and artwork; progress events move the slider and current time; state
 * events set the play button and spinner. Moving the slider seeks the player's playback directly.
 * currentTrack is shared state: showTrack, updateCurrentTime and onCreate write it, and the play
 * button reads it.
 */
package com.fenrelor.snapdownloader.app.ui.player_music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.BannerAd;
import com.fenrelor.snapdownloader.app.utils.ImageLoader;
import com.fenrelor.snapdownloader.app.utils.MediaQuery;
import com.fenrelor.snapdownloader.app.core.base.BaseAdActivity;
import com.fenrelor.snapdownloader.app.ui.player_music.widgets.PlayPauseView;
import com.fenrelor.snapdownloader.app.ui.player_music.widgets.Slider;

import dm.audiostreamer.AudioPlayback;
import dm.audiostreamer.AudioPlayer;
import dm.audiostreamer.AudioPlayerListener;
import dm.audiostreamer.Logger;
import dm.audiostreamer.SongItem;

import java.io.File;

/**
 * The AudioPlayerListener callbacks drive this screen while it is registered with the player between
 * onStart/onResume and onPause/onStop.
 */
public class MusicFullPlayerActivity extends BaseAdActivity implements View.OnClickListener, Slider.OnValueChangedListener, AudioPlayerListener {
    private TextView titleView, albumView, currentTimeView, totalTimeView;
    private ImageView albumArt, albumArtBlur, nextButton, prevButton;
    private PlayPauseView playPauseButton;
    private RelativeLayout playPauseProgressLayout;
    private AudioPlayer player;
    private SongItem currentTrack;
    private Slider progressSlider;

    /**
     * Starts the screen with no extras, since everything it shows comes from the shared player.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MusicFullPlayerActivity.class);
        context.startActivity(starter);
    }

    /**
     * The duration string is read as seconds, since formatElapsedTime takes seconds: "245" gives
     * "04:05". A non-numeric value is caught and the old text stays.
     */
    private void updateTotalTime() {
        try {
            String dur = DateUtils.formatElapsedTime(Long.parseLong(currentTrack.duration));
            totalTimeView.setText(dur);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * position is in milliseconds and is cut to whole seconds: 125400 becomes 125 and shows as
     * "02:05". currentTrack is refreshed from the player first. With no media the default text is
     * shown instead.
     */
    private void updateCurrentTime(int position) {
        try {
            String time = "00.00";
            currentTrack = player.currentMedia;
            if (currentTrack != null && position != Long.parseLong(currentTrack.duration)) {
                long secs = position / 1000;
                time = DateUtils.formatElapsedTime(secs);
                long ss = Long.parseLong(currentTrack.duration);
            }
            currentTimeView.setText(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The slider range is the duration in seconds times 1000, so it matches the millisecond
     * positions from the player: "245" gives a max of 245000. Integer.valueOf is not guarded here,
     * so duration must parse as an int. The value is set to 0 before the range changes, then moved
     * to the player's current position.
     */
    private void showTrack(SongItem item) {
        currentTrack = item;
        progressSlider.setValue(0);
        progressSlider.setMin(0);
        progressSlider.setMax((Integer.valueOf(item.duration) * 1000));


        int position = player != null ? player.getCurrentPosition() : 0;
        progressSlider.setValue(position);
        updateCurrentTime(position);
        updateTotalTime();
        updateTrackInfo(item);
    }

    private void updateTrackInfo(SongItem item) {

        titleView.setText(item.title);
        albumView.setText(item.artist);

        String artUri = item.albumArt;
        // The file path is used only when it is non-empty and the file exists. Otherwise the
        // embedded art read from item.path fills both image views.
        if (!TextUtils.isEmpty(artUri) && new File(artUri).exists()) {
            ImageLoader.loadUrl(artUri, albumArtBlur);
            ImageLoader.loadUrl(artUri, albumArt);
        } else {
            // The same decoded bitmap is loaded into both the sharp and the blurred view.
            Bitmap art = MediaQuery.getEmbeddedArt(item.path);
            ImageLoader.loadBitmap(art, albumArt);
            ImageLoader.loadBitmap(art, albumArtBlur);
        }

    }

    @Override
    public BannerAd getAdBanner() {
        // The banner is looked up in AdManager by the "main" key.
        return AdManager.getBannerAd("main");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonNext: {
                player.playNext();
            }
            break;

            case R.id.buttonPrev: {
                player.playPrevious();
            }
            break;

            case R.id.buttonPlay: {
                // Only buttonPlay reaches this branch, so view is the PlayPauseView bound in
                // onCreate and the casts hold.
                if (currentTrack != null) {
                    // While playing, the player pauses and the button shows paused. Otherwise the
                    // current track goes to player.play. Taps are ignored while no track is set.
                    if (AudioPlayer.isPlaying()) {
                        player.pause();
                        ((PlayPauseView) view).setPaused();
                    } else {
                        player.play(currentTrack);
                        ((PlayPauseView) view).setPlaying();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout, since the views are used without
        // null checks.
        setContentView(R.layout.activiy_full_music_player);
        setupActionBar("Music Player", true);
        // player is the shared instance, and it is set before any listener is registered.
        player = AudioPlayer.getInstance(mContext);

        titleView = findViewById(R.id.textMusicTitle);
        albumView = findViewById(R.id.textMusicAlbum);
        playPauseButton = findViewById(R.id.buttonPlay);
        albumArtBlur = findViewById(R.id.imageAlbumArtBlur);
        albumArt = findViewById(R.id.imageAlbumArt);
        prevButton = findViewById(R.id.buttonPrev);
        nextButton = findViewById(R.id.buttonNext);
        progressSlider = findViewById(R.id.progressControl);

        playPauseProgressLayout = findViewById(R.id.layoutPlayPauseProgress);
        currentTimeView = findViewById(R.id.textCurrentTime);
        totalTimeView = findViewById(R.id.textTotalTime);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);

        // Until a track is shown, the button is paused and the slider max is 0. showTrack sets the
        // real range.
        playPauseButton.setPaused();
        progressSlider.setMax(0);
        progressSlider.setOnValueChangedListener(this);


        // The player's stored state is copied onto the track and replayed through
        // onPlayStateChanged. This
        // makes the button and spinner match playback that was already running.
        currentTrack = player.currentMedia;
        if (currentTrack != null) {
            currentTrack.playState = player.playState;
            showTrack(currentTrack);
            onPlayStateChanged(currentTrack.playState);
        }
    }

    @Override
    public void onPause() {
        // Failures while removing the listener are printed and swallowed, so super.onPause still
        // runs.
        try {
            if (player != null) {
                player.removeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // super runs first here and in onStart, and last in onPause and onStop, so this screen
        // listens only while the base activity is started.
        super.onResume();
        try {
            if (player != null) {
                player.addListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (player != null) {
                player.addListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            if (player != null) {
                player.removeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * This mirrors playback state into the track's playState field. Buffering and stopped are stored as
     * STATE_NONE, and only buffering shows the progress layout. Any other state is ignored.
     */
    @Override
    public final void onPlayStateChanged(int playbackState) {
        // The state is logged before it is handled, including states the switch ignores.
        Logger.d("updatePlaybackState: ", String.valueOf(playbackState));
        switch (playbackState) {
            case PlaybackStateCompat.STATE_BUFFERING:
                if (currentTrack != null)
                    currentTrack.playState = PlaybackStateCompat.STATE_NONE;
                playPauseProgressLayout.setVisibility(View.VISIBLE);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                playPauseProgressLayout.setVisibility(View.INVISIBLE);
                playPauseButton.setPlaying();
                if (currentTrack != null)
                    currentTrack.playState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                playPauseProgressLayout.setVisibility(View.INVISIBLE);
                playPauseButton.setPaused();
                if (currentTrack != null)
                    currentTrack.playState = PlaybackStateCompat.STATE_PAUSED;
                break;
            // Stop also zeroes the slider, while the time text is left as it was.
            case PlaybackStateCompat.STATE_STOPPED:
                playPauseProgressLayout.setVisibility(View.INVISIBLE);
                playPauseButton.setPaused();
                progressSlider.setValue(0);
                if (currentTrack != null)
                    currentTrack.playState = PlaybackStateCompat.STATE_NONE;
                break;
            case PlaybackStateCompat.STATE_NONE:
                if (currentTrack != null)
                    currentTrack.playState = PlaybackStateCompat.STATE_NONE;
                break;
        }
    }

    /**
     * Change, load and selection of a song are handled alike: each replaces currentTrack and
     * redraws it through showTrack.
     */
    @Override
    public final void onSongChanged(SongItem songItem) {
        showTrack(songItem);
    }

    @Override
    public final void onSongLoaded(SongItem songItem) {
        showTrack(songItem);
    }

    @Override
    public final void onSongSelected(SongItem songItem) {
        showTrack(songItem);
    }

    @Override
    public final void onProgressReset() {
        // Only the text and the slider value are reset. The slider max from the last showTrack is
        // kept.
        totalTimeView.setText("00:00");
        currentTimeView.setText("00:00");
        progressSlider.setValue(0);
    }

    @Override
    public final void onProgressChanged(int position) {
        // position is in milliseconds, the same unit as the slider max from showTrack.
        progressSlider.setValue(position);
        updateCurrentTime(position);
    }

    /**
     * position comes from the slider in milliseconds, the unit MediaPlayer.seekTo takes.
     */
    @Override
    public final void onValueChanged(int position) {
        // Seek the playback; without a loaded media player the position is kept for later
        AudioPlayback playback = player.playback;
        Logger.d("seekTo called with ", position);
        if (playback.mediaPlayer == null) {
            playback.currentPosition = position;
        } else {
            // The state is set to buffering before the seek only when already playing. The
            // listener is then told playback.state, whatever its value.
            if (playback.mediaPlayer.isPlaying()) {
                playback.state = PlaybackStateCompat.STATE_BUFFERING;
            }
            playback.registerAudioNoisyReceiver();
            playback.mediaPlayer.seekTo(position);
            if (playback.callback != null) {
                playback.callback.onPlaybackStatusChanged(playback.state);
            }
        }
        // Runs in both branches, so slider updates are scheduled again after every seek or stored
        // position.
        player.scheduleSeekBarUpdate();
    }
}
