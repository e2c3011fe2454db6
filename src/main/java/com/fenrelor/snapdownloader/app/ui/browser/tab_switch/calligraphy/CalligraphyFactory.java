/*
 * Creates views during inflation and gives each TextView a typeface from a font path. onCreateView
 * tries the context if it is itself a factory, then the wrapped factory, then framework classes,
 * and applies the font to whatever view results. The font path is read from the view's own
 * attribute, then its styled attribute, then the theme's text appearance. CalligraphyUtils falls
 * back to the default config path when none is found.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch.calligraphy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

class CalligraphyFactory implements LayoutInflater.Factory {

    private static final Map textAppearanceAttrs = new DefaultStyleAttrMap();

    private static final String[] widgetPackages = new String[]{
            "android.widget.",
            "android.webkit."
    };
    private final LayoutInflater.Factory wrappedFactory;
    private final int attrId;

    public CalligraphyFactory(LayoutInflater.Factory wrappedFactory, int attrId) {
        this.wrappedFactory = wrappedFactory;
        // An attribute id of zero falls back to fontFamily.
        this.attrId = attrId == 0 ? android.R.attr.fontFamily : attrId;
    }

    protected View tryCreateView(String name, Context context, AttributeSet attrs) {
        // A dotted name is treated as a fully qualified class and created with no prefix;
        // otherwise each framework package is tried in turn, so TextView is first tried as
        // android.widget.TextView.
        if (name.contains(".")) { // is custom view?
            return createViewWithPrefix(name, null, context, attrs);
        }
        for (String prefix : widgetPackages) {
            View v = createViewWithPrefix(name, prefix, context, attrs);
            if (v != null) return v;
        }
        return null;
    }

    protected View createViewWithPrefix(String name, String prefix, Context context, AttributeSet attrs) {
        // Any failure, such as the class not existing under this prefix, returns null so the
        // caller can try the next prefix.
        try {
            return LayoutInflater.from(context).createView(name, prefix, attrs);
        } catch (Exception e) {
            // Failed to inflate this View!
        }
        return null;
    }

    protected void applyFont(View view, String name, Context context, AttributeSet attrs) {
        if (view instanceof TextView) {
            String fontPath = CalligraphyUtils.readAttributeValue(context, attrs, attrId);

            // Fall back to the styled attribute value.
            if (TextUtils.isEmpty(fontPath)) {
                fontPath = CalligraphyUtils.readStringAttribute(context, attrs, attrId);
            }

            // Fall back to the text appearance from the theme.
            if (TextUtils.isEmpty(fontPath)) {
                // The text-appearance attribute is chosen by the view's exact class from the
                // default map, otherwise the generic textAppearance attribute is used.
                int textAppearanceAttrResId = textAppearanceAttrs.containsKey(view.getClass()) ? (Integer) textAppearanceAttrs.get(view.getClass()) : android.R.attr.textAppearance;
                fontPath = CalligraphyUtils.readThemeAttribute(context, textAppearanceAttrResId, attrId);
            }

            // getDefault throws if CalligraphyConfig.initDefault has not been called, so inflating
            // any TextView requires it.
            CalligraphyUtils.applyFont(context, (TextView) view, CalligraphyConfig.getDefault(), fontPath);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;

        if (context instanceof LayoutInflater.Factory) {
            view = ((LayoutInflater.Factory) context).onCreateView(name, context, attrs);
        }
        if (wrappedFactory != null && view == null) {
            view = wrappedFactory.onCreateView(name, context, attrs);
        }
        if (view == null) { // try create frameworks view
            view = tryCreateView(name, context, attrs);
        }
        if (view != null) {
            applyFont(view, name, context, attrs);
        }

        return view;
    }

}
