package com.fenrelor.snapdownloader.app.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.d.a.g;
import com.bumptech.glide.load.d.a.u;
import com.bumptech.glide.load.h;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ui.browser.utils.IconUtils;

public final class ImageLoader {

    public static void loadBitmap(Bitmap bitmap, ImageView image) {
        // The drawable passed last here is transparent, unlike the file icon used by the rounded
        // variants.
        i request = (i) ((i) c_2.a(image)
                .a(bitmap)
                .a(new g(), true))
                .a(R.drawable.transparent);
        // Field b gets a second request on the file icon drawable with the same g transform.
        request.b = (i) c_2.a(image)
                .a(Integer.valueOf(R.drawable.ic_insert_drive_file_black_24dp))
                .a(new g(), true);
        request.a(image);
    }

    public static void loadUrl(String url, ImageView image) {
        c_2.a(image)
                .a(url)
                .a(image);
    }

    /**
     * Like loadBitmap, but g is combined through h with a u of 4 dp in pixels.
     */
    public static void loadBitmapRounded(Bitmap bitmap, final ImageView image) {
        i request = (i) ((i) c_2.a(image)
                .a(bitmap)
                .a(new h(new g(),
                        new u(FormatUtils.dpToPx(4))),
                        true))
                .a(R.drawable.ic_insert_drive_file_black_24dp);
        request.b = (i) c_2.a(image)
                .a(Integer.valueOf(R.drawable.ic_insert_drive_file_black_24dp))
                .a(new h(new g(), new u(FormatUtils.dpToPx(4))), true);
        request.a(image);
    }

    /**
     * Unlike loadUrlWithPlaceholder, this sets no b request and passes no drawable.
     */
    public static void loadUrlRounded(String url, ImageView image) {
        ((i) c_2.a(image)
                .a(url)
                .a(new h(new g(), new u(FormatUtils.dpToPx(4))), true))
                .a(image);
    }

    public static void loadUrlWithPlaceholder(String url, ImageView image) {
        i request = (i) ((i) c_2.a(image)
                .a(url)
                .a(new h(new g(), new u(FormatUtils.dpToPx(4))), true))
                .a(R.drawable.ic_insert_drive_file_black_24dp);
        request.b = (i) c_2.a(image)
                .a(Integer.valueOf(R.drawable.ic_insert_drive_file_black_24dp))
                .a(new h(new g(), new u(FormatUtils.dpToPx(4))), true);
        request.a(image);
    }

    /**
     * Loads the url handed to onGot, not the one passed in. Load errors are printed and dropped.
     */
    public static void loadIcon(String url, final ImageView image) {
        IconUtils.get(url, new IconUtils.OnGotListener() {
            @Override
            public void onGot(String url) {
                try {
                    loadUrl(url, image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
