/*
 * Maps animation progress to a bouncing value through a decaying cosine.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    /**
     * Time 0 gives 0; with amplitude 1 and frequency 10, time 1 gives about 1.31, so the end can
     * still overshoot 1.
     */
    @Override
    public float getInterpolation(float time) {
        // Damped cosine oscillation settling at 1
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
