/*
 * Carries out the file menu actions on one ModelFile: adding it to a playlist, deleting it after
 * confirmation, and showing its path with an option to copy it. Both playlist routes, whether to
 * the latest playlist or to one picked from a list, end in addAndToast, which reports the outcome
 * in a toast. The OnConfirmListener is told only after a confirmed delete, so the caller can react
 * to the file being gone.
 */
package com.fenrelor.snapdownloader.app.ui.main.filemenu.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.core.sort.SortOrder;
import com.fenrelor.snapdownloader.app.model.ModelFile;
import com.fenrelor.snapdownloader.app.table.PlayList;
import com.fenrelor.snapdownloader.app.table.PlayListItem;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.contract.ConfirmListeners;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.contract.FileMenuListeners;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.contract.PlayListListeners;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.dialog.ConfirmDialog;
import com.fenrelor.snapdownloader.app.ui.main.filemenu.dialog.PlayListAdapter;
import com.fenrelor.snapdownloader.app.ui.main.home.DownloadFragment;
import com.fenrelor.snapdownloader.app.utils.MediaUtils;

import java.io.File;
import java.util.List;

public final class FileMenuPresenter implements FileMenuListeners.FileActionListener {
    Context context;
    ConfirmListeners.OnConfirmListener listener;

    public FileMenuPresenter(Context context, ConfirmListeners.OnConfirmListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void addToPlayList(ModelFile modelFile, PlayList playList) {
        addAndToast(playList, modelFile);
    }

    /**
     * Null is checked before addChild is called, so a missing playlist yields a message instead of
     * an exception. After that, addChild's boolean alone decides between the other two messages.
     */
    private void addAndToast(PlayList playList, ModelFile modelFile) {
        String message;
        if (playList == null) {
            message = "No playlist";
        } else if (playList.addChild(modelFile)) {
            message = "Successfully added";
        } else {
            message = "Already added";
        }
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void addToPlayList(ModelFile modelFile) {
        // Skips the picker and targets PlayList.getLatest(), the same playlist the picker shows as
        // checked and uses for its OK button.
        addAndToast(PlayList.getLatest(), modelFile);
    }

    @Override
    public final void showPlayListPicker(final ModelFile modelFile) {
        final ConfirmDialog dialog = new ConfirmDialog(this.context);
        final PlayListListeners.OnPlayListSelectedListener playListListener = new PlayListListeners.OnPlayListSelectedListener() {
            @Override
            public final void onSelected(PlayList playList) {
                addToPlayList(modelFile, playList);
            }
        };
        // Newest first, with the latest playlist shown with the check mark.
        List<PlayList> playLists = PlayList.getAll(SortOrder.TIME_DESC);
        final PlayList latest = PlayList.getLatest();
        final PlayListAdapter adapter = new PlayListAdapter(dialog.context, playLists);
        adapter.selected = latest;
        // A row tap closes the dialog and adds the file to the tapped playlist. The listener reads
        // dialog.dialog only at tap time, which is why the dialog must be assigned below before it
        // is shown.
        adapter.setOnItemClickedListener(new BaseRecyclerAdapter.OnItemClickedListener() {
            @Override
            public final void onItemClicked(int i) {
                dialog.dialog.dismiss();
                playListListener.onSelected((PlayList) adapter.getData(i));
            }
        });
        // Built directly rather than through ConfirmDialog.show, because this dialog hosts the
        // adapter list. OK adds the file to the latest playlist without any row being tapped.
        dialog.dialog = new MaterialDialog.Builder(dialog.context).title("Playlist").adapter(adapter, null).positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                playListListener.onSelected(latest);
            }
        }).build();
        dialog.dialog.show();
    }

    @Override
    public final void confirmDelete(final ModelFile modelFile) {
        new ConfirmDialog(this.context).show("Delete file", "Would you like to delete this file?", "Delete", "Cancel", new PlayListListeners.ConfirmDialogListener() {
            @Override
            public final void onPositive() {
                // The file is removed from disk first, then its playlist entries by path, then
                // scanMediaFile runs on the now missing path. Only after that are
                // DownloadFragment.refreshPending and the caller's listener set. Playlist entries
                // are removed even when the file was already gone from disk.
                String path = modelFile.getPath();
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                PlayListItem.deleteItems(modelFile.getPath());
                MediaUtils.scanMediaFile(FileMenuPresenter.this.context, Uri.fromFile(new File(modelFile.getPath())));
                DownloadFragment.refreshPending = true;
                FileMenuPresenter.this.listener.onConfirm();
            }

            @Override
            public final void onNegative() {
            }
        });
    }

    @Override
    public final void showLocation(final ModelFile modelFile) {
        // The negative button is labelled COPY and does the copying, while OK has no action of its
        // own.
        new ConfirmDialog(this.context).show("Location", modelFile.getPath(), "OK", "COPY", new PlayListListeners.ConfirmDialogListener() {
            @Override
            public final void onPositive() {
            }

            @Override
            public final void onNegative() {
                ClipboardManager clipboardManager = (ClipboardManager) FileMenuPresenter.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // If getSystemService gives null, nothing is copied and no toast is shown.
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("clipboard", modelFile.getPath()));
                    Toast.makeText(FileMenuPresenter.this.context, "Copied successfully", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
