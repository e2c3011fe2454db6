/*
 * Shows a list of audio files handed over by start() and drives the shared AudioPlayer instance
 * from it. start() stores the list and the chosen file in static fields. onCreate builds the
 * adapter from them, copies the list as SongItems into the player's queue and plays the chosen
 * file. While the screen is shown, the activity is registered as the player's listener. Its
 * callbacks rebind the mini player (title, artist, art, progress bar) and use refreshPlayState to
 * push the play state into the matching list row. Row menus go to a FileMenuPresenter, which calls
 * onConfirm after a delete.
 */
package com.fenrelor.snapdownloader.app.ui.player_music;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.BannerAd;
import com.fenrelor.snapdownloader.app.ads.InterstitialAdHolder;
import com.fenrelor.snapdownloader.app.core.base.BaseAdActivity;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.main.MainActivity;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.contract.ConfirmListeners;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.presenter.FileMenuPresenter;
import com.fenrelor.snapdownloader.app.ui.player_music.widgets.LineProgress;
import com.fenrelor.snapdownloader.app.ui.player_music.widgets.PlayPauseView;
import com.fenrelor.snapdownloader.app.utils.ImageLoader;
import com.fenrelor.snapdownloader.app.utils.MediaQuery;

import dm.audiostreamer.AudioPlayer;
import dm.audiostreamer.AudioPlayerListener;
import dm.audiostreamer.SongItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayerActivity extends BaseAdActivity
        implements View.OnClickListener, ConfirmListeners.OnConfirmListener, AudioPlayerListener {

    /**
     * Static so that start() can fill it before the activity exists; onCreate hands it to the
     * adapter. Each start() replaces it with a copy of the caller's list, so later changes to the
     * caller's list do not show here.
     */
    private static List<ModelFile> playlist = new ArrayList<>();
    /**
     * The file that onCreate plays; it is also updated on each row tap. Being static, it outlives
     * this activity instance.
     */
    static ModelFile currentFile;

    private Menu optionsMenu;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    MusicPlayerAdapter adapter;

    /**
     * Index of the checked play-mode menu item, from 0 to 4, in the order used by
     * onOptionsItemSelected: play one, play all, repeat one, repeat all, shuffle. The same number
     * is passed to menu.getItem().
     */
    private int playMode = 0;
    private AudioPlayer audioPlayer;

    private List<SongItem> songList = new ArrayList<>();
    /**
     * The song the mini player shows and the one the play button resumes; it is set by bindSong
     * and onResume.
     */
    private SongItem currentSong;

    private LinearLayout miniPlayerLayout;
    private PlayPauseView playPauseView;
    private ImageView albumArtView;
    private LineProgress progressView;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView songNameView;
    private TextView songAlbumView;

    /**
     * Must be used instead of a plain intent, because the list and the file travel in static
     * fields, not in intent extras. For example, start(ctx, files, files.get(2)) opens the screen
     * and plays the third file.
     */
    public static void start(Context context, List<ModelFile> list, ModelFile file) {
        Intent starter = new Intent(context, MusicPlayerActivity.class);
        playlist = new ArrayList<>(list);
        currentFile = file;
        context.startActivity(starter);
    }

    @Override
    public BannerAd getAdBanner() {
        return AdManager.getBannerAd("main");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.anim_null);
        setContentView(R.layout.activity_music_player);
        setupActionBar("Music Player", true);

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicPlayerAdapter(mContext, playlist);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new BaseRecyclerAdapter.OnItemClickedListener() {
            @Override
            public final void onItemClicked(int position) {
                // A tap plays that row at once and makes it the file replayed if the screen is
                // created again.
                ModelFile item = adapter.getData(position);
                currentFile = item;
                playSong(toSongItem(item));
            }
        });
        // The presenter receives the adapter's row menu actions and calls back this activity
        // through OnConfirmListener.
        adapter.actionListener = new FileMenuPresenter(mContext, this);

        // Must run after the adapter exists, because it reads the queue from
        // adapter.getDataList().
        initAudioService();

        miniPlayerLayout = findViewById(R.id.layoutTinyMusicPlayer);
        playPauseView = findViewById(R.id.buttonPlay);
        albumArtView = findViewById(R.id.imageAlbumArt);
        prevButton = findViewById(R.id.buttonPrev);
        nextButton = findViewById(R.id.buttonNext);
        progressView = findViewById(R.id.lineProgress);
        miniPlayerLayout.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        // Starts with the paused look; onPlayStateChanged switches it when the player reports
        // playing.
        playPauseView.setPaused();

        tintBlack(prevButton);
        tintBlack(nextButton);
        songNameView = findViewById(R.id.textSongName);
        songAlbumView = findViewById(R.id.textSongAlbum);

        // Needs the mini player views looked up above, because playSong() and bindSong() write to
        // them. After the process was killed and this screen recreated, no file was handed over.
        if (currentFile != null) {
            playSong(toSongItem(currentFile));
        }
    }

    /**
     * Sets up the singleton player: playlist mode on, queue replaced by this screen's list,
     * notification on, and notification taps sent to MainActivity with action "openplayer". The
     * queue is filled only if the player's mediaList is non-null.
     */
    private void initAudioService() {
        audioPlayer = AudioPlayer.getInstance(mContext);
        audioPlayer.playlistEnabled = true;

        List<SongItem> songItems = new ArrayList<>();
        for (ModelFile modelFile : adapter.getDataList()) {
            songItems.add(toSongItem(modelFile));
        }
        if (audioPlayer.mediaList != null) {
            audioPlayer.mediaList.clear();
            audioPlayer.mediaList.addAll(songItems);
        }
        audioPlayer.notificationEnabled = true;
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction("openplayer");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With FLAG_ACTIVITY_SINGLE_TOP, a MainActivity already on top receives the intent instead
        // of a new copy being stacked.
        audioPlayer.pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
    }

    /**
     * Any exception from setColorFilter is printed and ignored, so a failing button does not stop
     * onCreate.
     */
    private static void tintBlack(ImageView view) {
        try {
            view.setColorFilter(Color.BLACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the fields the player needs. The id and the duration become strings, so a duration of
     * 180 is stored as "180"; updateProgress parses it back and divides by it as seconds.
     */
    private static SongItem toSongItem(ModelFile file) {
        SongItem item = new SongItem();
        item.id = String.valueOf(file.getId());
        item.title = file.getName();
        item.path = file.getPath();
        item.duration = String.valueOf(file.getDuration());
        item.album = file.getAlbum();
        item.albumArt = file.getAlbumArt();
        item.artist = file.getArtist();
        return item;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        optionsMenu = menu;
        // invalidateOptionsMenu() in setPlayMode rebuilds the menu, so the mode is marked here.
        menu.getItem(playMode).setCheckable(true);
        menu.getItem(playMode).setChecked(true);
        menu.getItem(playMode).setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow closes the screen with the same slide-out animation as the back button.
            finish();
            overridePendingTransition(R.anim.anim_null, R.anim.left_out);
            return true;
        }
        // Each mode item maps to its menu index, which setPlayMode stores and saves to
        // preferences.
        switch (id) {
            case R.id.menu_play_1:
                setPlayMode(0);
                return true;
            case R.id.menu_play_all:
                setPlayMode(1);
                return true;
            case R.id.menu_repeat_1:
                setPlayMode(2);
                return true;
            case R.id.menu_repeat_all:
                setPlayMode(3);
                return true;
            case R.id.menu_shuffle:
                setPlayMode(4);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the mode to preferences and rebuilds the menu. onCreateOptionsMenu then checks and
     * disables item playMode, so the current mode cannot be picked again.
     */
    private void setPlayMode(int mode) {
        playMode = mode;
        PreferenceManager.getInstance().setMusicPlayMode(playMode);

        if (optionsMenu != null) {
            for (int i = 0; i < 5; i++) {
                if (i == mode) {
                    optionsMenu.getItem(playMode).setCheckable(true);
                    optionsMenu.getItem(playMode).setChecked(true);
                    optionsMenu.getItem(playMode).setEnabled(false);
                } else {
                    optionsMenu.getItem(playMode).setCheckable(false);
                    optionsMenu.getItem(playMode).setChecked(false);
                    optionsMenu.getItem(playMode).setEnabled(true);
                }
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_null, R.anim.left_out);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is added in onStart and onResume and removed in onPause and onStop, so this
        // screen gets no player callbacks once paused.
        if (audioPlayer != null) {
            audioPlayer.removeListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (audioPlayer != null) {
            audioPlayer.addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioPlayer != null) {
            audioPlayer.addListener(this);
        }

        // Catches up on what happened while the listener was removed. It copies the player's
        // current song and state, rebinds the mini player, and refreshes the rows and the play
        // button.
        currentSong = audioPlayer.currentMedia;
        if (currentSong != null) {
            currentSong.playState = audioPlayer.playState;
            bindSong(currentSong);
            refreshPlayState(currentSong);
            onPlayStateChanged(currentSong.playState);
        }
    }

    // Shows the position as a percentage of the song's duration.
    private void updateProgress(int progressInMillis) {
        try {
            currentSong = audioPlayer.currentMedia;
            int progress = 0;
            // Worked example: 90,500 ms with a duration of "180" gives 90 * 100 / 180 = 50.
            // Seconds are truncated before dividing. A non-numeric duration is caught below and
            // the bar keeps its value; a duration of 0 shows 0.
            if (currentSong != null && Long.parseLong(currentSong.duration) != 0 && progressInMillis != Long.parseLong(currentSong.duration)) {
                progress = (int) ((progressInMillis / 1000) * 100 / Long.parseLong(currentSong.duration));
            }
            // Also runs when the condition fails, which resets the bar to 0, for example when
            // there is no current song.
            progressView.setLineProgress(progress);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutTinyMusicPlayer:
                MusicFullPlayerActivity.start(mContext);

                // Shows the interstitial on every fifth opening of the full player.
                InterstitialAdHolder interstitial = AdManager.getInterstitialAd("general");
                if (interstitial != null) {
                    // The counter is a static field on AdManager and is counted only when an
                    // interstitial object exists. It is reset to 0 after showIfReady() whether or
                    // not the ad was shown.
                    AdManager.adLoadCount++;
                    if (AdManager.adLoadCount >= 5) {
                        interstitial.showIfReady();
                        AdManager.adLoadCount = 0;
                    }
                }
                break;

            case R.id.buttonNext:
                // Next and previous move through the queue that initAudioService built.
                audioPlayer.playNext();
                break;
            case R.id.buttonPrev:
                audioPlayer.playPrevious();
                break;
            case R.id.buttonPlay:
                // With no song bound, the button does nothing. Play resumes currentSong, and the
                // icon flips at once instead of waiting for onPlayStateChanged.
                if (currentSong != null) {
                    if (AudioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        ((PlayPauseView) v).setPaused();
                    } else {
                        audioPlayer.play(currentSong);
                        ((PlayPauseView) v).setPlaying();
                    }
                }
                break;

        }
    }

    /**
     * Uses the album art file when its path exists on disk; otherwise it uses art embedded in the
     * audio file.
     */
    private void showSong(SongItem songItem) {
        songNameView.setText(songItem.title);
        songAlbumView.setText(songItem.artist);

        String path = songItem.albumArt;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            ImageLoader.loadUrl(path, albumArtView);
        } else {
            ImageLoader.loadBitmap(MediaQuery.getEmbeddedArt(songItem.path), albumArtView);
        }
    }

    /**
     * Rows whose path matches the song take its state, and every other row goes back to
     * STATE_NONE. A row is redrawn only when its state actually changes.
     */
    private void refreshPlayState(SongItem song) {
        for (ModelFile file : adapter.getDataList()) {
            if (file.getPath().equals(song.path) && file.getPlayState() != song.playState) {
                file.setPlayState(song.playState);
                adapter.updateItem(file);
            } else if (!file.getPath().equals(song.path) && file.getPlayState() != PlaybackStateCompat.STATE_NONE) {
                file.setPlayState(PlaybackStateCompat.STATE_NONE);
                adapter.updateItem(file);
            }
        }
    }

    /**
     * Does nothing until initAudioService has set the player; the mini player is made visible
     * here.
     */
    final void playSong(SongItem songItem) {
        if (audioPlayer != null) {
            audioPlayer.play(songItem);
            bindSong(songItem);

            miniPlayerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the song as current and syncs the bar to the player's position before showing the
     * title and the art.
     */
    private void bindSong(SongItem songItem) {
        currentSong = songItem;
        int position = 0;
        if (audioPlayer != null) {
            position = audioPlayer.getCurrentPosition();
        }
        updateProgress(position);
        showSong(songItem);
    }

    @Override public final void onProgressReset() {
        // Clears the bar directly, without going through updateProgress.
        progressView.setLineProgress(0);
    }
    /**
     * The presenter has deleted the file, so each row whose file is gone leaves the list and the
     * player's queue.
     */
    @Override public final void onConfirm() {
        // Loops over copies because removeData and remove change the lists being walked; changing
        // a list while iterating over it could throw ConcurrentModificationException.
        for (ModelFile file : new ArrayList<>(adapter.getDataList())) {
            if (!new File(file.getPath()).exists()) {
                adapter.removeData(file);
                for (SongItem song : new ArrayList<>(audioPlayer.mediaList)) {
                    if (file.getPath().equals(song.path)) {
                        audioPlayer.mediaList.remove(song);
                    }
                }
            }
        }
    }

    @Override
    public final void onPlayStateChanged(int playState) {
        // Buffering, none and stopped all clear the row marker. Only paused and playing mark a
        // row, which the adapter draws as a gray or an animated equalizer. Other states are
        // ignored.
        switch (playState) {
            case PlaybackStateCompat.STATE_BUFFERING:
                if (currentSong != null) {
                    currentSong.playState = PlaybackStateCompat.STATE_NONE;
                    refreshPlayState(currentSong);
                }
                break;

            case PlaybackStateCompat.STATE_NONE:
                if (currentSong != null) {
                    currentSong.playState = PlaybackStateCompat.STATE_NONE;
                    refreshPlayState(currentSong);
                }
                break;

            case PlaybackStateCompat.STATE_STOPPED:
                // Stopped and paused reset the button icon; buffering and none leave it unchanged.
                playPauseView.setPaused();
                if (currentSong != null) {
                    currentSong.playState = PlaybackStateCompat.STATE_NONE;
                    refreshPlayState(currentSong);
                }
                break;

            case PlaybackStateCompat.STATE_PAUSED:
                playPauseView.setPaused();
                if (currentSong != null) {
                    currentSong.playState = PlaybackStateCompat.STATE_PAUSED;
                    refreshPlayState(currentSong);
                }
                break;

            case PlaybackStateCompat.STATE_PLAYING:
                playPauseView.setPlaying();
                if (currentSong != null) {
                    currentSong.playState = PlaybackStateCompat.STATE_PLAYING;
                    refreshPlayState(currentSong);
                }
                break;
        }
    }
    @Override
    public final void onSongChanged(SongItem songItem) {
        // A new song updates both the mini player and which row is marked.
        bindSong(songItem);
        refreshPlayState(songItem);
    }

    @Override
    public final void onProgressChanged(int position) {
        updateProgress(position);
    }

    @Override
    public final void onSongLoaded(SongItem songItem) {
        // Loaded and selected songs only update the mini player; the rows are left as they are.
        bindSong(songItem);
    }

    @Override
    public final void onSongSelected(SongItem item) {
        bindSong(item);
    }
}
