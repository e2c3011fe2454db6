/*
 * Feeds a freshly loaded media list into the fragment's file adapter, signals the change, then
 * refreshes the fragment's empty view.
 */
package com.fenrelor.snapdownloader.app.ui.main.home;

import com.fenrelor.snapdownloader.app.utils.MediaQuery;
import com.fenrelor.snapdownloader.app.model.ModelFile;

import java.util.ArrayList;

final class ReloadCallback implements MediaQuery.OnMediaLoadedListener {

    final DownloadFragment fragment;

    ReloadCallback(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoaded(ArrayList<ModelFile> list) {
        fragment.fileAdapter.updateDataList(list);
        fragment.fileRecycler.notifyDataSetChanged();
        // Checked last, after the new list is in place.
        fragment.updateEmptyView();
    }
}
