/*
 * Shows the stored browsing history in a list and lets the user act on each entry. Tapping an
 * entry posts an OpenUrlInNewTab event on the app bus and closes the activity. A long press opens
 * a dialog with four actions: open, open incognito, delete and bookmark. The clear menu item asks
 * for confirmation, then deletes every record in the adapter and empties the list. The dialog
 * field is shared: the long-press handler builds the dialog and the dialog's item handler
 * dismisses it.
 */
package com.fenrelor.snapdownloader.app.ui.history;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.BannerAd;
import com.fenrelor.snapdownloader.app.core.base.BaseAdActivity;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.table.Bookmark;
import com.fenrelor.snapdownloader.app.table.History;
import com.fenrelor.snapdownloader.app.ui.browser.adapter.SimpleTextAdapter;
import com.fenrelor.snapdownloader.app.ui.browser.bus.BrowserEvents;

import java.util.Arrays;
import java.util.List;

public class HistoryActivity extends BaseAdActivity {
	/**
	 * Holds the most recent long-press dialog. It is assigned before the dialog is shown, so it is
	 * set by the time any of its items can be tapped.
	 */
	MaterialDialog dialog;
	protected RecyclerView recyclerView;
	HistoryAdapter adapter;
	private Handler handler = new Handler();

	@Override
	public BannerAd getAdBanner() {
		// The banner is looked up in AdManager under the "main" key.
		return AdManager.getBannerAd("main");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activiy_simple_list);
		setupActionBar("History", true);

		recyclerView = createSimpleRecyclerView(R.id.recyclerView,
				createHorizontalDecoration(0));
		// History is loaded once, when the activity is created.
		final List<History> historyList = History.getAll();

		adapter = new HistoryAdapter(mContext, historyList);
		adapter.setOnItemClickedListener(new BaseRecyclerAdapter.OnItemClickedListener() {
			@Override
			public void onItemClicked(int position) {
				final History history = (History) adapter.getData(position);
				// The URL is handed over as a bus event rather than opened here; finish then
				// closes the list.
				MyApp.getBus().post(
						new BrowserEvents.OpenUrlInNewTab(history.getUrl()));
				finish();
			}
		});
		adapter.setOnItemLongClickedListener(new BaseRecyclerAdapter.OnItemLongClickedListener() {
			@Override
			public void onItemLongClicked(final int position) {
				final History history = (History) adapter.getData(position);
				// The order of the labels fixes the numbers used by the switch below: 0 open, 1
				// incognito, 2 delete, 3 bookmark.
				final SimpleTextAdapter simpleTextAdapter = new SimpleTextAdapter(
						mContext, Arrays.asList("Open in new tab",
								"Open in new incognito tab", "Delete item",
								"Bookmark this"),
						R.layout.history_dialog_list_item);
				simpleTextAdapter
						.setOnItemClickedListener(new BaseRecyclerAdapter.OnItemClickedListener() {
							@Override
							public void onItemClicked(int item) {
								// The dialog is dismissed before any action, so it does not stay
								// open after finish or a row removal.
								dialog.dismiss();
								switch (item) {
								case 0:
									MyApp.getBus().post(
											(new BrowserEvents.OpenUrlInNewTab(
													history.getUrl())));
									finish();
									break;
								case 1:
									// The same event as case 0, with the INCOGNITO location added.
									MyApp.getBus()
											.post((new BrowserEvents.OpenUrlInNewTab(
													history.getUrl(),
													BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO)));
									finish();
									break;
								case 2:
									// The record is removed from storage first, then the row at
									// the long-pressed position is removed from the adapter.
									history.delete();
									adapter.removeItem(position);
									break;
								case 3:
									String url = history.getUrl();
									String name = history.getName();
									// A URL that is already bookmarked only shows a toast, so no
									// duplicate bookmark is added.
									if (!Bookmark.isContained(url)) {
										Bookmark.addItem(name, url);
										makeToast("Adding bookmark...");

									} else {
										makeToast("This is already bookmark url");
									}
									break;
								default:
									break;
								}
							}
						});
				// A new dialog is built for every long press and replaces the one stored in the
				// field.
				dialog = (new MaterialDialog.Builder(mContext))
						.adapter(simpleTextAdapter, null).build();
				// The divider is added after build, because getRecyclerView is read from the
				// dialog once it is built.
				dialog.getRecyclerView()
						.addItemDecoration(createHorizontalDecoration(16));
				dialog.show();
			}
		});
		recyclerView.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_clear:
			// When the history is empty, the click is consumed and no dialog is shown.
			if (adapter.isEmpty()) {
				return true;
			}
			(new MaterialDialog.Builder(mContext))
					.content("Clear all history?")
					.positiveText("Clear")
					.negativeText("Cancel")
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog,
								DialogAction which) {
							// Each record is deleted from storage, then cleanUp clears the rows
							// the loop just iterated over.
							for (Object item : adapter.getDataList()) {
								((History) item).delete();
							}
							adapter.cleanUp();
						}
					}).show();

			return true;
		}
		// Menu items other than clear go to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
