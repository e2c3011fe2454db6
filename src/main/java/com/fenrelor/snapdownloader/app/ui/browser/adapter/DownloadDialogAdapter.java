/*
 * Lists the download choices for one media item in a dialog: each BrowserMediaModel becomes a row
 * built from browser_download_dialog_item with a label and a size. The label falls back from
 * quality to ext to a fixed extension picked by the isVideo flag given at construction. An unknown
 * size shows as an ellipsis.
 */
package com.fenrelor.snapdownloader.app.ui.browser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.ui.browser.model.BrowserMediaModel;
import com.fenrelor.snapdownloader.app.ui.browser.utils.FileUtils;

import java.util.List;

public class DownloadDialogAdapter extends BaseRecyclerAdapter<DownloadDialogAdapter.ViewHolder, BrowserMediaModel> {

    /**
     * Picks the last-resort label: "mp4" when true, "mp3" when false; the constructor always sets
     * it, so the default is never what binding sees.
     */
    private boolean isVideo = true;

    public DownloadDialogAdapter(Context baseContext, List<BrowserMediaModel> models, boolean isVideo) {
        super(baseContext, models, R.layout.browser_download_dialog_item);
        this.isVideo = isVideo;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        BrowserMediaModel model = getData(pos);
        String name = model.quality;

        // Quality and ext are each skipped when null, empty or "unknown"; e.g. quality "unknown"
        // with ext "webm" gives "webm", and both empty gives "mp4" for video.
        if (TextUtils.isEmpty(name) || name.equals("unknown")) {
            name = model.ext;
        }

        if (TextUtils.isEmpty(name) || name.equals("unknown")) {
            name = isVideo ? "mp4" : "mp3";
        }

        holder.textName.setText(name);
        // A size of zero or below is taken as not yet known.
        if (model.size > 0) {
            holder.textSize.setText(FileUtils.formatFileSize(model.size));
        } else {
            holder.textSize.setText("...");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.browser_download_dialog_item);
        return new ViewHolder(getContext(), view);
    }

    class ViewHolder extends BaseViewHolder {
        private TextView textName;
        private TextView textSize;

        ViewHolder(Context context, View itemView) {
            super(context, itemView);
            try {
                textName = itemView.findViewById(R.id.textName);
                textSize = itemView.findViewById(R.id.textSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
