/*
 * Two field-less event classes. Subscribers tell them apart only by type, and the events carry no
 * bookmark data.
 */
package com.fenrelor.snapdownloader.app.ui.browser.bus;

/**
 * Events posted on the app's bus when bookmarks change.
 */
public final class BookmarkEvents {

    private BookmarkEvents() {
    }

    /**
     * A bookmark was added or edited.
     */
    public static final class BookmarkChanged {
    }

    /**
     * A bookmark was deleted.
     */
    public static final class Deleted {
    }
}
