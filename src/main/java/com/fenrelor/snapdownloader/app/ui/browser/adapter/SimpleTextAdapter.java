/*
 * Shows a list of strings, one per row, each written into the row's TextView with id textName.
 */
package com.fenrelor.snapdownloader.app.ui.browser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;

import java.util.List;

public class SimpleTextAdapter extends BaseRecyclerAdapter<SimpleTextAdapter.ViewHolder, String> {

    /**
     * The item argument is handed to the base adapter as the row layout, so any layout holding a
     * textName view can be used.
     */
    public SimpleTextAdapter(Context context, List<String> data, int item) {
        super(context, data, item);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String item = getData(position);
        holder.textName.setText(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent);
        return new ViewHolder(getContext(), view);
    }

    class ViewHolder extends BaseViewHolder {
        private TextView textName;

        ViewHolder(Context context, View itemView) {
            super(context, itemView);
            // The row layout must contain a textName view, or onBindViewHolder calls setText on a
            // null field.
            textName = itemView.findViewById(R.id.textName);
        }
    }
}
