/*
 * Shows a column's media items one per row, kept sorted by their order value. setItems copies the
 * given items into the adapter's own list, stores the column and always re-sorts. setDescending
 * re-sorts only when the direction actually changes, and both paths end in notifyDataSetChanged.
 * Each bound holder receives the shared column together with its own item.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.publish.app.R;
import com.bravano.vvportal.entity.SpecialColumn;
import com.bravano.vvportal.multimedia.entity.MediaItem;
import com.bravano.vvportal.recyclerview.viewholder.SpecialDetailItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialDetailAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List<MediaItem> items;
    private SpecialColumn column;
    /**
     * Direction of the current sort; it is public, but assigning it directly neither re-sorts nor
     * refreshes the list.
     */
    public boolean descending;

    public SpecialDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SpecialDetailItemHolder) holder, position);
    }

    public void bindItem(SpecialDetailItemHolder holder, int position) {
        MediaItem item = items.get(position);
        holder.bind(column, item);
    }

    public void setItems(List<MediaItem> items, SpecialColumn column, boolean descending) {
        this.column = column;
        this.items.clear();
        // The items are copied into the adapter's list, so sorting never reorders the caller's
        // list; a null list leaves the adapter empty.
        if (items != null) this.items.addAll(items);
        sortItems(descending, true);
    }

    public void sortItems(boolean descending, boolean force) {
        // force skips the unchanged-direction shortcut, which setItems needs because fresh items
        // arrive unsorted.
        if (force || this.descending != descending) {
            this.descending = descending;

            // Sorts ascending by order or reverses the result: orders 3, 1, 2 become 1, 2, 3, or
            // 3, 2, 1 when descending.
            Collections.sort(this.items, (o1, o2) -> descending ? -(o1.order - o2.order) : (o1.order - o2.order));

            notifyDataSetChanged();
        }
    }

    public void setDescending(boolean descending) {
        sortItems(descending,  false);
    }

    public SpecialDetailItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.holder_special_detail_content_item, parent, false);
        return new SpecialDetailItemHolder(itemView);
    }
}
