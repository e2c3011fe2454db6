// Stand-in for DMAudioStreamer (dm.audiostreamer): what AudioPlayer tells the screens that listen.
package dm.audiostreamer;

public interface AudioPlayerListener {
    /** One of AudioPlayer's STATE_ values. */
    void onPlayStateChanged(int playState);

    /** The song played to its end. */
    void onProgressReset();

    /** The position in ms, about once a second while playing. */
    void onProgressChanged(int position);

    /** Next or previous (by a call or at the end of a song) made this the current song. */
    void onSongChanged(SongItem songItem);

    /** The current song is loaded and starts playing. */
    void onSongLoaded(SongItem songItem);

    /** play() was given this song, other than the current one. */
    void onSongSelected(SongItem songItem);
}
