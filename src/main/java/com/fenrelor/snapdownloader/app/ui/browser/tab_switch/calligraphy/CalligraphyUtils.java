package com.fenrelor.snapdownloader.app.ui.browser.tab_switch.calligraphy;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Static helpers for reading font attributes and applying typefaces.
 */
public final class CalligraphyUtils {

    private CalligraphyUtils() {
    }

    /**
     * Applies {@link CalligraphyConfig#getFontPath()} to a {@link TextView}'s {@link Typeface}.
     *
     * @param context The context used for retrieving the asset.
     * @param view    The target {@link TextView}.
     * @return true if context and view are non-null, false otherwise.
     */
    public static final boolean applyDefaultTypeface(Context context, TextView view) {
        if (context != null && view != null) {
            // getDefault throws if initDefault was not called.
            Typeface typeface = TypefaceCache.loadTypeface(context.getAssets(), CalligraphyConfig.getDefault().getFontPath());
            applyTypeface(view, typeface);
            return true;
        }
        return false;
    }

    /**
     * Applies the provided typeface to a {@link TextView}'s {@link android.graphics.Paint}.
     *
     * @param view     The target {@link TextView}.
     * @param typeface The typeface to apply and with it to the {@link TextView}.
     * @return true if the custom typeface was applied, false otherwise.
     */
    public static final boolean applyTypeface(TextView view, Typeface typeface) {
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
            // Note: This flag is required for proper typeface rendering
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            return true;
        }
        return false;
    }

    /**
     * A non-empty fontPath that loads takes priority. Otherwise, or if loading fails, the
     * configured default is used when one is set.
     */
    public static void applyFont(Context context, TextView textView, CalligraphyConfig config, String fontPath) {
        if (context == null || textView == null || config == null) return;
        if (!TextUtils.isEmpty(fontPath) && applyTypefaceFromPath(context, textView, fontPath)) {
            return;
        }
        applyDefaultFont(context, textView, config);
    }

    /**
     * Does nothing when no default path was configured.
     */
    public static final void applyDefaultFont(Context context, TextView view, CalligraphyConfig config) {
        if (context != null && view != null && config != null) {
            if (config.isFontPathSet()) {
                applyTypefaceFromPath(context, view, config.getFontPath());
            }
        }
    }


    /**
     * Applies a typeface to a {@link TextView}'s {@link android.graphics.Paint} given the path to it.
     *
     * @param context  The context to be used for accessing the asset.
     * @param view     The target {@link TextView}.
     * @param fontPath The path to the font asset to be applied.
     * @return true if the custom typeface was applied, false otherwise.
     */
    public static final boolean applyTypefaceFromPath(Context context, TextView view, String fontPath) {
        if (view != null && context != null) {
            return applyTypeface(view, TypefaceCache.loadTypeface(context.getAssets(), fontPath));
        }
        return false;
    }


    /**
     * Only checks the arguments; no typeface is applied to the {@link android.graphics.Paint}.
     *
     * @param context The context.
     * @param paint   The {@link android.graphics.Paint} object.
     * @return true if both context and paint are non-null, false otherwise.
     */
    public static final boolean setTypeface(Context context, Paint paint) {
        if (context != null && paint != null) {
            return paint != null;
        }
        return false;
    }

    /**
     * The TypedArray is recycled even if reading throws, since it must be released after use.
     */
    static final String readStringAttribute(Context context, AttributeSet attrs, int attrId) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{attrId});
        try {
            return typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Resolves the theme's text appearance style, then reads attrId from that style.
     */
    static final String readThemeAttribute(Context context, int textAppearanceAttrResId, int attrId) {
        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        theme.resolveAttribute(textAppearanceAttrResId, value, true);
        TypedArray typedArray = theme.obtainStyledAttributes(value.resourceId, new int[]{attrId});
        try {
            return typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }
    }

    static final String readAttributeValue(Context context, AttributeSet attrs, int attrId) {
        // The attribute's entry name is looked up on the view tag by name alone, without a
        // namespace.
        String resName = context.getResources().getResourceEntryName(attrId);
        int resId = attrs.getAttributeResourceValue(null, resName, -1);
        // A resource reference is resolved to its string. Otherwise the literal value is returned,
        // or null if the attribute is absent.
        if (resId > 0) {
            return context.getString(resId);
        }
        return attrs.getAttributeValue(null, resName);
    }

}
