/*
 * Keeps the item list for a RecyclerView and lets subclasses inflate rows and build BaseViewHolder
 * rows that report clicks back through the adapter's own listener fields. The list is never null,
 * because both the constructor and updateDataList replace a null argument with an empty ArrayList.
 * The adapter stores the caller's list reference rather than a copy. Changes made through
 * getDataList, or by the caller, show in the adapter but are only redrawn after a notify call.
 */
package com.fenrelor.snapdownloader.app.core.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, with the row layout given to the constructor and
 * item click and long-click listeners that the rows' BaseViewHolder wires.
 * <p>
 * The methods that change the list notify the whole data set; subclasses may notify the single
 * row on top of it.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }

    public interface OnItemLongClickedListener {
        void onItemLongClicked(int position);
    }

    private final Context context;
    private final int layoutId;
    private List<T> dataList;
    private OnItemClickedListener onItemClickedListener;
    private OnItemLongClickedListener onItemLongClickedListener;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        // Layout id 0 means the one-argument inflateView has no layout to inflate, so a subclass
        // using this constructor passes its own layout to the two-argument form.
        this(context, dataList, 0);
    }

    public BaseRecyclerAdapter(Context context, List<T> dataList, @LayoutRes int layoutId) {
        this.context = context;
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
        this.layoutId = layoutId;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Inflates the constructor's row layout into the parent's layout params, without attaching.
     */
    public View inflateView(ViewGroup parent) {
        return inflateView(parent, layoutId);
    }

    public View inflateView(ViewGroup parent, @LayoutRes int layoutId) {
        // The inflater comes from the adapter's context, not from the parent's.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public T getData(int position) {
        // A position outside 0..getItemCount()-1 throws IndexOutOfBoundsException, as List.get
        // does.
        return dataList.get(position);
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void addData(T item) {
        dataList.add(item);
        notifyDataSetChanged();
    }

    public void addData(int position, T item) {
        // The position may equal getItemCount() to append; a larger position makes List.add throw.
        dataList.add(position, item);
        notifyDataSetChanged();
    }

    public void removeData(T item) {
        // remove(Object) drops only the first element equal to item. If nothing matches, the list
        // is unchanged but the adapter still notifies.
        dataList.remove(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Removes by index, so every later row shifts up by one; an out-of-range position throws.
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public void changeData(int position, T item) {
        dataList.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * Shows the given list in place of the current one.
     */
    public void updateDataList(List<T> list) {
        // A null argument shows an empty list instead of failing later in getItemCount.
        dataList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    /**
     * Empties the list.
     */
    public void cleanUp() {
        // clear() empties the list object itself, so a list the caller passed in is emptied too.
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        onItemClickedListener = listener;
    }

    public void setOnItemLongClickedListener(OnItemLongClickedListener listener) {
        onItemLongClickedListener = listener;
    }

    /**
     * A row holder: a click on the row reports its adapter position to the item click listener,
     * a long click to the long-click listener.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        protected final Context context;

        /**
         * Because the holder is an inner class, it reads the adapter's listener fields at click
         * time, so listeners set after rows exist still take effect.
         */
        public BaseViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            itemView.setOnClickListener(v -> {
                // getAdapterPosition is NO_POSITION while the row is pending removal or the
                // adapter has unapplied changes; the click is ignored then.
                int position = getAdapterPosition();
                if (onItemClickedListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickedListener.onItemClicked(position);
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (onItemLongClickedListener == null || position == RecyclerView.NO_POSITION) {
                    // Returning false leaves the long press unconsumed, so it is not treated as
                    // handled.
                    return false;
                }
                onItemLongClickedListener.onItemLongClicked(position);
                return true;
            });
        }
    }
}
