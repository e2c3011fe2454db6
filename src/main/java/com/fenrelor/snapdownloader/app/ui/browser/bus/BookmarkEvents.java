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

        public final String url;

        public BookmarkChanged(String url) {
            this.url = url;
        }
    }

    /**
     * A bookmark was deleted.
     */
    public static final class Deleted {

        public final String url;

        public Deleted(String url) {
            this.url = url;
        }
    }
}
