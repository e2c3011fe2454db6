/*
 * Fixes a horizontal progress bar to a 0–100 scale, so callers pass plain percentages through
 * setLineProgress.
 */
package com.fenrelor.snapdownloader.app.ui.player_music.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin horizontal line showing how much of the song has played, 0 to 100.
 */
public class LineProgress extends ProgressBar {

    public LineProgress(Context context) {
        // Chaining here means both constructors get the horizontal style and the max of 100.
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        // Without the horizontal style as the default, a plain ProgressBar would draw as a spinner
        // instead of a bar.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setLineProgress(int progress) {
        setProgress(progress);
    }
}
