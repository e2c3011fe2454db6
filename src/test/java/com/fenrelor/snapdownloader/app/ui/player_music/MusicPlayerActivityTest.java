/*
 * Robolectric tests for the music list screen, its mini player and the full player, all driving
 * one shared AudioPlayer. setUp makes three empty mp3 files in the cache dir and registers each
 * with ShadowMediaPlayer as a 5000 ms song. It opens MusicPlayerActivity through its static start
 * with song 0 chosen, then takes the player. The player's static instance is cleared by reflection
 * before and after each test, so no queue or context carries over. The main looper is paused, so
 * each step calls idle to advance fake time and run the work the screen has posted.
 */
package com.fenrelor.snapdownloader.app.ui.player_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.player_music.widgets.LineProgress;
import com.fenrelor.snapdownloader.app.ui.player_music.widgets.Slider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dm.audiostreamer.AudioPlayer;
import dm.audiostreamer.SongItem;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    /**
     * Handed to start as the queue; index i is song i, and the tests expect the player's mediaList
     * in this same order.
     */
    private final List<ModelFile> files = new ArrayList<>();
    private Application app;
    private MusicPlayerActivity activity;
    /**
     * Read after the screen is set up, so the tests inspect the player the screen has already
     * loaded and started.
     */
    private AudioPlayer player;

    @Before
    public void setUp() throws Exception {
        // Runs before setup as well as after each test: an instance left by an earlier test in the
        // same JVM would otherwise be returned with its old queue.
        resetPlayer();
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3; i++) {
            File file = new File(app.getCacheDir(), "song" + i + ".mp3");
            // The file must exist on disk because the delete test checks that it is gone
            // afterwards.
            new FileOutputStream(file).close();
            // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, so playback
            // starts on the first idle and the time and progress checks line up with fake time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            // The 5 in the ninth argument is the stored duration; songWithoutStoredDurationPlays
            // passes 0 there instead.
            files.add(new ModelFile(i + 1, "Song " + i, file.getPath(), "audio/mpeg", "Album", 1, "", "Artist " + i, 5, 0, 0));
        }
        // A plain host activity only catches the intent that start builds, so the real screen is
        // created from exactly that intent and its extras.
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MusicPlayerActivity.start(home, files, files.get(0));
        activity = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Runs what setup posted, such as starting the first song, before the player is read.
        idle(0);
        player = AudioPlayer.getInstance(app);
    }

    @After
    public void resetPlayer() throws Exception {
        Field instance = AudioPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With a null target, Field.set writes the static field.
        instance.set(null, null);
    }

    private static void idle(long ms) {
        // Moves the paused looper's clock forward by ms and runs every task due by then; with 0 it
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets the handlers the click posted finish before the caller asserts.
        idle(0);
    }

    // J24
    @Test
    public void queuesListPlaysChosenSongAndMiniPlayerFollows() {
        // Collects the queue's paths in play order so the whole order can be compared in one
        // assert.
        List<String> queue = new ArrayList<>();
        for (SongItem song : player.mediaList) {
            queue.add(song.path);
        }
        assertEquals(List.of(files.get(0).getPath(), files.get(1).getPath(), files.get(2).getPath()), queue);
        assertEquals(files.get(0).getPath(), player.currentMedia.path);
        assertTrue(AudioPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTinyMusicPlayer).getVisibility());
        assertEquals("Song 0", text(activity, R.id.textSongName));

        // Half of the 5000 ms song in fake time; the expected 40 depends on this step and on that
        // duration, so changing either changes it.
        idle(2500);
        assertEquals(40, ((LineProgress) activity.findViewById(R.id.lineProgress)).getProgress());

        // The play button toggles; its content description names the action it now offers, "Play"
        // while paused.
        click(activity, R.id.buttonPlay);
        assertFalse(AudioPlayer.isPlaying());
        assertEquals("Play", activity.findViewById(R.id.buttonPlay).getContentDescription());
        click(activity, R.id.buttonPlay);
        assertTrue(AudioPlayer.isPlaying());
        assertEquals("Pause", activity.findViewById(R.id.buttonPlay).getContentDescription());

        // Next and previous move through the queue built from files and keep playback running.
        click(activity, R.id.buttonNext);
        assertEquals(files.get(1).getPath(), player.currentMedia.path);
        assertEquals("Song 1", text(activity, R.id.textSongName));
        assertTrue(AudioPlayer.isPlaying());
        click(activity, R.id.buttonPrev);
        assertEquals("Song 0", text(activity, R.id.textSongName));
        assertTrue(AudioPlayer.isPlaying());

        // Toolbar items are triggered through the menu, and idle lets the saved preference and the
        // checked state settle.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.menu_shuffle, 0));
        idle(0);
        // The app's PreferenceManager only supplies the key; the value is read from Android's
        // default preferences as a string.
        assertEquals("4", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString(PreferenceManager.MUSIC_PLAY_MODE, null));
        assertTrue(menu.findItem(R.id.menu_shuffle).isChecked());
    }

    @Test
    public void tappingThePlayingSongAgainKeepsItPlaying() {
        // Pauses the song first, so the first pass checks that choosing the current song resumes
        // it and the second that choosing it while playing does not toggle it off.
        click(activity, R.id.buttonPlay);
        for (int i = 0; i < 2; i++) {
            MusicPlayerActivity.start(activity, files, files.get(0));
            Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            idle(0);
            assertTrue(AudioPlayer.isPlaying());
        }
    }

    @Test
    public void rowMenuDeleteTakesSongOutOfListAndQueue() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Opens the overflow menu of the second row, song 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageMenu).performClick();
        idle(0);
        // Depending on the popup's layout, the list is either nested under android.R.id.list or is
        // the content view itself.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        if (menu == null) {
            menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        }
        // Position 3 is the entry this test expects to start the delete, which asks for
        // confirmation in a MaterialDialog.
        menu.performItemClick(null, 3, 0);
        idle(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);

        // The delete must reach the file on disk, the adapter and the player's queue; each drops
        // from 3 to 2.
        assertFalse(new File(files.get(1).getPath()).exists());
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(2, player.mediaList.size());
        for (SongItem song : player.mediaList) {
            assertFalse(song.path.equals(files.get(1).getPath()));
        }
    }

    // J25
    @Test
    public void fullPlayerShowsSongSeeksOnDragAndFollowsButtons() {
        // Tapping the mini player starts the full player; that intent is captured and used to
        // build it.
        click(activity, R.id.layoutTinyMusicPlayer);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MusicFullPlayerActivity full = Robolectric.buildActivity(MusicFullPlayerActivity.class, intent).setup().get();
        // After 2000 ms of the 5000 ms song the clock reads 00:02 and the total 00:05.
        idle(2000);
        assertEquals("Song 0", text(full, R.id.textMusicTitle));
        // The view named textMusicAlbum shows the artist.
        assertEquals("Artist 0", text(full, R.id.textMusicAlbum));
        assertEquals("00:05", text(full, R.id.textTotalTime));
        assertEquals("00:02", text(full, R.id.textCurrentTime));

        // Pausing first keeps the seek position at 2500 ms, where it would otherwise move on with
        // fake time.
        click(full, R.id.buttonPlay);
        assertFalse(AudioPlayer.isPlaying());
        assertEquals("Play", full.findViewById(R.id.buttonPlay).getContentDescription());

        Slider slider = full.findViewById(R.id.progressControl);
        long now = SystemClock.uptimeMillis();
        float x = slider.getWidth() / 2f;
        // A down and an up at half the slider's width seek to half of 5000 ms, which is 2500.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idle(0);
        assertEquals(2500, player.getCurrentPosition());

        click(full, R.id.buttonPlay);
        assertTrue(AudioPlayer.isPlaying());
        click(full, R.id.buttonNext);
        assertEquals("Song 1", text(full, R.id.textMusicTitle));
        click(full, R.id.buttonPrev);
        assertEquals("Song 0", text(full, R.id.textMusicTitle));
    }

    // J24: a file the media store gives no duration (0) plays; the bar stays at 0 instead of dividing by it
    @Test
    public void songWithoutStoredDurationPlays() {
        // Reuses song 2's path, which the fake player still knows as 5000 ms; only the stored
        // duration is 0.
        ModelFile silent = new ModelFile(9, "Silent", files.get(2).getPath(), "audio/mpeg", "Album", 1, "", "Artist", 0, 0, 0);
        MusicPlayerActivity.start(activity, List.of(silent), silent);
        MusicPlayerActivity second = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(2500);
        assertTrue(AudioPlayer.isPlaying());
        assertEquals(0, ((LineProgress) second.findViewById(R.id.lineProgress)).getProgress());
    }

    // J24: the screen recreated after the process was killed has no file handed over and an idle
    // player; it comes up without the mini player and takes the player's "none" state
    @Test
    public void recreatedAfterProcessDeathWithIdlePlayer() throws Exception {
        // Clearing the static current file and the player leaves nothing to carry over into the
        // new screen, built without an intent.
        MusicPlayerActivity.currentFile = null;
        resetPlayer();
        MusicPlayerActivity recreated = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        idle(0);
        assertEquals(View.GONE, recreated.findViewById(R.id.layoutTinyMusicPlayer).getVisibility());
        // Calls the state callback directly, since an idle player reports nothing by itself.
        recreated.onPlayStateChanged(AudioPlayer.STATE_NONE);
        assertEquals(View.GONE, recreated.findViewById(R.id.layoutTinyMusicPlayer).getVisibility());
    }

    // J24: a row's file handed in as another instance replaces the row's data, the first row too
    @Test
    public void updatedFileRedrawsItsRow() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i : new int[]{0, 1}) {
            // A new instance with the same path but a new title stands in for the changed file.
            activity.adapter.updateItem(new ModelFile(i + 1, "Renamed " + i, files.get(i).getPath(), "audio/mpeg", "Album", 1, "", "Artist " + i, 5, 0, 0));
            // Gives the adapter time to rebind the row before its title is read.
            idle(100);
            assertEquals("Renamed " + i, ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textTitle)).getText().toString());
        }
    }
}
