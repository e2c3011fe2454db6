/*
 * Wraps a context so that asking for the layout inflater service returns a
 * CalligraphyLayoutInflater cloned from the base context's inflater, built once per wrapper and
 * then reused. All other services come from the base context. The attribute id, fontFamily by
 * default, names the attribute read for font paths.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

public class CalligraphyContextWrapper extends ContextWrapper {

    private final int attrId;
    private LayoutInflater inflater;

    public CalligraphyContextWrapper(Context base) {
        super(base);
        this.attrId = android.R.attr.fontFamily;

    }

    public CalligraphyContextWrapper(Context base, int attrId) {
        super(base);
        this.attrId = attrId;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new CalligraphyLayoutInflater(LayoutInflater.from(getBaseContext()), this, attrId);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }
}
