/*
 * Loads each typeface from assets once per path and keeps it in a static map shared by all
 * callers, with access synchronized on the map. A load that throws stores null for that path, so
 * later calls with the same path return null at once without retrying.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch.calligraphy;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * A simple cache for {@link Typeface} objects.
 */
public final class TypefaceCache {

    private TypefaceCache() {
    }

    private static final HashMap typefaceCache = new HashMap();


    public static Typeface loadTypeface(AssetManager manager, String asset) {
        synchronized (typefaceCache) {
            try {
                if (!typefaceCache.containsKey(asset)) {
                    Typeface mTypeface = Typeface.createFromAsset(manager, asset);
                    typefaceCache.put(asset, mTypeface);
                    return mTypeface;
                }
                return (Typeface) typefaceCache.get(asset);
            } catch (Throwable e) {
                typefaceCache.put(asset, null);
                return null;
            }
        }
    }

}
