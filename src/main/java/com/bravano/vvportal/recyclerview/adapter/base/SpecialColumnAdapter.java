/*
 * Lists special columns using one of two row layouts chosen once at construction, either an image
 * layout or a list layout. Every row is bound with its position, its column and the same header
 * banner. setData replaces the header and all columns, then refreshes the whole list.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.publish.app.R;
import com.bravano.vvportal.entity.Banner;
import com.bravano.vvportal.entity.SpecialColumn;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnListHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and mutable; changes made directly to this list need a notify call before they show.
     */
    public List<SpecialColumn> columns;
    private Banner header;

    private final LayoutInflater inflater;

    /**
     * Fixed for the adapter's lifetime, so every row uses the same layout and the view type is
     * ignored.
     */
    private final boolean useImgLayout;

    public SpecialColumnAdapter(Context context, boolean useImgLayout) {
        inflater = LayoutInflater.from(context);
        columns = new ArrayList<>();
        this.useImgLayout = useImgLayout;
    }

    public SpecialColumnAdapter(Context context, boolean useImgLayout, Banner header, ArrayList<SpecialColumn> columns) {
        this(context, useImgLayout);
        this.header = header;
        // columns must not be null here, because addAll runs without the null check that setData
        // makes.
        this.columns.addAll(columns);
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (useImgLayout) {
            View itemView = inflater.inflate(R.layout.holder_banner_special_img, parent, false);
            return new SpecialColumnImgHolder(itemView);
        }
        else {
            View itemView = inflater.inflate(R.layout.holder_banner_special_list, parent, false);
            return new SpecialColumnListHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialColumn column = columns.get(position);
        // Both holder kinds receive the same arguments; the header is null if only the short
        // constructor was used and setData has not run.
        if (holder instanceof SpecialColumnImgHolder) {
            ((SpecialColumnImgHolder) holder).bind(position, header, column);
        } else if (holder instanceof SpecialColumnListHolder) {
            ((SpecialColumnListHolder) holder).bind(position, header, column);
        }
    }

    public void setData(List<SpecialColumn> columns, Banner header) {
        this.header = header;
        this.columns.clear();
        // A null list leaves the adapter empty instead of failing.
        if (columns != null)
            this.columns.addAll(columns);
        notifyDataSetChanged();
    }
}
