/*
 * Binds download snapshots to rows: a title from the file path, a status label, percent progress,
 * time left, speed, and an action button picked by status. Callers push new snapshots through
 * addOrUpdateItem and updateItemState. Button taps and the remove dialogs never edit the list
 * themselves. They disable the button or simply forward the download id to the public listener,
 * and the resulting state comes back later through those two methods. A row's button is enabled
 * again on its next bind.
 */
package com.fenrelor.snapdownloader.app.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.ui.browser.download.listener.ActionListener;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Data;
import com.fenrelor.snapdownloader.app.ui.browser.download.utils.Utils;
import com.fenrelor.snapdownloader.app.utils.ToastUtils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.List;

/**
 * Shows active downloads. Rows are matched by getId(), and finished or removed downloads drop out of
 * the list.
 */
public final class DownloadingAdapter extends BaseRecyclerAdapter {
    /**
     * May be null. Every forward checks it first, so without a listener the buttons and dialogs
     * have no effect beyond disabling the button.
     */
    public ActionListener listener;

    public DownloadingAdapter(Context context, List list) {
        super(context, list, R.layout.item_fm_downloading);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = this.inflateView(parent);
        return new DownloadViewHolder(this.getContext(), v);
    }

    /**
     * From API 23 up this only shows the file path in a toast. Below that it sends ACTION_VIEW
     * with a file URI and the MIME type Utils derives from it.
     */
    private void openDownloadedFile(final Download download, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ToastUtils.showToast(getContext(), "Downloaded Path:" + download.getFile());
        } else {
            Uri fileUri = Uri.fromFile(new File(download.getFile()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, Utils.getMimeType(getContext(), fileUri));
            getContext().startActivity(intent);
        }
    }

