/*
 * Swaps an image button between a play and a pause icon and keeps its accessibility text in step;
 * the owner must call setPaused or setPlaying after each playback change, since a tap alone never
 * changes the icon.
 */
package com.fenrelor.snapdownloader.app.ui.player_music.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrelor.snapdownloader.R;

/**
 * The play/pause button of the music players: shows play while paused and pause while playing.
 * The owner sets the state; a click only reaches its OnClickListener.
 */
public class PlayPauseView extends ImageView {

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayPauseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // A newly inflated button starts in the paused look, offering play until its owner says
        // otherwise.
        setPaused();
    }

    public void setPaused() {
        setImageResource(R.drawable.ic_play);
        // The description names the action a tap would perform, so screen readers announce play
        // while paused.
        setContentDescription(getContext().getString(R.string.player_play));
    }

    public void setPlaying() {
        setImageResource(R.drawable.ic_pause);
        setContentDescription(getContext().getString(R.string.player_pause));
    }
}
