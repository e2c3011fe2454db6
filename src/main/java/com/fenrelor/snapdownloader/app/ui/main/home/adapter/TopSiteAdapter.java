/*
 * Shows top-site entries in a recycler list, each row holding a title and either a remotely loaded
 * icon or a "more" tile. Rows come from one layout through the base adapter; binding reads the
 * ModelURL at a position and switches visibility between the icon and the more view. The public
 * viewMode field changes which icon the more tile shows.
 */
package com.fenrelor.snapdownloader.app.ui.main.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.model.ModelURL;

import java.util.List;

public final class TopSiteAdapter extends BaseRecyclerAdapter {

    /**
     * Values for viewMode: MORE gives the more tile a white plus icon, while SITE leaves its icon
     * untouched.
     */
    public static final class DisplayMode {
        public static final int MORE = 1;
        public static final int SITE = 2;
        private static final int[] modes = {MORE, SITE};

        protected DisplayMode() {
        }
    }

    public int viewMode = DisplayMode.SITE;

    public TopSiteAdapter(Context context, List<ModelURL> list) {
        super(context, list, R.layout.item_home_top_site);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopSiteHolder(getContext(), inflateView(parent));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopSiteHolder topSiteHolder = (TopSiteHolder) holder;
        ModelURL modelURL = (ModelURL) getData(position);
        topSiteHolder.title.setText(modelURL.getName());
        if (modelURL.isMore()) {
            topSiteHolder.moreView.setVisibility(View.VISIBLE);
            topSiteHolder.icon.setVisibility(View.GONE);
            // In SITE mode the more icon stays as the layout or an earlier bind on this holder
            // left it.
            if (viewMode == DisplayMode.MORE) {
                topSiteHolder.moreIcon.setImageResource(R.drawable.ic_main_more_plus);
                topSiteHolder.moreIcon.setColorFilter(Color.WHITE);
            }
        } else {
            String iconUrl = modelURL.getIconUrl();
            ImageView iconView = topSiteHolder.icon;
            // Glide loads the URL asynchronously and scales the image to fit inside the view
            // without cropping.
            Glide.with(iconView).load(iconUrl).apply(RequestOptions.centerInsideTransform()).into(iconView);
            // Both visibilities are set on every bind because a reused holder may have shown the
            // other kind of row.
            topSiteHolder.icon.setVisibility(View.VISIBLE);
            topSiteHolder.moreView.setVisibility(View.GONE);
        }
    }

    final class TopSiteHolder extends BaseRecyclerAdapter.BaseViewHolder {

        TextView title;
        ImageView icon;
        ImageView moreIcon;
        View moreView;

        TopSiteHolder(Context context, View itemView) {
            super(context, itemView);
            title = itemView.findViewById(R.id.textView);
            icon = itemView.findViewById(R.id.imageView);
            moreView = itemView.findViewById(R.id.viewMore);
            moreIcon = itemView.findViewById(R.id.imageMore);
        }
    }
}
