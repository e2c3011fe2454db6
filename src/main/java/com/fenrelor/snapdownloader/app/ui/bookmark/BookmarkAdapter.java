/*
 * Binds Bookmark rows for the bookmark screen, using one layout for both folders and plain
 * bookmarks, with the view type deciding what is filled in. Every row shows the name, and only
 * bookmark rows get the URL text and a site icon loaded from that URL. Row taps and long presses
 * go through the base adapter's listeners. The more button reports its row position through the
 * separate clickListener field.
 */
package com.fenrelor.snapdownloader.app.ui.bookmark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.utils.ImageLoader;
import com.fenrelor.snapdownloader.app.core.adapter.BaseRecyclerAdapter;
import com.fenrelor.snapdownloader.app.table.Bookmark;

import java.util.List;

public final class BookmarkAdapter extends BaseRecyclerAdapter {
    BookmarkAdapter.ItemClickListener clickListener;

    public BookmarkAdapter(Context context, List list) {
        super(context, list, R.layout.bookmark_view_item);
    }

    // Folders use view type 0, bookmarks view type 1
    @Override
    public final int getItemViewType(int position) {
        return ((Bookmark)this.getData(position)).isFolder()?0:1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookmarkAdapter.ViewHolder viewHolder = (BookmarkAdapter.ViewHolder)holder;
        Bookmark bookmark = (Bookmark)this.getData(position);
        viewHolder.nameView.setText(bookmark.getName());
        // RecyclerView pools holders by view type, so a folder row never reuses a holder whose URL
        // and icon were filled in for a bookmark.
        if(this.getItemViewType(position) == 1) {
            String url = bookmark.getUrl();
            viewHolder.urlView.setText(url);
            ImageLoader.loadIcon(bookmark.getUrl(), viewHolder.iconView);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used here. Both kinds of row use the same layout and differ only in what
        // onBindViewHolder sets.
        return new BookmarkAdapter.ViewHolder(this.getContext(), this.inflateView(parent, R.layout.bookmark_view_item));
    }

    public interface ItemClickListener {
        void onClicked(int position);
    }

    final class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView iconView;
        private ImageView moreButton;
        private TextView nameView;
        private TextView urlView;

        ViewHolder(Context context, View view) {
            super(context, view);

            // If a lookup or the listener setup throws, the exception is printed and any field not
            // yet assigned stays null.
            try {
                this.iconView = view.findViewById(R.id.imageIcon);
                this.moreButton = view.findViewById(R.id.buttonMore);
                this.nameView = view.findViewById(R.id.textName);
                this.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clickedView) {
                        // The position is read at click time, not at bind time, so it follows
                        // items that have moved since the holder was bound.
                        int position = ViewHolder.this.getLayoutPosition();
                        if(BookmarkAdapter.this.clickListener != null) {
                            BookmarkAdapter.this.clickListener.onClicked(position);
                        }

                    }
                });
                this.urlView = view.findViewById(R.id.textUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
