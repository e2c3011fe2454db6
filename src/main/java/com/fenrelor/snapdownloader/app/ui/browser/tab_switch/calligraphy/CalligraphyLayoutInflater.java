/*
 * Layout inflater that puts a CalligraphyFactory in front of any factory it already has, so views
 * it inflates get fonts applied. The instanceof check stops a clone of a calligraphy inflater from
 * wrapping the factory twice. cloneInContext passes the same attribute id on.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch.calligraphy;

import android.content.Context;
import android.view.LayoutInflater;

class CalligraphyLayoutInflater extends LayoutInflater {

    private final int attrId;

    protected CalligraphyLayoutInflater(Context context, int attrId) {
        super(context);
        this.attrId = attrId;
        installFactory();
    }

    protected CalligraphyLayoutInflater(LayoutInflater original, Context context, int attrId) {
        super(original, context);
        this.attrId = attrId;
        installFactory();
    }

    private void installFactory() {
        Factory factory = getFactory();
        if (!(factory instanceof CalligraphyFactory)) {
            setFactory(new CalligraphyFactory(factory, attrId));
        }
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new CalligraphyLayoutInflater(this, newContext, attrId);
    }
}
