/*
 * Holds a static, settable Runner that Task objects can use to send their work to the main thread
 * through Schedulers.main().
 */
package com.fenrelor.snapdownloader.task;

import com.fenrelor.snapdownloader.concurrent.Schedulers;

/**
 * Holds the one runner that runs tasks on the main thread.
 */
public final class MainThreadRunnerProvider {

    /**
     * Starts null; it holds whatever runner is assigned to it.
     */
    public static Runner runner;

    private MainThreadRunnerProvider() {
    }

    /**
     * Runs a task's work on the main thread.
     */
    public static class Runner {
        public void run(Runnable work) {
            Schedulers.main().execute(work);
        }
    }
}
