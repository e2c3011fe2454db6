/*
 * The completion signal passed into a TaskCallback; Task's own emitter ignores the call.
 */
package com.fenrelor.snapdownloader.task;

/**
 * Handed to a Task's work, which calls onComplete when it is done.
 */
public interface TaskEmitter<T> {
    void onComplete();
}