    /**
     * Opened from a row's menu button. Yes asks the listener to remove the download by id, and No
     * just closes the dialog.
     */
    private void showCancelDialog(final Download download, View view) {
        new MaterialDialog.Builder(getContext())
                .content(getContext().getString(R.string.cancel_title, download.getFile()))
                .positiveText(R.string.yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onRemoveDownload(download.getId());
                        }
                    }
                }).negativeText(R.string.no)
                .show();
    }

    /**
     * Shows the same remove dialog as the menu button. Returning true marks the long click as
     * consumed.
     */
    private boolean onItemLongClick(final Download download, View view) {
        new MaterialDialog.Builder(getContext())
                .content(getContext().getString(R.string.cancel_title, download.getFile()))
                .positiveText(R.string.yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onRemoveDownload(download.getId());
                        }
                    }
                }).negativeText(R.string.no)
                .show();

        return true;
    }

    private void pauseDownload(final DownloadViewHolder holder, final Download download, View view) {
        // Disabling first blocks repeat taps from sending the same request again; onBindViewHolder
        // enables the button on the next bind.
        holder.actionButton.setEnabled(false);
        if (listener != null) {
            listener.onPauseDownload(download.getId());
        }
    }

    /**
     * Used for PAUSED rows; resumeDownload below serves ADDED rows. Both forward the id to
     * onResumeDownload.
     */
    private void resumePausedDownload(final DownloadViewHolder holder, final Download download, View view) {
        holder.actionButton.setEnabled(false);
        if (listener != null) {
            listener.onResumeDownload(download.getId());
        }
    }

    private void resumeDownload(final DownloadViewHolder holder, final Download download, View view) {
        holder.actionButton.setEnabled(false);
        if (listener != null) {
            listener.onResumeDownload(download.getId());
        }
    }

    /**
     * Used for FAILED rows; forwards the id to onRetryDownload.
     */
    private void retryDownload(final DownloadViewHolder holder, final Download download, View view) {
        holder.actionButton.setEnabled(false);
        if (listener != null) {
            listener.onRetryDownload(download.getId());
        }
    }

    /**
     * Appends the download if it is not in the list yet, otherwise refreshes its row.
     */
    public final void addOrUpdateItem(@NonNull Download download) {
        // Linear scan, with -1 meaning no match. For ids [5, 7], a snapshot with id 7 gives
        // position 1, so row 1 is replaced and rebound. A snapshot with id 9 gives -1 and is
        // appended at index 2.
        int position = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (((Download) getData(i)).getId() == download.getId()) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            addData(download);
            // addData runs first, so getItemCount() - 1 is the new row's index.
            notifyItemInserted(getItemCount() - 1);
        } else {
            // The newer snapshot replaces the stored object, so the rebind shows its progress and status.
            changeData(position, download);
            notifyItemChanged(position);
        }
    }

    /**
     * Removes the row of a completed, removed or deleted download, otherwise replaces the row's data.
     */
    public final void updateItemState(@NonNull Download download) {
        int position = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (((Download) getData(i)).getId() == download.getId()) {
                position = i;
                break;
            }
        }
        // Ids not in the list are ignored here, so a terminal status for an unseen download adds
        // nothing.
        if (position != -1) {
            switch (download.getStatus()) {
                case REMOVED:
                case DELETED:
                    removeItem(position);
                    notifyItemRemoved(position);
                    break;
                case COMPLETED:
                    removeItem(position);
                    notifyItemRemoved(position);
                    break;
                default:
                    changeData(position, download);
                    notifyItemChanged(position);
                    break;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DownloadViewHolder vh = (DownloadViewHolder) holder;
        // Holders are recycled. Clearing the old listener and re-enabling the button keeps one
        // row's action and disabled state from leaking into another. A status with no case below,
        // such as NONE, leaves the button without a click listener.
        vh.actionButton.setOnClickListener(null);
        vh.actionButton.setEnabled(true);
        final Download data = (Download) this.getData(position);
        final Status status = data.getStatus();
        vh.title.setText(Data.getNameFromUrl(data.getFile()));
        // status label chosen by the status
        String statusString;
        // CANCELLED, DELETED and ADDED show "Unknown".
        switch (status) {
            case NONE:
                statusString = "Not Queued";
                break;
            case QUEUED:
                statusString = "Waiting in Queue";
                break;
            case DOWNLOADING:
                statusString = "Downloading";
                break;
            case PAUSED:
                statusString = "Paused";
                break;
            case COMPLETED:
                statusString = "Done";
                break;
            case FAILED:
                statusString = "Error";
                break;
            case REMOVED:
                statusString = "Removed";
                break;
            default:
                statusString = "Unknown";
                break;
        }
        vh.statusText.setText(statusString);
        int progress = data.getProgress();
        // A progress of -1 is shown as 0, so both the bar and the text read 0%.
        if (progress == -1) {
            progress = 0;
        }
        vh.progressBar.setProgress(progress);
        vh.progressText.setText(getContext().getString(R.string.percent_progress, progress));

        // When getEtaInMilliSeconds() is -1, the remaining-time text is left empty instead of being formatted.
        if (data.getEtaInMilliSeconds() == -1L) {
            vh.remainText.setText("");
        } else {
            vh.remainText.setText(Utils.getETAString(getContext(), data.getEtaInMilliSeconds()));
        }

        // When getDownloadedBytesPerSecond() is 0, the speed text is left empty.
        if (data.getDownloadedBytesPerSecond() == 0L) {
            vh.speedText.setText("");
        } else {
            vh.speedText.setText(Utils.getDownloadSpeedString(getContext(), data.getDownloadedBytesPerSecond()));
        }

        // COMPLETED gets the eye icon and opens the file. QUEUED and DOWNLOADING get pause. ADDED
        // and PAUSED get the download icon and resume, and FAILED gets the download icon and
        // retry.
        switch (status) {
            case COMPLETED: {
                vh.actionButton.setImageResource(R.drawable.ic_browser_eye);
                vh.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        openDownloadedFile(data, view);
                    }
                });
                break;
            }
            case QUEUED:
            case DOWNLOADING: {
                vh.actionButton.setImageResource(R.drawable.ic_browser_pause);
                vh.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        pauseDownload(vh, data, view);
                    }
                });
                break;
            }

            case ADDED: {
                vh.actionButton.setImageResource(R.drawable.ic_browser_download);
                vh.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        resumeDownload(vh, data, view);
                    }
                });
                break;
            }

            case PAUSED: {
                vh.actionButton.setImageResource(R.drawable.ic_browser_download);
                vh.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        resumePausedDownload(vh, data, view);
                    }
                });
                break;
            }

            case FAILED: {
                vh.actionButton.setImageResource(R.drawable.ic_browser_download);
                vh.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        retryDownload(vh, data, view);
                    }
                });
                break;
            }
        }

        // The long click and the menu button both lead to the remove dialog for this row's
        // snapshot.
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                return onItemLongClick(data, view);
            }
        });

        vh.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showCancelDialog(data, view);
            }
        });
    }

    /**
     * Looks up each child view once per inflated row, so binds only set values and listeners.
     */
    final class DownloadViewHolder extends BaseViewHolder {
        TextView title;
        ProgressBar progressBar;
        TextView progressText;
        TextView speedText;
        TextView remainText;
        TextView statusText;
        ImageView actionButton;
        ImageView menuButton;

        DownloadViewHolder(Context context, View view) {
            super(context, view);
            title = view.findViewById(R.id.textTitle);
            progressBar = view.findViewById(R.id.progressBar);
            progressText = view.findViewById(R.id.textProgress);
            speedText = view.findViewById(R.id.textDownloadSpeed);
            remainText = view.findViewById(R.id.textRemain);
            statusText = view.findViewById(R.id.textStatus);
            actionButton = view.findViewById(R.id.buttonAction);
            menuButton = view.findViewById(R.id.imageMenu);
        }
    }
}
