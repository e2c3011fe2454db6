/*
 * Keeps one shared cache of half-size tab thumbnails, indexed by tab position, along with the
 * padded close-button bitmap and the shadow drawable drawn around them. Each cached thumbnail and
 * the close bitmap get the same static padding added around the image. The list holds null for
 * positions without a thumbnail, and cachedCount counts stored bitmaps up to maxCacheSize.
 * removeCache shifts later positions down one index. Resources are loaded from the application
 * context on first use.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;

import java.util.ArrayList;
import java.util.Collections;

public class ThumbDelegateImpl implements ThumbDelegate {
    private boolean enabled = true; // cache or not
    private int cachedCount = 0; // number of cached bitmaps
    private static final int maxCacheSize = 30;
    /**
     * Raw list indexed by tab position; slots may be null, so its size can exceed cachedCount.
     */
    private ArrayList bitmapCache = new ArrayList(maxCacheSize * 2); // 2 times of max capacity

    // padding for cache bitmap
    public static int paddingTop;
    public static int paddingLeft;
    public static int paddingBottom;
    public static int paddingRight;

    private Context mContext;

    private Drawable shadowDrawable;
    private Bitmap closeBitmap;

    private static ThumbDelegateImpl instance = null;

    /**
     * Creates the instance on first call and returns that same instance afterwards, so every
     * caller shares one cache.
     */
    public static ThumbDelegateImpl build() {
        if (instance == null) instance = new ThumbDelegateImpl();
        return instance;
    }

    /**
     * Halves each dimension with integer division and adds the padding. For example, a 1080x1920
     * page with 10px padding on every side gives a 560x980 bitmap with the page drawn at (10,10).
     * Any exception, including one from a null input, yields null.
     */
    private static Bitmap shrinkBitmap(Bitmap bitmap) {
        try {
            int targetWidth = bitmap.getWidth() / 2 + paddingLeft + paddingRight;
            int targetHeight = bitmap.getHeight() / 2 + paddingTop + paddingBottom;

            // Create new bitmap with padding
            Bitmap outBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Rect targetRect = new Rect();
            targetRect.left = paddingLeft;
            targetRect.top = paddingTop;
            targetRect.right = targetRect.left + bitmap.getWidth() / 2;
            targetRect.bottom = targetRect.top + bitmap.getHeight() / 2;
            new Canvas(outBitmap).drawBitmap(bitmap, null, targetRect, null);

            return outBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores a shrunk copy at pos, first evicting any old one. The list is padded with nulls so
     * pos is a valid index: for example, size 3 and pos 5 appends three nulls, giving size 6.
     */
    private void cacheBitmap(int pos, Bitmap bitmap) {
        if (!enabled) return;
        int cacheSize = bitmapCache.size();
        if (pos >= 0 && pos < cacheSize) { // page is cached, remove it
            evictBitmap(pos);
        }

        if (pos == bitmapCache.size()) {
            bitmapCache.add(null);
        } else if (pos > bitmapCache.size()) {
            bitmapCache.addAll(Collections.nCopies(pos - bitmapCache.size() + 1, null));
        }

        // cache is full: drop the last cached bitmap
        if (cachedCount == maxCacheSize) {
            int halfCount = cachedCount / 2;
            if (halfCount > 0) {
                // Scans down from the last index of the list as it was before growing and stops
                // before index 0, so slot 0 is never cleared here; cachedCount drops by one even
                // if no slot was cleared.
                for (int i = cacheSize - 1; i > 0; i--) {
                    if (bitmapCache.get(i) != null) {
                        bitmapCache.set(i, null);
                        // TODO: do I need to call recycle() to free the native memory????
                        break;
                    }
                }
            }
            cachedCount--;
        }

        // If shrinking returns null the slot stays null and cachedCount is not incremented.
        bitmap = shrinkBitmap(bitmap);
        if (bitmap != null) {
            cachedCount++;
            bitmapCache.set(pos, bitmap);
        }
    }

    /**
     * Decrements the count only when the slot actually held a bitmap, so evicting an empty slot
     * leaves cachedCount unchanged.
     */
    private void evictBitmap(int pos) {
        if (bitmapCache.get(pos) != null) {
            cachedCount--;
            bitmapCache.set(pos, null);
        }
    }

    public Bitmap getCloseBitmap() {
        if (mContext == null) mContext = MyApp.getAppContext();
        // Built once from the current padding: the icon is drawn at (paddingLeft, paddingTop) on a
        // canvas enlarged by the padding. If decoding throws, closeBitmap stays null and the next
        // call tries again.
        if (closeBitmap == null) {
            try {
                Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.muti_tab_close);
                int targetWidth = b.getWidth() + paddingLeft + paddingRight;
                int targetHeight = b.getHeight() + paddingTop + paddingBottom;
                Bitmap outBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                new Canvas(outBitmap).drawBitmap(b, paddingLeft, paddingTop, null);
                closeBitmap = outBitmap;
            } catch (Exception e) {
            }
        }
        return closeBitmap;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns null both for out-of-range positions and for positions holding no thumbnail.
     */
    public Bitmap getCachedBitmap(int pos) {
        if (pos < 0 || pos >= bitmapCache.size()) return null;
        return (Bitmap) bitmapCache.get(pos);
    }

    public Drawable getShadowDrawable() {
        if (shadowDrawable == null) {
            if (mContext == null) mContext = MyApp.getAppContext();
            shadowDrawable = mContext.getResources().getDrawable(R.drawable.muti_tab_shadow);
        }

        return shadowDrawable;
    }

    @Override
    public void onPageSelected(int pos) {
    }

    @Override
    public void clearCache() {
        cachedCount = 0;
        bitmapCache.clear();
    }

    @Override
    public void removeCache(int pos) {
        // Evicting before removing keeps the count in step; remove then shifts later entries down,
        // so the thumbnail that was at pos+1 is now at pos.
        if (pos < 0 || pos >= bitmapCache.size()) return;
        evictBitmap(pos);
        bitmapCache.remove(pos);
    }


}
