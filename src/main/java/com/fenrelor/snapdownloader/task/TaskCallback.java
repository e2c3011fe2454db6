/*
 * The callback type that Task invokes on every subscribe, passing in its emitter.
 */
package com.fenrelor.snapdownloader.task;

/**
 * The work of a Task; it reports its end through the emitter.
 */
public interface TaskCallback<T> {
    void onSubscribe(TaskEmitter<T> emitter);
}
