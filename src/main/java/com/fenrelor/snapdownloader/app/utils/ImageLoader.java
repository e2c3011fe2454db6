/*
 * Loads bitmaps and URLs into ImageViews with Glide. Each loader applies center crop, and some add
 * 4 dp rounded corners and a file-icon placeholder and error image. loadIcon first resolves an
 * icon URL through IconUtils and then loads it with loadUrl inside the callback. Glide.with(image)
 * ties each request to the view's lifecycle.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ui.browser.utils.IconUtils;

public final class ImageLoader {

    /**
     * While loading, the view shows a transparent placeholder instead of the file icon used by the
     * rounded variants.
     */
    public static void loadBitmap(Bitmap bitmap, ImageView image) {
        RequestBuilder<Drawable> request = Glide.with(image)
                .load(bitmap)
                .apply(new RequestOptions().transform(new CenterCrop())
                .placeholder(R.drawable.transparent));
        // The error request shows the file icon drawable with the same CenterCrop transform.
        request.error(Glide.with(image)
                .load(R.drawable.ic_insert_drive_file_black_24dp)
                .apply(new RequestOptions().transform(new CenterCrop())));
        request.into(image);
    }

    /**
     * Plain load with no transform, placeholder or error image.
     */
    public static void loadUrl(String url, ImageView image) {
        Glide.with(image)
                .load(url)
                .into(image);
    }

    /**
     * Like loadBitmap, but CenterCrop is combined with RoundedCorners of 4 dp in pixels.
     */
    public static void loadBitmapRounded(Bitmap bitmap, final ImageView image) {
        // The corner radius is converted with FormatUtils.dpToPx on each call, so it follows
        // screen density: 4 dp at density 3 is 12 px. CenterCrop runs before RoundedCorners, so
        // the corners are cut from the cropped image.
        RequestBuilder<Drawable> request = Glide.with(image)
                .load(bitmap)
                .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners(FormatUtils.dpToPx(4))))
                .placeholder(R.drawable.ic_insert_drive_file_black_24dp));
        request.error(Glide.with(image)
                .load(R.drawable.ic_insert_drive_file_black_24dp)
                .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(FormatUtils.dpToPx(4))))));
        request.into(image);
    }

    /**
     * Unlike loadUrlWithPlaceholder, this sets no error request and passes no drawable.
     */
    public static void loadUrlRounded(String url, ImageView image) {
        // The view shows no placeholder while loading.
        Glide.with(image)
                .load(url)
                .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(FormatUtils.dpToPx(4)))))
                .into(image);
    }

    /**
     * Same transforms and file-icon placeholder as loadBitmapRounded, but the source is a URL.
     */
    public static void loadUrlWithPlaceholder(String url, ImageView image) {
        RequestBuilder<Drawable> request = Glide.with(image)
                .load(url)
                .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(FormatUtils.dpToPx(4))))
                .placeholder(R.drawable.ic_insert_drive_file_black_24dp));
        request.error(Glide.with(image)
                .load(R.drawable.ic_insert_drive_file_black_24dp)
                .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(FormatUtils.dpToPx(4))))));
        request.into(image);
    }

    /**
     * The view is captured by the callback, and the load runs only when IconUtils reports a URL.
     * Exceptions from loadUrl are caught and printed there, not passed back to the caller.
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
