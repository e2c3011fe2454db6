package com.fenrelor.snapdownloader.app.ui.main.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenrelor.snapdownloader.R;

public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Walks the whole tree depth first: setIconSpaceReserved(false) runs on a node before any of its children, so groups
     * nested at any depth are reached.
     */
    private void setupPreferenceTree(Preference tree) {
        tree.setIconSpaceReserved(false);
        if (tree instanceof PreferenceGroup) {
            PreferenceGroup g = (PreferenceGroup) tree;
            int count = g.getPreferenceCount();
            for (int i = 0; i < count; i++) {
                setupPreferenceTree(g.getPreference(i));
            }
        }
    }

    /**
     * Views that are not groups are left alone. For each group, only the start padding is set to
     * zero (left below API 17); top, end and bottom keep their values.
     */
    private void applyPaddingToViews(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup v = (ViewGroup) view;
        final int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            applyPaddingToViews(v.getChildAt(i));
            // setPaddingRelative needs API 17. The fallback sets left and right padding, which
            // ignores right-to-left layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                v.setPaddingRelative(0, v.getPaddingTop(), v.getPaddingEnd(), v.getPaddingBottom());
            } else {
                v.setPadding(0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
            }
        }
    }

    @Override
    public final void setPreferenceScreen(PreferenceScreen ps) {
        super.setPreferenceScreen(ps);
        // super still receives a null screen, but the tree walk is skipped because it would
        // dereference it.
        if (ps != null) {
            setupPreferenceTree(ps);
        }
    }

    @Override
    public final RecyclerView.Adapter onCreateAdapter(PreferenceScreen prefScreen) {
        return new PreferenceGroupAdapter(prefScreen) {
            @Override
            @SuppressLint("RestrictedApi")
            public final void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                Preference preference = getItem(position);
                // Category rows get their start padding removed; other rows only have their icon
                // frame shown or hidden.
                if (preference instanceof PreferenceCategory) {
                    applyPaddingToViews(holder.itemView);
                } else {
                    View icon = holder.itemView.findViewById(R.id.icon_frame);
                    if (icon != null) {
                        // getIcon loads the icon from its resource id if it has not been loaded
                        // yet, so the icon frame is only shown when there is an icon.
                        // GONE rather than INVISIBLE, so a row without an icon reserves no space
                        // for the frame.
                        icon.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }

            @Override
            @SuppressLint("RestrictedApi")
            public final void onPreferenceHierarchyChange(Preference group) {
                // The group is walked before it reaches super, so setIconSpaceReserved(false) has already run on it and on
                // all of its children.
                if (group != null) {
                    setupPreferenceTree(group);
                }
                super.onPreferenceHierarchyChange(group);
            }
        };
    }
}
