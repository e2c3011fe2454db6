/*
 * Shows the configured sites in a four-column grid; tapping one opens BrowserActivity on its URL
 * and counts toward a shared interstitial ad, and a how-to link toggles a help panel. The view is
 * built only on the first onCreateView, and the same rootView is returned afterwards. As a result,
 * the adapter and click listeners are set up once per fragment instance.
 */
package com.fenrelor.snapdownloader.app.ui.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.InterstitialAdHolder;
import com.fenrelor.snapdownloader.app.settings.AppSettings;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.core.fragment.BaseFragment;
import com.fenrelor.snapdownloader.app.model.ModelURL;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.main.home.adapter.TopSiteAdapter;

import java.util.ArrayList;

public final class SitesFragment extends BaseFragment {
    /**
     * Starts false, so the first tap on the how-to link shows the panel and the next tap hides it
     * again.
     */
    private boolean expanded = false;

    private boolean showAds = true;
    private TopSiteAdapter sitesAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            inflateLayout(inflater, container, R.layout.fragment_home_browser);
            RecyclerView recyclerSites = (RecyclerView) findView(R.id.recyclerSites);
            recyclerSites.setLayoutManager(new GridLayoutManager(this.context, 4));
            // Copied into a new list so the adapter does not hold the list returned by the
            // settings itself.
            ArrayList sites = new ArrayList(AppSettings.getSites().getList());
            this.sitesAdapter = new TopSiteAdapter(this.context, sites);
            recyclerSites.setAdapter(this.sitesAdapter);
            this.sitesAdapter.setOnItemClickedListener(new BaseRecyclerAdapter.OnItemClickedListener() {
                @Override
                public final void onItemClicked(int position) {
                    openSite(position);
                }
            });
            TextView tvHowTo = (TextView) findView(R.id.tvHowTo);
            final LinearLayout howToWrapper = (LinearLayout) findView(R.id.llHowToWrapper);
            tvHowTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    toggleHowTo(howToWrapper, v);
                }
            });
        }
        return this.rootView;
    }

    private void openSite(int position) {
        // Looked up before the browser starts; a null holder means this tap is neither counted nor
        // shown.
        InterstitialAdHolder adHolder = AdManager.getInterstitialAd("general");
        ModelURL site = (ModelURL) this.sitesAdapter.getData(position);
        Intent intent = new Intent(this.context, BrowserActivity.class);
        intent.putExtra("url", site.getUrl());
        startActivity(intent);
        // show the ad on every fifth opened site
        if (adHolder != null && this.showAds) {
            // The counter is a static field on AdManager, so it carries over between fragment
            // instances. Traced: taps one to four raise it to 4 with no ad shown. The fifth tap
            // reaches 5, calls showIfReady and resets the counter to 0 whether or not an ad was
            // ready.
            AdManager.adLoadCount++;
            if (AdManager.adLoadCount >= 5) {
                adHolder.showIfReady();
                AdManager.adLoadCount = 0;
            }
        }
    }

    private void toggleHowTo(LinearLayout howToWrapper, View v) {
        this.expanded = !this.expanded;
        howToWrapper.setVisibility(this.expanded ? View.VISIBLE : View.GONE);
    }
}
