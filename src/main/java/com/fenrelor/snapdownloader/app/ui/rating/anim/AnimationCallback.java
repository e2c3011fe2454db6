package com.fenrelor.snapdownloader.app.ui.rating.anim;

/**
 * What one step of an AnimationChain reports: it starts moving, each new progress value, and that
 * it came to rest. Override only what is needed.
 */
public class AnimationCallback {

    public void onStart(AnimationStep step) {
    }

    public void onProgress(AnimationStep step) {
    }

    public void onEnd(AnimationStep step) {
    }
}
