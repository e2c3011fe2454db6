// Stand-in for Fetch2 (fetch2core): the default logger, writing to android.util.Log under its tag.
package com.tonyodev.fetch2core;

import android.util.Log;

public class FetchLogger implements Logger {
    private boolean enabled;
    private String tag;

    public FetchLogger(boolean enabled, String tag) {
        this.enabled = enabled;
        this.tag = tag;
    }

    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }
    @Override public void e(String message, Throwable throwable) { if (enabled) Log.e(tag, message, throwable); }
}
