/*
 * Runs a callback on each subscribe: subscribe builds an emitter that ignores completion, wraps
 * the callback call in a Runnable and hands it to the runner, or runs it inline when none is set.
 */
package com.fenrelor.snapdownloader.task;

/**
 * A piece of work that starts when subscribed, on the runner set on it (without one, at once on
 * the calling thread).
 */
public final class Task<T> {

    public MainThreadRunnerProvider.Runner runner;

    private final TaskCallback<T> callback;

    private Task(TaskCallback<T> callback) {
        this.callback = callback;
    }

    public static <T> Task<T> create(TaskCallback<T> callback) {
        return new Task<>(callback);
    }

    public void subscribe() {
        // Nothing waits for the end of the work, so completing ends it.
        final TaskEmitter<T> emitter = () -> { };
        Runnable work = () -> callback.onSubscribe(emitter);
        // With a main-thread runner, subscribing from a worker thread returns before the work has
        // run.
        if (runner != null) {
            runner.run(work);
        } else {
            work.run();
        }
    }
}
