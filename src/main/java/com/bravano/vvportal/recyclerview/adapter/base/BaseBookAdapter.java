/*
 * Base for book adapters that fixes each item's pixel width and height once, at construction, from
 * the series-detail book dimensions read through the application's resources, for subclasses to
 * use when sizing rows.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.VVPApplication;

abstract public class BaseBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final int itemWidth;
    protected final int itemHeight;

    public BaseBookAdapter() {
        Resources resources = VVPApplication.instance.getResources();
        itemWidth = resources.getDimensionPixelSize(R.dimen.series_detail_book_width);
        itemHeight = resources.getDimensionPixelSize(R.dimen.series_detail_book_height);
    }
}
