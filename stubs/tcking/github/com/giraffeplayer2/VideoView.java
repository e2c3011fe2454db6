// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2): a view inflatable from XML that
// shows a cover until its GiraffePlayer plays the path through Android's MediaPlayer on a surface.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stacks a center-cropped cover image over a surface view and stores the path and fingerprint in
 * its VideoInfo. The first getPlayer call creates the player and binds any controller from
 * PlayerManager. Detaching from the window releases the player.
 */
public class VideoView extends FrameLayout {
    private final VideoInfo videoInfo = new VideoInfo();
    private final SurfaceView surfaceView;
    private final ImageView coverView;
    private GiraffePlayer player;
    DefaultPlayerListener playerListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public VideoView setVideoPath(String path) {
        videoInfo.path = path;
        return this;
    }

    public VideoView setFingerprint(Object fingerprint) {
        videoInfo.fingerprint = fingerprint;
        return this;
    }

    public VideoView setPlayerListener(DefaultPlayerListener playerListener) {
        this.playerListener = playerListener;
        return this;
    }

    public GiraffePlayer getPlayer() {
        if (player == null) {
            player = new GiraffePlayer(this, surfaceView.getHolder());
            MediaController controller = PlayerManager.getInstance().createMediaController(getContext(), videoInfo);
            if (controller != null) {
                controller.bind(this);
            }
        }
        return player;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
        }
    }
}
