/*
 * Backs a tabbed pager with fragments and titles registered in pairs; the pager then asks for each
 * page's fragment and title by index, and for the page count.
 */
package com.fenrelor.snapdownloader.app.ui.main.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Context context;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * Adds to both lists together so index i gives the fragment and title of the same tab; add
     * tabs in display order.
     */
    public final void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public final Fragment getItem(int i) {
        // An index past the registered tabs throws from the list.
        return fragments.get(i);
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        return titles.get(i);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}
