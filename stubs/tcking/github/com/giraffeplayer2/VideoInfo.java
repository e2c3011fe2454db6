// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2): what a VideoView plays and how.
package tcking.github.com.giraffeplayer2;

public class VideoInfo {
    String path;
    Object fingerprint;
    boolean portraitWhenFullScreen = true;

    public VideoInfo setPortraitWhenFullScreen(boolean portraitWhenFullScreen) {
        this.portraitWhenFullScreen = portraitWhenFullScreen;
        return this;
    }
}
