// Stand-in for DMAudioStreamer (dm.audiostreamer), which no registry serves: one song of the
// AudioPlayer's queue. duration is in seconds, as a string; playState is one of AudioPlayer's states.
package dm.audiostreamer;

public class SongItem {
    public String id;
    public String path;
    public String title;
    public String artist;
    public String album;
    public String duration;
    public String albumArt;
    public int playState;
}
