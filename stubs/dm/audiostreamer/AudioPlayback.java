// Stand-in for DMAudioStreamer (dm.audiostreamer): one song played through Android's MediaPlayer.
// It keeps the state, the position to start from while nothing is loaded, and pauses when the
// audio becomes noisy (headphones unplugged).
package dm.audiostreamer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one path at a time through a MediaPlayer made on first use and reset for later songs:
 * play() enters BUFFERING and prepares asynchronously, onPrepared seeks to any saved
 * currentPosition and starts through resume(), and every state change reaches the callback. The
 * noisy-audio receiver is registered on resume and dropped on pause, stop, completion or error.
 */
public class AudioPlayback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    public interface Callback {
        void onPlaybackStatusChanged(int state);

        void onPrepared();

        void onCompletion();
    }

    public int state = AudioPlayer.STATE_NONE;
    public Callback callback;
    /** Where the next prepared song starts, in ms. */
    public int currentPosition;
    public MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean noisyReceiverRegistered;
    private final Context context;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }
        }
    };

    AudioPlayback(Context context) {
        this.context = context;
    }

    void play(String path) {
        currentPosition = 0;
        prepared = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
        setState(AudioPlayer.STATE_BUFFERING);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("AudioStreamer", "cannot play " + path, e);
            setState(AudioPlayer.STATE_STOPPED);
        }
    }

    void resume() {
        if (prepared) {
            registerAudioNoisyReceiver();
            mediaPlayer.start();
            setState(AudioPlayer.STATE_PLAYING);
        }
    }

    void pause() {
        if (state == AudioPlayer.STATE_PLAYING) {
            mediaPlayer.pause();
            currentPosition = mediaPlayer.getCurrentPosition();
            unregisterAudioNoisyReceiver();
            setState(AudioPlayer.STATE_PAUSED);
        }
    }

    void stop() {
        unregisterAudioNoisyReceiver();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        currentPosition = 0;
        setState(AudioPlayer.STATE_STOPPED);
    }

    int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : currentPosition;
    }

    public void registerAudioNoisyReceiver() {
        if (!noisyReceiverRegistered) {
            context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            noisyReceiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        if (noisyReceiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiverRegistered = false;
        }
    }

    private void setState(int newState) {
        state = newState;
        if (callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (currentPosition > 0) {
            mp.seekTo(currentPosition);
        }
        if (callback != null) {
            callback.onPrepared();
        }
        resume();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        currentPosition = mp.getCurrentPosition();
        if (state == AudioPlayer.STATE_BUFFERING) {
            setState(AudioPlayer.STATE_PLAYING);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        unregisterAudioNoisyReceiver();
        currentPosition = 0;
        setState(AudioPlayer.STATE_STOPPED);
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("AudioStreamer", "MediaPlayer error " + what + "/" + extra);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        stop();
        return true;
    }
}
