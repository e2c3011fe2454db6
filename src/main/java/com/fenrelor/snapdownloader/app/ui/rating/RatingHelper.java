/*
 * Decides when to open the rating dialog from two stored values: a rated flag and a counter. While
 * the flag is unset, each call moves the counter forward modulo 10 and opens the dialog when the
 * stored count was 0, which is every tenth unrated call. markRated sets the flag and ends the
 * prompts.
 */
package com.fenrelor.snapdownloader.app.ui.rating;

import android.app.Activity;

import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.settings.PrefStore;

public final class RatingHelper {

    private final static String KEY_RATED = "_rated_1.0.12";
    private final static String KEY_RATE_COUNTER = "_rate_counter_1.0.12";
    /**
     * Created on first use by getPrefs from the application context.
     */
    private static PrefStore prefs;

    public static void markRated() {
        getPrefs().putBoolean(KEY_RATED, true);
    }

    public static boolean maybeShowRating(Activity activity) {
        boolean showRating = false;
        if (!getPrefs().getBoolean(KEY_RATED, false)) {
            int count = getPrefs().getInt(KEY_RATE_COUNTER);
            PrefStore store = getPrefs();
            // A stored 9 becomes 0, so the next call shows the dialog; a stored 0 shows it now and
            // stores 1.
            int next = (count + 1) % 10;
            PrefStore.checkKey(KEY_RATE_COUNTER);
            store.prefs.edit().putInt(KEY_RATE_COUNTER, next).apply();
            // Compares the count read before the write, not the new value.
            showRating = count == 0;
        }

        if (showRating) {
            RatingDialog.open(activity);
            return true;
        } else {
            return false;
        }
    }

    private static PrefStore getPrefs() {
        if (prefs == null) {
            prefs = new PrefStore(MyApp.getAppContext());
        }
        return prefs;
    }
}
