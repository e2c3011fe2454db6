/*
 * Groups immutable event objects for the browser screen: each field is set once in the constructor
 * and read by subscribers. The enclosing class cannot be instantiated.
 */
package com.fenrelor.snapdownloader.app.ui.browser.bus;

/**
 * Events posted on the app's bus (MyApp.getBus()) for the browser screen.
 */
public final class BrowserEvents {

    private BrowserEvents() {
    }

    /**
     * Open the url in a new tab: a shown normal tab, a background tab or an incognito tab.
     */
    public static final class OpenUrlInNewTab {

        public enum Location {
            NEW_TAB,
            BACKGROUND,
            INCOGNITO
        }

        public final String url;
        public final Location location;

        public OpenUrlInNewTab(String url) {
            // Without a location, the url opens as NEW_TAB.
            this(url, Location.NEW_TAB);
        }

        public OpenUrlInNewTab(String url, Location location) {
            this.url = url;
            // Neither argument is checked, so url or location may be null.
            this.location = location;
        }
    }

    /**
     * Open the url in the current tab.
     */
    public static final class OpenHistoryInCurrentTab {

        public final String url;

        public OpenHistoryInCurrentTab(String url) {
            this.url = url;
        }
    }

    /**
     * Whether the current page has media to download.
     */
    public static final class VideoDownloadable {

        /**
         * Kept private behind a getter, unlike the public fields of the other events, but just as
         * fixed after construction.
         */
        private final boolean downloadable;

        public VideoDownloadable(boolean downloadable) {
            this.downloadable = downloadable;
        }

        public boolean isDownloadable() {
            return downloadable;
        }
    }
}
