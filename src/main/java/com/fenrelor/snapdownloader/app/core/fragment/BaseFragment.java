/*
 * Gives fragments a stored context and a rootView, which inflateLayout sets and findView searches.
 * inflateLayout must run, usually from onCreateView, before findView; otherwise findView
 * dereferences a null rootView. context is null until onAttach.
 */
package com.fenrelor.snapdownloader.app.core.fragment;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that keeps its context from attach on and its inflated layout as rootView.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Never cleared on detach, so it still refers to the old context after onDetach.
        this.context = context;
    }

    /**
     * Inflates the layout into the container's layout params, without attaching, as rootView.
     */
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutId) {
        rootView = inflater.inflate(layoutId, container, false);
        return rootView;
    }

    protected View findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * Loads the data the fragment shows; fragments with data override it.
     */
    public void loadData() {
    }
}
