// Stand-in for Fetch2 (fetch2core): the callback type Fetch answers through, on the main thread.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
