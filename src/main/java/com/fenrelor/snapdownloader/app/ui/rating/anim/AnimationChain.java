package com.fenrelor.snapdownloader.app.ui.rating.anim;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;

import java.util.ArrayList;
import java.util.List;

/**
 * Springs that follow one another, in the order added: the physics is Rebound's SpringChain.
 */
public final class AnimationChain {

    public final List<AnimationStep> steps = new ArrayList<>();
    private final SpringChain springChain;

    private AnimationChain(SpringChain springChain) {
        this.springChain = springChain;
    }

    /** Tension and friction of the first step, then of the steps that follow it. */
    public static AnimationChain create(int mainTension, int mainFriction, int followTension, int followFriction) {
        return new AnimationChain(SpringChain.create(mainTension, mainFriction, followTension, followFriction));
    }

    public AnimationChain add(final AnimationCallback callback) {
        final AnimationStep[] step = new AnimationStep[1];
        springChain.addSpring(new SimpleSpringListener() {
            @Override
            public void onSpringActivate(Spring spring) {
                callback.onStart(step[0]);
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                step[0].progress.value = spring.getCurrentValue();
                callback.onProgress(step[0]);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                callback.onEnd(step[0]);
            }
        });
        List<Spring> springs = springChain.getAllSprings();
        step[0] = new AnimationStep(springs.get(springs.size() - 1));
        steps.add(step[0]);
        return this;
    }

    /** Makes the first step the one the others follow. */
    public AnimationChain build() {
        springChain.setControlSpringIndex(0);
        return this;
    }

    /** The first step: play() on it moves the whole chain. */
    public AnimationStep start() {
        return steps.get(springChain.getAllSprings().indexOf(springChain.getControlSpring()));
    }
}
