/*
 * A Robolectric smoke test: it sends outside HTTP and HTTPS traffic to a local server that answers
 * 404, grants storage permissions, starts MainActivity through its full lifecycle and drains the
 * main looper. It then walks the visible view tree, collecting texts, and requires both "Browser"
 * and "Download" among them.
 */
package com.fenrelor.snapdownloader.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelor.snapdownloader.app.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's start on the Robolectric host: `mvn -B -ntp test -Dtest=AppStart` (the normal run
 * leaves it out). Prints the texts the main screen shows; fails when it does not come up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view is skipped with its whole subtree, so texts in gone layouts or unshown
        // tabs are not counted.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so texts are listed in layout order.
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void start() throws Exception {
        // the host has no internet: outside requests (the sites' icons) reach a local server that has none
        MockWebServer offline = new MockWebServer();
        offline.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets 404, so image loads fail at once instead of waiting on a
                // network.
                return new MockResponse().setResponseCode(404);
            }
        });
        offline.start();
        for (String scheme : new String[]{"http", "https"}) {
            // These JVM proxy properties reach clients that use the default proxy selector; they
            // are set before the activity starts so its first requests already go to the local
            // server.
            System.setProperty(scheme + ".proxyHost", offline.getHostName());
            System.setProperty(scheme + ".proxyPort", String.valueOf(offline.getPort()));
        }

        // the application (MyApp, from the manifest) is up; the user grants storage when asked
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Granted before the activity is built, so permission checks made during startup pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-thread work posted during startup, such as fragment transactions, so the
        // screen is fully built before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Main screen shows: " + texts);
        // Both labels must appear; if either is missing, the test fails with this message.
        assertTrue("the main screen did not come up", texts.contains("Browser") && texts.contains("Download"));
    }
}
