/*
 * Hosts a two-page ViewPager, with a sites page and a download page, tied to a TabLayout so swipes
 * move the tab indicator and tab taps move the pager. Selecting a tab also calls onResume on that
 * page's fragment, so the page can refresh whenever it is shown. Once the tabs exist, the tab
 * strip inside TabLayout is reached by reflection and each tab view is re-laid out with equal
 * width and side margins. If neither field name is found, the tabs keep their default layout.
 */
package com.fenrelor.snapdownloader.app.ui.main.home;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.fragment.BaseFragment;
import com.fenrelor.snapdownloader.app.ui.main.home.adapter.TabPagerAdapter;
import com.fenrelor.snapdownloader.app.utils.FormatUtils;

import java.lang.reflect.Field;

public final class HomeFragment extends BaseFragment {
    TabPagerAdapter pagerAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment across configuration changes, but
        // onCreateView still rebuilds the pager and its adapter each time it runs.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateLayout(inflater, container, R.layout.fragment_home);
        final TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
        final ViewPager viewPager = (ViewPager) findView(R.id.viewPager);
        TabPagerAdapter adapter = new TabPagerAdapter(this.context, getChildFragmentManager());
        adapter.addFragment(new SitesFragment(), "Browser");
        adapter.addFragment(DownloadFragment.newInstance(), "Download");
        viewPager.setAdapter(adapter);
        // A limit of 1 keeps the page next to the current one alive, so with only two pages both
        // stay created.
        viewPager.setOffscreenPageLimit(1);
        this.pagerAdapter = adapter;
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // onResume is invoked directly so the page can refresh each time its tab is
                // picked, not only when the lifecycle resumes it.
                HomeFragment.this.pagerAdapter.getItem(tab.getPosition()).onResume();
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // the tab strip is private in TabLayout, so it is looked up by either of its field names
        Class cls = tabLayout.getClass();
        // Stays null if neither field name exists, which skips the layout loop below instead of
        // throwing.
        Field field = null;
        LinearLayout slidingTabStrip = null;
        try {
            field = cls.getDeclaredField("mTabStrip");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            try {
                field = cls.getDeclaredField("slidingTabIndicator");
                field.setAccessible(true);
            } catch (NoSuchFieldException e2) {
                e2.printStackTrace();
            }
        }
        try {
            if (field != null) {
                // The value is cast to LinearLayout because its children are the tab views that
                // are re-laid out below.
                slidingTabStrip = (LinearLayout) field.get(tabLayout);
            }
            if (slidingTabStrip != null) {
                // give every tab an equal share of the width with side margins
                for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
                    View tabView = slidingTabStrip.getChildAt(i);
                    // Padding is cleared so only the margins set the gap between tabs.
                    tabView.setPadding(0, 0, 0, 0);
                    // Width 0 with weight 1 splits the strip evenly; the height matches the strip.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    // setMarginStart and setMarginEnd exist only from API 17, so older devices get
                    // the equal widths without margins.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.setMarginStart(FormatUtils.dpToPx(20));
                        layoutParams.setMarginEnd(FormatUtils.dpToPx(20));
                    }
                    // For example, with the two tabs here, the four margins of dpToPx(20) are
                    // taken from the strip's width first, and each tab gets half of what remains.
                    tabView.setLayoutParams(layoutParams);
                    tabView.invalidate();
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return this.rootView;
    }
}
