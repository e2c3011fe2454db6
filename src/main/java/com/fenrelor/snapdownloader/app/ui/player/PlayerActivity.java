/*
 * Plays video files from a list. start copies the list and the chosen file into static fields and
 * launches the activity; onCreate then builds an adapter over that list, moves the chosen file to
 * the top and starts playback. Playback always takes adapter row 0. selectItem moves the chosen
 * row to the top and rotates the following row to the end. When a file finishes, the completion
 * listener picks the next row by the play mode, which is stored in PreferenceManager and chosen
 * from five options-menu items. Scrolling the page switches the player between float and normal
 * display as its container leaves and re-enters view.
 */
package com.fenrelor.snapdownloader.app.ui.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.BannerAd;
import com.fenrelor.snapdownloader.app.core.base.BaseAdActivity;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tcking.github.com.giraffeplayer2.DefaultMediaController;
import tcking.github.com.giraffeplayer2.DefaultPlayerListener;
import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.MediaController;
import tcking.github.com.giraffeplayer2.PlayerManager;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class PlayerActivity extends BaseAdActivity {
    /**
     * Static so that start can hand the list over before the activity exists; each call to start
     * replaces it.
     */
    private static List<ModelFile>  playlist      = new ArrayList<>();
    /**
     * Static for the same reason as the playlist; selectItem also updates it.
     */
    static           ModelFile      startFile;
    /**
     * Set in onCreate and on a row tap. The play-all branch of onCompletion compares row 1's path
     * with it.
     */
    ModelFile                  currentFile;
    PlayerListAdapter              adapter;
    VideoView                      videoView;
    LinearLayout                   videoContainer;
    private RecyclerView           recyclerView;
    private LinearLayoutManager    layoutManager;
    private NestedScrollView       scrollView;
    private int[]                  location      = new int[2];
    /**
     * Index of the chosen menu item: 0 play one, 1 play all, 2 repeat one, 3 repeat all, 4
     * shuffle, as mapped in onOptionsItemSelected. Mode 0 has no case in onCompletion, so playback
     * stops after the current file.
     */
    private int                    playMode      = 0;
    private int                    savedIndex    = 0;
    /**
     * null until onCreateOptionsMenu first runs; until then applyPlayMode only stores the mode.
     */
    private Menu                   optionsMenu;
    /**
     * Toggled by the scroll listener, so a display switch happens only on the second qualifying
     * scroll event.
     */
    boolean                        scrolledPastVideo;

    /**
     * Stores the mode in the field and in PreferenceManager, then marks only the chosen item as
     * checked and disabled so it cannot be picked again. This assumes the menu's first five items
     * are the modes, in order 0 to 4.
     */
    private void applyPlayMode(int mode) {
        playMode = mode;
        PreferenceManager.getInstance().setPlayMode(mode);

        if (optionsMenu != null) {
            for (int i = 0; i < 5; i++) {
                if (i == mode) {
                    optionsMenu.getItem(i).setCheckable(true);
                    optionsMenu.getItem(i).setChecked(true);
                    optionsMenu.getItem(i).setEnabled(false);
                } else {
                    optionsMenu.getItem(i).setCheckable(false);
                    optionsMenu.getItem(i).setChecked(false);
                    optionsMenu.getItem(i).setEnabled(true);
                }
            }
        }
        // The menu is rebuilt through onCreateOptionsMenu, which reads back the mode just stored.
        invalidateOptionsMenu();
    }

    /**
     * files is copied, so later changes to the caller's list do not reach the playlist.
     */
    public static void start(Context context, List<ModelFile> files, ModelFile file) {
        // The intent carries no extras; the list and file travel through the static fields.
        final Intent intent = new Intent(context, PlayerActivity.class);

        playlist = new ArrayList<>(files);
        startFile = file;
        context.startActivity(intent);
    }

    // Marks the item at the given position as the start file and moves the second item to the end of the list
    private void selectItem(int position, boolean autoPlay) {
        // startFile is updated too, so onCreate moves this file to the top if the screen is built
        // again.
        startFile = adapter.getData(position);
        adapter.moveToTop(adapter.currentFile = startFile);
        // With zero or one row nothing is moved. Rows [A, B, C] left by moveToTop become [A, C, B].
        // If two rows share B's path, the first match is removed, which may not be row 1.
        if (adapter.getItemCount() > 1) {
            ModelFile next = adapter.getData(1);
            for (ModelFile file : adapter.getDataList()) {
                if (TextUtils.equals(file.getPath(), next.getPath())) {
                    adapter.removeData(file);
                    break;
                }
            }
            adapter.addData(next);
        }
        if (autoPlay) {
            // The selected file is now row 0, which is the row startPlayback plays.
            startPlayback();
        }
    }

    @Override
    public BannerAd getAdBanner() {
        return AdManager.getBannerAd("main");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation that mirrors the enter animation set in onCreate.
        overridePendingTransition(R.anim.anim_null, R.anim.left_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.anim_null);
        setContentView(R.layout.activity_player);
        setupActionBar("Video Player", true);

        // Any audio playing through the AudioPlayer singleton stops before the video starts.
        dm.audiostreamer.AudioPlayer.getInstance(mContext).stop();

        // The generator is set on the PlayerManager singleton, so players created after this use
        // DefaultMediaController until another generator is set.
        PlayerManager.getInstance().setMediaControllerGenerator(new PlayerManager.MediaControllerGenerator() {
            @Override
            public MediaController create(final Context context, VideoInfo videoInfo) {
                return new DefaultMediaController(context);

            }
        });

        scrollView = findViewById(R.id.nestedScrollView);
        videoContainer = findViewById(R.id.videoViewContainer);
        videoView = findViewById(R.id.videoView);
        if (videoView.getCoverView() != null) {
            videoView.getCoverView().setImageResource(R.drawable.ic_player_cover);
        }

        // Full screen is not forced into portrait.
        videoView.getVideoInfo().setPortraitWhenFullScreen(false);

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter works on the copy made in start.
        adapter = new PlayerListAdapter(mContext, playlist);
        // After the process was killed and this screen recreated, no file was handed over.
        if (startFile != null) {
            adapter.moveToTop(adapter.currentFile = startFile);
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new BaseRecyclerAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // currentFile changes only on a tap, not on automatic advances, so play-all
                // measures one pass from the tapped file.
                currentFile = adapter.getData(position);
                selectItem(position, true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {

            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (videoView == null) {
                    return;
                }

                Rect rect = new Rect();
                v.getHitRect(rect);
                // getLocalVisibleRect returns false when no part of the container is on screen.
                if (!videoContainer.getLocalVisibleRect(rect)) {
                    // Container off screen: the first such event after it was visible only clears
                    // the flag. Later events switch the player to the float display, unless it is
                    // already floating or in a full window.
                    if (scrollY > oldScrollY) {
                        if (scrolledPastVideo) {
                            scrolledPastVideo = false;
                            return;
                        }
                        if (videoView.getPlayer().getDisplayModel() != GiraffePlayer.DISPLAY_FLOAT
                                && videoView.getPlayer().getDisplayModel() != GiraffePlayer.DISPLAY_FULL_WINDOW) {
                            videoView.getPlayer().setDisplayModel(GiraffePlayer.DISPLAY_FLOAT);
                        }
                    }
                } else {
                    // currently visible
                    if (scrollY < oldScrollY) {
                        // Trace with the flag false: scrolling down until the container is hidden
                        // floats the player. The first upward event with the container visible
                        // only sets the flag, and the second returns the player to normal. The
                        // next hidden downward event clears the flag, and the one after floats the
                        // player again.
                        if (!scrolledPastVideo) {
                            scrolledPastVideo = true;
                            return;
                        }
                        if (videoView.getPlayer().getDisplayModel() != GiraffePlayer.DISPLAY_NORMAL) {
                            videoView.getPlayer().setDisplayModel(GiraffePlayer.DISPLAY_NORMAL);
                        }
                    }
                }
            }
        });

        // When startFile is null, nothing plays until a row is tapped.
        currentFile = startFile;
        if (startFile != null) {
            startPlayback();
        }
    }

    void startPlayback() {
        // post delays the work to a later turn of the main thread, so it runs after onCreate has
        // returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    // Always row 0: onCreate and selectItem put the chosen file there.
                    ModelFile modelFile = adapter.getData(0);
                    videoView.setVideoPath(modelFile.getPath()).setFingerprint(0);
                    videoView.getPlayer().start();
                    // Each call replaces the listener, so only one completion handler is active at
                    // a time.
                    videoView.setPlayerListener(new DefaultPlayerListener() {
                        @Override
                        public void onCompletion(GiraffePlayer player) {
                            super.onCompletion(player);
                            // Repeat-one replays row 0, the file that just finished.
                            switch (playMode) {
                                case 2:
                                    selectItem(0, true);
                                    break;
                                case 1:
                                    if (adapter.getItemCount() > 1) {
                                        // Play-all advances to row 1 while its path differs from
                                        // currentFile. When row 1 is that file again, it is moved
                                        // to the top without playing, so the pass ends.
                                        if (!adapter.getData(1).getPath().equals(currentFile.getPath())) {
                                            selectItem(1, true);
                                            return;
                                        }
                                        selectItem(1, false);
                                    }
                                    break;
                                case 3:
                                    // Repeat-all replays a single-row list and otherwise always
                                    // advances to row 1. An empty list does nothing.
                                    if (adapter.getItemCount() == 1) {
                                        selectItem(0, true);
                                        return;
                                    }
                                    if (adapter.getItemCount() > 1) {
                                        selectItem(1, true);
                                    }
                                    break;
                                case 4:
                                    Random rand = new Random();
                                    // nextInt(n) returns a value from 0 to n-1, so it may pick row
                                    // 0 and replay the same file. With n = 0 it throws
                                    // IllegalArgumentException.
                                    int index = rand.nextInt(adapter.getItemCount());
                                    selectItem(index, true);
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        optionsMenu = menu;

        // The stored mode is used directly as a menu index, so it must lie between 0 and 4.
        playMode = PreferenceManager.getInstance().getPlayMode();
        menu.getItem(playMode).setCheckable(true);
        menu.getItem(playMode).setChecked(true);
        menu.getItem(playMode).setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Although default comes first, it runs only for ids not matched by the cases below.
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // Up finishes the activity with the same exit animation as back.
                finish();
                overridePendingTransition(R.anim.anim_null, R.anim.left_out);
                return true;
            case R.id.menu_play_1:
                applyPlayMode(0);
                return true;
            case R.id.menu_play_all:
                applyPlayMode(1);
                return true;
            case R.id.menu_repeat_1:
                applyPlayMode(2);
                return true;
            case R.id.menu_repeat_all:
                applyPlayMode(3);
                return true;
            case R.id.menu_shuffle:
                applyPlayMode(4);
                return true;
        }
    }
}
