package com.fenrelor.snapdownloader.app.ui.rating.anim;

import com.facebook.rebound.Spring;

/**
 * One spring of an AnimationChain. progress.value is the spring's current value.
 */
public final class AnimationStep {

    public static final class Progress {
        public double value;
    }

    public final Progress progress = new Progress();
    final Spring spring;

    AnimationStep(Spring spring) {
        this.spring = spring;
        progress.value = spring.getCurrentValue();
    }

    /** Puts the step back at 0, at rest. */
    public AnimationStep prepare() {
        spring.setCurrentValue(0);
        progress.value = spring.getCurrentValue();
        return this;
    }

    /** Springs towards the given value; in a chain the following steps follow this one. */
    public AnimationStep play(double endValue) {
        spring.setEndValue(endValue);
        return this;
    }
}
