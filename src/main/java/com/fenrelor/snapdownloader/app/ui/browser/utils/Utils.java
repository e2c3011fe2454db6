/*
 * Static helpers for the browser screens: user messages, drawing a view into a bitmap, dp
 * conversion, closing streams without a try block, and host names for urls. None of them keeps
 * state.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.fenrelor.snapdownloader.app.utils.DimensionUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.URISyntaxException;

public final class Utils {

    private Utils() {
    }

    /**
     * A snackbar on the activity's content view; with a context that is no activity, a toast.
     */
    public static void showSnackbar(Context context, String message) {
        // The content view anchors the snackbar; a service or application context takes the toast
        // branch.
        View view = context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null;
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showSnackbar(Context context, int resource) {
        // resource must be a string resource id, since it goes through getString.
        showSnackbar(context, context.getString(resource));
    }

    /**
     * The view drawn into a bitmap of its size; null while it has no size.
     */
    public static Bitmap captureScreen(View view) {
        // Before layout the size is 0, and Bitmap.createBitmap rejects zero sizes, so null is
        // returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 view takes 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int dpToPx(int dp) {
        return DimensionUtils.dpToPx(dp);
    }

    /**
     * Null is ignored and an IOException from close is only logged, so it can sit in a finally
     * block without its own try.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The host of the url without "www."; a url that cannot be parsed is returned as it is.
     */
    public static String getDomainName(String url) {
        try {
            return AdBlock.getDomainName(url);
        } catch (URISyntaxException e) {
            return url;
        }
    }
}
