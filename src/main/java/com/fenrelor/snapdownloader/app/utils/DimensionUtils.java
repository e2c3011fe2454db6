/*
 * Converts dp values to pixels using the application's display density.
 */
package com.fenrelor.snapdownloader.app.utils;

import com.fenrelor.snapdownloader.app.MyApp;

public final class DimensionUtils {

    public static int dpToPx(int dp) {
        float density;
        try {
            density = MyApp.getAppContext().getResources().getDisplayMetrics().density;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            // Without a usable app context, the dp value is returned unchanged.
            return dp;
        }
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 2.625
        // gives 7.875 + 0.5 = 8.375, so 8.
        return (int) (dp * density + 0.5f);
    }

}
