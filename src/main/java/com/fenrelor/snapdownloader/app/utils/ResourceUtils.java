/*
 * Reads dimensions through a lazily cached application context, and theme colors through the
 * caller's context.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.content.Context;
import android.util.TypedValue;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;

public final class ResourceUtils {

    private static Context appContext;

    /**
     * Returns the dimension in pixels, rounded to the nearest int, e.g. 10.5 px gives 11.
     */
    public static int getDimensionPixels(int dimen) {
        return Math.round(getAppContext().getResources().getDimension(dimen));
    }

    /**
     * Resolves mainActionButtonColor in the given context's theme, following references, so the
     * result matches the dark or light theme applied to that context. tv.data holds the color when
     * the attribute resolves to a color.
     */
    public static int getThemeColor(Context context) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.mainActionButtonColor, tv, true);
        return tv.data;
    }

    /**
     * Fetched on first use; while MyApp returns null, it is fetched again on the next call.
     */
    private static Context getAppContext() {
        if (appContext == null) appContext = MyApp.getAppContext();
        return appContext;
    }

}
