/*
 * Supplies one shared executor for Android's main thread, which runs work inline when already on
 * that thread so it keeps its order relative to the caller's own code.
 */
package com.fenrelor.snapdownloader.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors for handing work to a thread.
 */
public final class Schedulers {

    /**
     * One executor, and with it one main-looper Handler, serves every caller.
     */
    private static final Executor MAIN = new MainThreadExecutor();

    private Schedulers() {
    }

    /**
     * Runs the work on the main thread: at once when called there, else posted to it.
     */
    public static Executor main() {
        return MAIN;
    }

    private static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Comparing loopers detects the main thread; from there, execute returns only after
            // the work has run, while from other threads it returns at once.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                handler.post(command);
            }
        }
    }
}
