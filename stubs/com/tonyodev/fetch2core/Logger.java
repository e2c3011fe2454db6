// Stand-in for Fetch2 (fetch2core): the logger a Fetch client writes to.
package com.tonyodev.fetch2core;

public interface Logger {
    boolean isEnabled();
    void setEnabled(boolean enabled);
    void e(String message, Throwable throwable);
}
