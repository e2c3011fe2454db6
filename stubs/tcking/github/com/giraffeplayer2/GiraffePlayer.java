// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2): plays its VideoView's path
// through Android's MediaPlayer, keeps the display model (0 normal, 1 full window, 2 float) and
// tells the view's listener when it prepares and when playback ends.
package tcking.github.com.giraffeplayer2;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

public class GiraffePlayer implements android.widget.MediaController.MediaPlayerControl, SurfaceHolder.Callback {
    public static final int DISPLAY_NORMAL = 0;
    public static final int DISPLAY_FULL_WINDOW = 1;
    public static final int DISPLAY_FLOAT = 2;

    private final VideoView videoView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private String playingPath;
    private boolean prepared;
    private int displayModel = DISPLAY_NORMAL;

    GiraffePlayer(VideoView videoView, SurfaceHolder holder) {
        this.videoView = videoView;
        holder.addCallback(this);
    }

    public int getDisplayModel() {
        return displayModel;
    }

    /**
     * Only the number is stored here, whereas GiraffePlayer2 also moves the video into full screen
     * or a floating window when the model changes.
     */
    public GiraffePlayer setDisplayModel(int displayModel) {
        this.displayModel = displayModel;
        return this;
    }

    /** Resumes the path that is loaded, or starts the view's current path from the beginning. */
    @Override
    public void start() {
        String path = videoView.getVideoInfo().path;
        if (mediaPlayer != null && TextUtils.equals(path, playingPath)) {
            if (prepared) {
                mediaPlayer.start();
            }
            return;
        }
        release();
        playingPath = path;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                videoView.getCoverView().setVisibility(View.GONE);
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoView.playerListener != null) {
                    videoView.playerListener.onCompletion(GiraffePlayer.this);
                }
            }
        });
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        if (videoView.playerListener != null) {
            videoView.playerListener.onPreparing(this);
        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A failure to load is only logged and no listener hears of it, whereas GiraffePlayer2
            // reports player errors through the listener's onError.
            Log.e("GiraffePlayer", "cannot play " + path, e);
        }
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playingPath = null;
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // This is a fixed 100 once prepared, not the buffered share that GiraffePlayer2 tracks
        // from its player's buffering updates.
        return prepared ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
