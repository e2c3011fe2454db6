// Stand-in for DMAudioStreamer (dm.audiostreamer), which no registry serves: the app-wide audio
// player, handing playback on to Android's MediaPlayer (through AudioPlayback). It keeps the queue
// (mediaList), the current song and the play state; songs are matched by id or path, not identity.
// Listeners hear state and song changes and, while playing, the position about once a second.
// It shows no notification: notificationEnabled and pendingIntent are only kept.
package dm.audiostreamer;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayer implements AudioPlayback.Callback {
    public static final int STATE_NONE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_BUFFERING = 6;

    private static AudioPlayer instance;

    public final AudioPlayback playback;
    public List<SongItem> mediaList = new ArrayList<>();
    public SongItem currentMedia;
    public int playState = STATE_NONE;
    /** When set, the next song of mediaList follows at the end of a song. */
    public boolean playlistEnabled;
    public boolean notificationEnabled;
    public PendingIntent pendingIntent;

    private final List<AudioPlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (playState == STATE_PLAYING) {
                int position = getCurrentPosition();
                for (AudioPlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onProgressChanged(position);
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    private AudioPlayer(Context context) {
        playback = new AudioPlayback(context);
        playback.callback = this;
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isPlaying() {
        return instance != null && instance.playState == STATE_PLAYING;
    }

    /** In ms. */
    public int getCurrentPosition() {
        return playback.getCurrentPosition();
    }

    /** Plays the song; the current song again keeps playing, or resumes when paused. */
    public void play(SongItem song) {
        if (isSameSong(currentMedia, song) && playState != STATE_NONE && playState != STATE_STOPPED) {
            if (playState != STATE_PLAYING) {
                playback.resume();
            }
            return;
        }
        currentMedia = song;
        for (AudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onSongSelected(song);
        }
        playback.play(song.path);
    }

    public void pause() {
        playback.pause();
    }

    public void stop() {
        if (playState != STATE_NONE && playState != STATE_STOPPED) {
            playback.stop();
        }
    }

    public void playNext() {
        skip(1);
    }

    public void playPrevious() {
        skip(-1);
    }

    /** Starts the progress reports again, as after a seek. */
    public void scheduleSeekBarUpdate() {
        handler.post(progressUpdate);
    }

    public void addListener(AudioPlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AudioPlayerListener listener) {
        listeners.remove(listener);
    }

    private boolean skip(int step) {
        int index = indexOf(currentMedia);
        if (index < 0 || index + step < 0 || index + step >= mediaList.size()) {
            return false;
        }
        currentMedia = mediaList.get(index + step);
        for (AudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onSongChanged(currentMedia);
        }
        playback.play(currentMedia.path);
        return true;
    }

    private int indexOf(SongItem song) {
        for (int i = 0; i < mediaList.size(); i++) {
            if (isSameSong(mediaList.get(i), song)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSameSong(SongItem a, SongItem b) {
        return a != null && b != null && ((a.id != null && a.id.equals(b.id)) || (a.path != null && TextUtils.equals(a.path, b.path)));
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        playState = state;
        if (currentMedia != null) {
            currentMedia.playState = state;
        }
        for (AudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(state);
        }
        if (state == STATE_PLAYING) {
            scheduleSeekBarUpdate();
        }
    }

    @Override
    public void onPrepared() {
        for (AudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onSongLoaded(currentMedia);
        }
    }

    @Override
    public void onCompletion() {
        for (AudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onProgressReset();
        }
        if (playlistEnabled) {
            skip(1);
        }
    }
}
