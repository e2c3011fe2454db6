/*
 * Robolectric tests of the video player screen: which file plays first, how each saved play mode
 * picks the next file, tapping a row, floating the video when it is scrolled out of view, and
 * coming back with no list after process death. setUp writes eight empty .mp4 files, gives each a
 * 1000 ms duration in ShadowMediaPlayer, and starts the player on the second file through
 * PlayerActivity.start from a plain activity. Each MediaPlayer the app creates is collected, and
 * the newest one tells which file plays now.
 */
package com.fenrelor.snapdownloader.app.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Every MediaPlayer created during the test, oldest first, recorded by ShadowMediaPlayer's
     * create listener.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ModelFile> files = new ArrayList<>();
    private PlayerActivity activity;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"a", "b", "c", "d", "e", "f", "g", "h"}) {
            File file = new File(app.getCacheDir(), name + ".mp4");
            new FileOutputStream(file).close();
            // MediaInfo(1000, 0) gives each file a 1000 ms duration, which playToEnd relies on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            // Ids run from 1 to 8 in list order.
            files.add(new ModelFile(files.size() + 1, file.getName(), file.getPath(), "video/mp4", "", -1, "", "", 1, 0, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity.start(home, files, files.get(1));
        // The activity is built from the intent that start() sent, so it gets the list and the
        // chosen file the way a real launch would.
        activity = Robolectric.buildActivity(PlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The path the video view plays now, or null when nothing plays. */
    private String playing() {
        // Only the newest player is checked, because each file played gets a new player.
        MediaPlayer last = players.get(players.size() - 1);
        if (!last.isPlaying()) {
            return null;
        }
        for (ModelFile file : files) {
            // The file is matched by comparing its DataSource with the one the player was given.
            if (DataSource.toDataSource(file.getPath()).equals(shadowOf(last).getDataSource())) {
                return file.getPath();
            }
        }
        throw new AssertionError("plays an unknown source");
    }

    private String row(int position) {
        // Reads the row's file from the adapter, so no row view has to be bound.
        return activity.adapter.getData(position).getPath();
    }

    private void playToEnd() {
        // 1050 ms of looper time is just past the 1000 ms duration, enough for one completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
    }

    // J23
    @Test
    public void playsChosenFileAndEachSavedModeDecidesTheNextFile() {
        assertEquals(files.get(1).getPath(), playing());
        // The chosen file plays and is moved to the top of the list.
        assertEquals(files.get(1).getPath(), row(0));

        int[] menuIds = {R.id.menu_repeat_1, R.id.menu_play_all, R.id.menu_repeat_all, R.id.menu_shuffle, R.id.menu_play_1};
        // Mode codes for the menu items at the same index: repeat one is 2, play all 1, repeat all
        // 3, shuffle 4 and play one 0.
        int[] modes = {2, 1, 3, 4, 0};
        for (int i = 0; i < modes.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(menuIds[i]));
            assertEquals(modes[i], PreferenceManager.getInstance().getPlayMode());
            // Rows are read before playback ends, because the list can reorder when the next file
            // starts.
            String same = row(0);
            String next = row(1);
            playToEnd();
            switch (modes[i]) {
                case 2:
                    assertEquals(same, playing());
                    break;
                case 1:
                case 3:
                    assertEquals(next, playing());
                    break;
                case 4:
                    // After shuffle, the test only checks that the file now playing is the one at
                    // the top of the list.
                    assertEquals(row(0), playing());
                    break;
                case 0:
                    // Play one stops at the end, so the newest player is no longer playing.
                    assertEquals(null, playing());
                    break;
            }
        }
    }

    @Test
    public void playAllStopsAfterOnePass() {
        shadowOf(activity).clickMenuItem(R.id.menu_play_all);
        // Eight files: the first seven completions still leave a file playing, and the eighth
        // leaves nothing, so play all makes exactly one pass.
        for (int i = 1; i < files.size(); i++) {
            playToEnd();
            assertTrue(playing() != null);
        }
        playToEnd();
        assertEquals(null, playing());
    }

    @Test
    public void videoFloatsWhenScrolledOffAndComesBackInPlace() {
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        scroll.scrollTo(0, 10000);
        // Scrolling far down puts the video in display mode 2; back at the top it is in mode 0.
        assertEquals(2, activity.videoView.getPlayer().getDisplayModel());
        scroll.scrollTo(0, 50);
        scroll.scrollTo(0, 0);
        assertEquals(0, activity.videoView.getPlayer().getDisplayModel());
    }

    @Test
    public void tappedRowPlays() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        String tapped = row(2);
        // The view holder exists without forcing a layout because setup() has already laid out the
        // list.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tapped, playing());
        // The tapped file plays and moves to the top of the list.
        assertEquals(tapped, row(0));
    }

    // J23: the screen recreated after the process was killed has no list or file handed over; it
    // comes up with an empty list and plays nothing
    @Test
    public void recreatedAfterProcessDeathShowsEmptyList() throws Exception {
        Field playlist = PlayerActivity.class.getDeclaredField("playlist");
        playlist.setAccessible(true);
        // Clears the static playlist and startFile by reflection, so the new activity finds
        // nothing left from the launch in setUp.
        playlist.set(null, new ArrayList<ModelFile>());
        PlayerActivity.startFile = null;
        int created = players.size();
        PlayerActivity recreated = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recreated.adapter.getItemCount());
        // No new MediaPlayer is created, so the recreated screen tries to play nothing.
        assertEquals(created, players.size());
    }
}
