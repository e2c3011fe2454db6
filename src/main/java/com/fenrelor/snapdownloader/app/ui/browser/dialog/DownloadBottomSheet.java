/*
 * Builds and shows a BottomSheetDialog in one static call. It fills the name, url and duration
 * views, then binds a video list and an audio list, each through a DownloadDialogAdapter. Each
 * list's click listener dismisses the sheet and forwards the row position together with the
 * current name text. The name is read at click time, so edits made in the sheet reach the
 * listener. Positions index the list the row came from, so callers map them back into video or
 * audio themselves.
 */
package com.fenrelor.snapdownloader.app.ui.browser.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.ui.browser.adapter.DownloadDialogAdapter;
import com.fenrelor.snapdownloader.app.ui.browser.model.BrowserMediaModel;

import java.util.ArrayList;

/**
 * The download chooser: a bottom sheet with the file name (the page title, editable), the page
 * and the duration, and the video and audio qualities found. Tapping a row closes the sheet and
 * reports its position in its list with the entered name.
 */
public class DownloadBottomSheet {

    public interface DownloadActionListener {
        void onVideoClicked(int position, String text);

        void onMusicClicked(int position, String text);
    }

    public static void showDownloadBottomSheet(Context context, String pageUrl, String title, int duration,
                                               ArrayList<BrowserMediaModel> video, ArrayList<BrowserMediaModel> audio,
                                               final DownloadActionListener listener) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.dialog_download_bottom_sheet);
        // The dialog's views can be found only after setContentView, so this order is required.
        final EditText editName = dialog.findViewById(R.id.editName);
        editName.setText(title);
        ((TextView) dialog.findViewById(R.id.textUrl)).setText(pageUrl);
        TextView textDuration = dialog.findViewById(R.id.textDuration);
        // formatElapsedTime takes seconds, so 3725 shows as 1:02:05. A duration of 0 or less hides
        // the view instead.
        textDuration.setText(DateUtils.formatElapsedTime(duration));
        textDuration.setVisibility(duration > 0 ? View.VISIBLE : View.GONE);

        // The flag tells DownloadDialogAdapter which kind of rows it shows; the audio list passes
        // false.
        bindList(dialog, R.id.textVideo, R.id.recyclerVideo, video, true, position -> {
            // Dismissal comes before the callback, so the sheet is already closing if the listener
            // opens another dialog.
            dialog.dismiss();
            listener.onVideoClicked(position, editName.getText().toString());
        });
        bindList(dialog, R.id.textAudio, R.id.recyclerAudio, audio, false, position -> {
            dialog.dismiss();
            listener.onMusicClicked(position, editName.getText().toString());
        });
        dialog.show();
    }

    /**
     * An empty list hides its header and its rows.
     */
    private static void bindList(BottomSheetDialog dialog, int headerId, int listId, ArrayList<BrowserMediaModel> models,
                                 boolean isVideo, BaseRecyclerAdapter.OnItemClickedListener clickListener) {
        // A null list is treated like an empty one, so a caller may pass null for a missing kind.
        boolean empty = models == null || models.isEmpty();
        dialog.findViewById(headerId).setVisibility(empty ? View.GONE : View.VISIBLE);
        RecyclerView recyclerView = dialog.findViewById(listId);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) return;
        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        // The adapter keeps the models list itself, since BaseRecyclerAdapter stores the
        // reference.
        DownloadDialogAdapter adapter = new DownloadDialogAdapter(dialog.getContext(), models, isVideo);
        // BaseViewHolder rows report adapter positions, which equal indices into models here.
        adapter.setOnItemClickedListener(clickListener);
        recyclerView.setAdapter(adapter);
    }
}
