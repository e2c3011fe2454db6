// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), which no registry serves: only
// what the app calls. Holds the generator the video views ask for their media controller.
package tcking.github.com.giraffeplayer2;

import android.content.Context;

public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();
    /**
     * Null until a generator is set, so video views then get no controls at all, whereas
     * GiraffePlayer2 starts with a generator that makes its DefaultMediaController.
     */
    private MediaControllerGenerator mediaControllerGenerator;

    public interface MediaControllerGenerator {
        MediaController create(Context context, VideoInfo videoInfo);
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    public PlayerManager setMediaControllerGenerator(MediaControllerGenerator generator) {
        this.mediaControllerGenerator = generator;
        return this;
    }

    MediaController createMediaController(Context context, VideoInfo videoInfo) {
        return mediaControllerGenerator == null ? null : mediaControllerGenerator.create(context, videoInfo);
    }
}
