/*
 * Shows the bookmarks stored under one parent id and lets the user open, edit or delete them.
 * Tapping a folder starts another instance of this screen for that folder, so nested folders form
 * a stack of screens. Tapping a bookmark posts an open-in-new-tab event on the app bus and
 * finishes every screen in the static list at once. A long press or the row's more button opens a
 * four-item menu whose actions post the same bus events or change the stored Bookmark. The list is
 * reloaded from storage in onResume, so it reflects changes made while another screen was in
 * front.
 */
package com.fenrelor.snapdownloader.app.ui.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.BannerAd;
import com.fenrelor.snapdownloader.app.core.base.BaseAdActivity;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.table.Bookmark;
import com.fenrelor.snapdownloader.app.ui.browser.adapter.SimpleTextAdapter;
import com.fenrelor.snapdownloader.app.ui.browser.bus.BrowserEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookmarkActivity extends BaseAdActivity {
    // Every bookmark screen not yet destroyed, so that opening a URL can close them all at once
    private static List<BookmarkActivity> openActivities;
    protected RecyclerView recyclerView;
    private BookmarkAdapter adapter;
    private MaterialDialog dialog;
    private Long parentId;

    /**
     * Finishes each registered screen, ignoring an exception from one so the rest still close,
     * then empties the list. finish() only schedules destruction, so each screen's onDestroy runs
     * after the clear and its remove finds nothing.
     */
    private static void closeAllActivities() {
        for (BookmarkActivity activity : openActivities) {
            try {
                activity.finish();
            } catch (Exception e) {
            }
        }
        openActivities.clear();
    }

    /**
     * Builds the intent for one level of the tree, passing the parent id under "PARAM", which
     * onCreate reads back. It also creates the static list if needed, so the list exists before
     * the first screen registers.
     */
    public static Intent createIntent(Context context, Long parentId) {
        Intent intent = new Intent(context, BookmarkActivity.class);
        intent.putExtra("PARAM", parentId);
        if (openActivities == null) {
            openActivities = new ArrayList();
        }
        return intent;
    }

    /**
     * A folder opens a child screen on top of this one and leaves the stack as it is. A plain
     * bookmark is handed to the browser over the bus, and then the whole stack of bookmark screens
     * is closed.
     */
    private void onItemClicked(int position) {
        Bookmark bookmark = (Bookmark) this.adapter.getData(position);
        if (bookmark.isFolder()) {
            startActivity(createIntent(this.mContext, bookmark.getId()));
            return;
        }
        MyApp.getBus().post(new BrowserEvents.OpenUrlInNewTab(bookmark.getUrl()));
        closeAllActivities();
    }

    private void onItemLongClicked(int position) {
        showContextMenu((Bookmark) this.adapter.getData(position), position);
    }

    private void onMoreClicked(int position) {
        showContextMenu((Bookmark) this.adapter.getData(position), position);
    }

    /**
     * Menu indexes follow the order of the labels. Items 0 and 1 open the URL in a normal or
     * incognito tab and close all bookmark screens, 2 opens the edit dialog, and 3 asks for
     * confirmation before deleting. The dialog is kept in a field so the item callback, which is
     * created before the dialog, can dismiss it.
     */
    private void showContextMenu(final Bookmark bookmark, final int position) {
        SimpleTextAdapter simpleTextAdapter = new SimpleTextAdapter(this.mContext, Arrays.asList("Open in new tab", "Open in new incognito tab", "Edit bookmark", "Delete bookmark"), R.layout.history_dialog_list_item);
        simpleTextAdapter.setOnItemClickedListener(new BaseRecyclerAdapter.OnItemClickedListener() {
            @Override
            public final void onItemClicked(int item) {
                BookmarkActivity.this.dialog.dismiss();
                switch (item) {
                    case 0:
                        MyApp.getBus().post(new BrowserEvents.OpenUrlInNewTab(bookmark.getUrl()));
                        closeAllActivities();
                        break;
                    case 1:
                        MyApp.getBus().post(new BrowserEvents.OpenUrlInNewTab(bookmark.getUrl(),
                                BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO));
                        closeAllActivities();
                        break;
                    case 2:
                        BookmarkActivity.this.showEditDialog(bookmark);
                        break;
                    case 3:
                        new MaterialDialog.Builder(BookmarkActivity.this.mContext).title("Delete Bookmark")
                                .content("Are you sure to delete bookmark \"" + bookmark.getName() + "\"?").positiveText("Delete")
                                .negativeText("Cancel").onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(MaterialDialog materialDialog, DialogAction action) {
                                        // Deletes the stored row (a folder's subfolders first),
                                        // then drops that row locally without reloading. position is
                                        // the position captured when the menu was opened.
                                        bookmark.removeFolder();
                                        bookmark.delete();
                                        BookmarkActivity.this.adapter.removeItem(position);
                                    }
                                }).show();
                        break;
                    default:
                        break;
                }
            }
        });
        // No list callback is given to the builder. Item clicks arrive through the
        // SimpleTextAdapter listener set above.
        this.dialog = new MaterialDialog.Builder(this.mContext).adapter(simpleTextAdapter, null).build();
        this.dialog.getRecyclerView().addItemDecoration(createHorizontalDecoration(16));
        this.dialog.show();
    }

    /**
     * Fills both fields from the bookmark. Save rejects an empty name or URL with a toast, and
     * otherwise writes both values to the bookmark and saves the row.
     */
    private void showEditDialog(final Bookmark bookmark) {
        View view = LayoutInflater.from(this).inflate(R.layout.browser_bookmark_edit_dialog, null);
        final EditText nameText = view.findViewById(R.id.textName);
        final EditText urlText = view.findViewById(R.id.textUrl);
        nameText.setText(bookmark.getName());
        urlText.setText(bookmark.getUrl());
        new MaterialDialog.Builder(this).title(R.string.title_edit_bookmark).customView(view, false).positiveText(R.string.save)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog materialDialog, DialogAction action) {
                        String name = nameText.getText().toString();
                        String url = urlText.getText().toString();
                        if (TextUtils.isEmpty(name)) {
                            BookmarkActivity.this.makeToast("Name can not be empty");
                        } else if (TextUtils.isEmpty(url)) {
                            BookmarkActivity.this.makeToast("Url can not be empty");
                        } else if (bookmark != null) {
                            bookmark.setName(name);
                            bookmark.setUrl(url);
                            bookmark.save();
                            // The bookmark came from the adapter's own data, so redrawing shows
                            // the new values without reloading from storage.
                            BookmarkActivity.this.adapter.notifyDataSetChanged();
                        }
                    }
                }).negativeText(R.string.action_cancel).show();
    }

    @Override
    public BannerAd getAdBanner() {
        // Banner for the "main" placement.
        return AdManager.getBannerAd("main");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.activiy_simple_list);
        setupActionBar("Bookmarks", true);
        // A missing extra gives 0, which is then passed to Bookmark.getAll as the parent id.
        this.parentId = getIntent().getLongExtra("PARAM", 0);
        this.recyclerView = createSimpleRecyclerView(R.id.recyclerView);
        this.adapter = new BookmarkAdapter(this.mContext, new ArrayList());
        this.adapter.setOnItemClickedListener(i -> onItemClicked(i));
        this.adapter.setOnItemLongClickedListener(i -> onItemLongClicked(i));
        // The more-button listener is set through the adapter's package-private field rather than
        // through a setter.
        this.adapter.clickListener = i -> onMoreClicked(i);
        this.recyclerView.setAdapter(this.adapter);
        // The list may be gone when the system recreates this screen in a new process
        if (openActivities == null) {
            openActivities = new ArrayList();
        }
        // Registered so that closeAllActivities can finish this screen. onDestroy removes it
        // again.
        openActivities.add(this);
    }

    @Override
    public void onDestroy() {
        // A screen left with back is let go here, not only when a bookmark is opened.
        openActivities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, not only on creation, so it picks up changes to
        // storage made while another screen was in front.
        this.adapter.updateDataList(Bookmark.getAll(this.parentId));
    }
}
