// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2): the default controls, handed on to
// Android's MediaController (play/pause and seek bar over the video, shown on a tap).
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.view.View;

public class DefaultMediaController extends android.widget.MediaController implements MediaController {

    public DefaultMediaController(Context context) {
        super(context);
    }

    @Override
    public void bind(VideoView videoView) {
        setMediaPlayer(videoView.getPlayer());
        setAnchorView(videoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }
}
