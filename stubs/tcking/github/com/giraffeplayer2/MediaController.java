// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2): the controls a VideoView binds to
// its player.
package tcking.github.com.giraffeplayer2;

public interface MediaController {
    void bind(VideoView videoView);
}
