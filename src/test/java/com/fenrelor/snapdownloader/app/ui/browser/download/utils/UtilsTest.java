/*
 * Pins the exact text of a download row's remaining time and speed for inputs in milliseconds and
 * bytes per second, and checks that the unknown value -1 gives an empty string.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void remainingTimeAndSpeedOfADownloadRow() {
        assertEquals("1h 1m 5s left", Utils.getETAString(context, 3665_000L));
        // Lower units stay once a higher one appears: 120000 ms shows "2m 0s" with its zero
        // seconds, while 9500 ms drops the fraction and shows "9s".
        assertEquals("2m 0s left", Utils.getETAString(context, 120_000L));
        assertEquals("9s left", Utils.getETAString(context, 9_500L));
        // Fetch reports -1 while it does not know yet.
        assertEquals("", Utils.getETAString(context, -1));

        assertEquals("512 b/s", Utils.getDownloadSpeedString(context, 512));
        // Speeds step by 1000, not 1024, with two decimals: 1500 gives 1.50 kb/s and 2000000 gives
        // 2.00 mb/s. Anything under 1000 stays whole bytes.
        assertEquals("1.50 kb/s", Utils.getDownloadSpeedString(context, 1500));
        assertEquals("2.00 mb/s", Utils.getDownloadSpeedString(context, 2_000_000));
        assertEquals("", Utils.getDownloadSpeedString(context, -1));
    }
}
