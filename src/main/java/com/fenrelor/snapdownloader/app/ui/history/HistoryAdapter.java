/*
 * Binds History records to rows inflated from the history_item layout, showing the name, the URL
 * and an icon loaded for that URL. The data list is held by BaseRecyclerAdapter. Rows read it by
 * position and cast each entry to History, so the list must contain only History objects.
 */
package com.fenrelor.snapdownloader.app.ui.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.utils.ImageLoader;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.table.History;

import java.util.List;

public final class HistoryAdapter extends BaseRecyclerAdapter {

	public HistoryAdapter(Context context, List dataList) {
		super(context, dataList, R.layout.history_item);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new HistoryViewHolder(this.getContext(), this.inflateView(parent));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
		History history = (History) this.getData(position);
		holder.nameText.setText(history.getName());
		String url = history.getUrl();
		holder.urlText.setText(url);
		// The icon is requested on every bind, so a recycled row gets the icon of its new URL.
		ImageLoader.loadIcon(history.getUrl(), holder.thumbnail);
	}

	/**
	 * Looks up its three child views once when it is created, so binding reuses them without
	 * calling findViewById again.
	 */
	final class HistoryViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
		private TextView urlText;
		private TextView nameText;
		private ImageView thumbnail;

		HistoryViewHolder(Context context, View view) {
			super(context, view);
			this.thumbnail = view.findViewById(R.id.imageView);
			this.nameText = view.findViewById(R.id.textName);
			this.urlText = view.findViewById(R.id.textUrl);
		}
	}
}
