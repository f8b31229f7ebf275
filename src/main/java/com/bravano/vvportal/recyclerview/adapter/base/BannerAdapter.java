/*
 * Turns a list of Banner entries into rows of many kinds, choosing a holder class from each
 * entry's type, and shows a single ChannelNoneHolder row when the list is empty. getItemViewType
 * maps each entry to a view type. onCreateViewHolder builds the matching holder from the shared
 * activity, resources, click and display listeners and span width. onBindViewHolder hands the
 * entry and its spec id to that holder. Holders that are LifecycleHolder are started and tracked
 * while attached and stopped when detached, so the owner can restart, stop or release all
 * on-screen ones together. The creator supplies the positions map; subclasses fill items and may
 * set loaders and a page listener through the protected setters.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.publish.app.R;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.entity.Banner;
import com.bravano.vvportal.listener.BookHandler;
import com.bravano.vvportal.listener.BookSetLoader;
import com.bravano.vvportal.listener.ChannelLoader;
import com.bravano.vvportal.listener.ClickHandler;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.listener.HolderCallback;
import com.bravano.vvportal.recyclerview.viewholder.BaseImgListHolder;
import com.bravano.vvportal.recyclerview.viewholder.BaseNormalSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.BaseRecHolder;
import com.bravano.vvportal.recyclerview.viewholder.BigBannerHeaderHolder;
import com.bravano.vvportal.recyclerview.viewholder.BigBannerHolder;
import com.bravano.vvportal.recyclerview.viewholder.BigCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.BookPackageContentHolder;
import com.bravano.vvportal.recyclerview.viewholder.BookPackageCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNoneHolder;
import com.bravano.vvportal.recyclerview.viewholder.ImgListHolder;
import com.bravano.vvportal.recyclerview.viewholder.ImgListPageHolder;
import com.bravano.vvportal.recyclerview.viewholder.JournalHolder;
import com.bravano.vvportal.recyclerview.viewholder.LifecycleHolder;
import com.bravano.vvportal.recyclerview.viewholder.MicroHolder;
import com.bravano.vvportal.recyclerview.viewholder.NewsHolder;
import com.bravano.vvportal.recyclerview.viewholder.NormalSmallCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.NormalSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.NormalSmallPageHolder;
import com.bravano.vvportal.recyclerview.viewholder.PlaceholderHolder;
import com.bravano.vvportal.recyclerview.viewholder.RecEqualHolder;
import com.bravano.vvportal.recyclerview.viewholder.RecSeparateHolder;
import com.bravano.vvportal.recyclerview.viewholder.SliderHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnHolder;
import com.bravano.vvportal.recyclerview.viewholder.TitledImgListHolder;
import com.bravano.vvportal.recyclerview.viewholder.TitledImgListPageHolder;
import com.bravano.vvportal.resource.ResourceProvider;
import com.bravano.vvportal.util.DeviceUtil;

import java.util.ArrayList;

public abstract class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries are shown in list order. This class only reads the list, so subclasses must fill it
     * and notify the adapter.
     */
    protected final ArrayList<Banner> items;
    /**
     * Spec id for each adapter position, shared with the creator; a position with no stored id
     * reads as 0.
     */
    protected final SparseIntArray positions;
    protected final DisplayListener displayListener;

    protected final ResourceProvider resources;

    /**
     * Also checked in getItemViewType, where a BookSetActivity host on a tablet overrides every
     * row's type.
     */
    protected final Activity activity;

    /**
     * Read only when a book-package cover holder is created, so setPageListener must run before
     * such holders exist.
     */
    private BookPackageCoverHolder.CoverListener pageListener;

    /**
     * Passed to normal-small and slider holders when they are constructed; a holder built before
     * setListeners keeps the null it received then.
     */
    private BookSetLoader bookSetLoader;

    private ChannelLoader channelLoader;

    protected final LayoutInflater inflater;

    /**
     * Width handed to the holders that size their content by span.
     */
    private final int spanWidth;

    // 是否平板
    private final boolean isTablet;

    // 可见 holder
    private final ArrayList<LifecycleHolder> activeHolders;
    private final ClickHandler clickHandler;

    private HolderCallback holderCallback;

    private BookHandler bookHandler;

    /**
     * The tablet flag is read once here and stays fixed for the adapter's lifetime; the loaders
     * and the page listener stay null until their setters run.
     */
    public BannerAdapter(Activity activity, ClickHandler clickHandler, DisplayListener displayListener, BookHandler bookHandler, HolderCallback holderCallback, SparseIntArray positions, int spanWidth) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        resources = new ResourceProvider(activity.getResources());
        items = new ArrayList<>();
        this.positions = positions;

        this.displayListener = displayListener;

        this.spanWidth = spanWidth;
        this.isTablet = DeviceUtil.isTablet();

        activeHolders = new ArrayList<>();
        this.clickHandler = clickHandler;
        this.bookHandler = bookHandler;

        this.holderCallback = holderCallback;
    }

    @Override
    public int getItemCount() {
        int dataSize = items.size();
        // An empty list still yields one row, which getItemViewType marks as -1 so that the none
        // placeholder shows.
        return dataSize == 0 ? 1 : dataSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the empty case returns -1, and that value falls to the default branch in
        // onCreateViewHolder.
        if (items.size() == 0)
            return -1;

        // On a tablet inside BookSetActivity, every row ignores the entry's own type: a book set
        // type of 0 gives the cover holder (1002), and any other value gives the content holder
        // (1001).
        if (isTablet && activity instanceof BookSetActivity) {
            if (((BookSetActivity) activity).bookSetType == 0)
                return 1002;
            return 1001;
        }

        Banner item = getItem(position);
        int viewType = item.type;

        // Type 14 is split by layout mode: modes 0 and 1 give 1401, the separate recommendation
        // holder; any other mode gives 1402, the equal one.
        if (viewType == 14) {
            viewType = isSmallType(item.layoutMode) ? 1401 : 1402;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type selects a layout and a holder variant, and related types share a layout while
        // differing by flags. For example, 6 and 8 are paged image lists without and with a title,
        // and 7 and 9 are their non-paged forms. Any unlisted type, including -1, gets the none
        // holder.
        switch (viewType) {
            case 1:
                return createBigHolder(parent, false);
            // Type 2 has a cover, 3 has none, and 16 is the paged form.
            case 2:
                return createNormalSmallHolder(parent, true, false);
            case 3:
                return createNormalSmallHolder(parent, false, false);
            case 4:
                return createSliderHolder(parent);
            case 5:
                return createBigCoverHolder(parent);
            case 6:
                return createImgListHolder(parent, false, true);
            case 7:
                return createImgListHolder(parent, false, false);
            case 8:
                return createImgListHolder(parent, true, true);
            case 9:
                return createImgListHolder(parent, true, false);
            case 11:
                return createMicroHolder(parent);
            case 12:
                return createBigHolder(parent, true);
            case 13:
                return createNewsHolder(parent);
            case 1401:
                return createRecHolder(parent, true);
            case 1402:
                return createRecHolder(parent, false);
            case 15:
                return createJournalHolder(parent);
            case 16:
                return createNormalSmallHolder(parent, false, true);
            case 1001:
                return createBookPackageContentHolder(parent);
            case 1002:
                return createBookPackageCoverHolder(parent);
            case 20:
                return createSpecialColumnHolder(parent, false);
            case 21:
                return createSpecialColumnHolder(parent, true);
            default:
                return createNoneHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checked first because in the empty case there is no entry at this position to fetch.
        if (holder instanceof ChannelNoneHolder) {
            ((ChannelNoneHolder) holder).bind();
            return;
        }
        Banner item = items.get(position);
        // SparseIntArray returns 0 for a position without a spec id, and the value is boxed before
        // it reaches the holders.
        Integer specId = positions.get(position);
        // The first matching instanceof branch wins, so this order decides which bind runs for a
        // holder that matches several checks; a holder that matches none is left unbound.
        if (holder instanceof BigCoverHolder) {
            ((BigCoverHolder) holder).bind(position, item, specId);
        } else if (holder instanceof BaseImgListHolder) {
            ((BaseImgListHolder) holder).bind(position, item, specId);
        } else if (holder instanceof BookPackageContentHolder) {
            ((BookPackageContentHolder) holder).bind(position, item, specId);
        } else if (holder instanceof BookPackageCoverHolder) {
            ((BookPackageCoverHolder) holder).bind(item);
        } else if (holder instanceof SliderHolder) {
            ((SliderHolder) holder).bind(item);
        } else if (holder instanceof BaseRecHolder) {
            ((BaseRecHolder) holder).bind(position, item);
        } else if (holder instanceof NewsHolder) {
            ((NewsHolder) holder).bind(position, item);
        } else if (holder instanceof JournalHolder) {
            ((JournalHolder) holder).bind(position, item, specId);
        } else if (holder instanceof LifecycleHolder) {
            ((LifecycleHolder) holder).bind(position, item, specId);
        } else if (holder instanceof BaseNormalSmallHolder) {
            ((BaseNormalSmallHolder) holder).bind(position, item, specId);
        } else if (holder instanceof MicroHolder) {
            ((MicroHolder) holder).bind(position, item, specId);
        } else if (holder instanceof PlaceholderHolder) {
            ((PlaceholderHolder) holder).bind();
        } else if (holder instanceof SpecialColumnHolder) {
            ((SpecialColumnHolder) holder).bind(position, item);
        }
    }

    private RecyclerView.ViewHolder createNoneHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.holder_channel_none, parent, false);
        return new ChannelNoneHolder(itemView);
    }

    private RecyclerView.ViewHolder createSpecialColumnHolder(ViewGroup parent, boolean asPage) {
        View itemView = inflater.inflate(R.layout.holder_banner_special_column, parent, false);
        return new SpecialColumnHolder(itemView, activity, asPage);
    }

    private RecyclerView.ViewHolder createImgListHolder(ViewGroup parent, boolean hasTitle, boolean asPage) {
        View itemView = inflater.inflate(R.layout.holder_banner_img_list, parent, false);
        // hasTitle picks the titled variant and asPage the paged one, giving four holder classes
        // over one layout.
        return hasTitle ? (asPage ? new TitledImgListPageHolder(itemView, activity, resources, clickHandler, displayListener) : new TitledImgListHolder(itemView, activity, resources, clickHandler, displayListener))
                : (asPage ? new ImgListPageHolder(itemView, activity, resources, clickHandler, displayListener) : new ImgListHolder(itemView, activity, resources, clickHandler, displayListener));
    }

    private RecyclerView.ViewHolder createBookPackageCoverHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.holder_banner_book_package_cover, parent, false);
        // pageListener is captured at this moment; replacing it later does not reach this holder.
        return new BookPackageCoverHolder(itemView, displayListener, resources, pageListener);
    }

    private RecyclerView.ViewHolder createBigHolder(ViewGroup parent, boolean asHeader) {
        View itemView = inflater.inflate(R.layout.holder_banner_big, parent, false);
        // Type 12 uses the header variant and type 1 the plain one; both share one layout and the
        // span width.
        return asHeader
                ? new BigBannerHeaderHolder(itemView, activity, resources, clickHandler, displayListener, spanWidth)
                : new BigBannerHolder(itemView, activity, resources, clickHandler, displayListener, spanWidth);
    }

    private RecyclerView.ViewHolder createNormalSmallHolder(ViewGroup parent, boolean hasCover, boolean asPage) {
        View itemView = inflater.inflate(R.layout.holder_banner_normal_small, parent, false);
        // asPage is checked first, so a paged holder is built whatever hasCover says.
        return asPage
                ? new NormalSmallPageHolder(itemView, activity, resources, clickHandler, displayListener, holderCallback, bookSetLoader, spanWidth)
                : (hasCover
                    ? new NormalSmallCoverHolder(itemView, activity, resources, clickHandler, displayListener, holderCallback, bookSetLoader, spanWidth)
                    : new NormalSmallHolder(itemView, activity, resources, clickHandler, displayListener, holderCallback, bookSetLoader, spanWidth)
                );
    }

    private RecyclerView.ViewHolder createBookPackageContentHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.holder_banner_book_package_content, parent, false);
        return new BookPackageContentHolder(itemView, activity, clickHandler, displayListener, resources);
    }

    private RecyclerView.ViewHolder createRecHolder(ViewGroup parent, boolean separate) {
        // separate selects both the layout and the holder class.
        return separate
                ? new RecSeparateHolder(inflater.inflate(R.layout.holder_banner_rec_separate, parent, false), resources, displayListener, spanWidth)
                : new RecEqualHolder(inflater.inflate(R.layout.holder_banner_rec_equal, parent, false), resources, displayListener, spanWidth);
    }

    private RecyclerView.ViewHolder createBigCoverHolder(ViewGroup parent) {
        return new BigCoverHolder(inflater.inflate(R.layout.holder_banner_big_cover, parent, false), activity, clickHandler, displayListener, resources);
    }

    private RecyclerView.ViewHolder createSliderHolder(ViewGroup parent) {
        // Receives the loaders as they are now, which is null if setListeners has not run yet.
        return new SliderHolder(inflater.inflate(R.layout.holder_banner_slider, parent, false), resources, channelLoader, bookSetLoader);
    }

    /**
     * Layout modes 0 and 1 count as small. It is used for type 14 in getItemViewType and is static
     * so it can be called without an adapter.
     */
    public static boolean isSmallType(int layoutMode) {
        return layoutMode == 1 || layoutMode == 0;
    }

    private RecyclerView.ViewHolder createMicroHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.holder_banner_micro, parent, false);
        return new MicroHolder(itemView, activity, resources, clickHandler, displayListener, spanWidth);
    }

    private RecyclerView.ViewHolder createNewsHolder(ViewGroup parent) {
        return new NewsHolder(inflater.inflate(R.layout.holder_banner_news, parent, false), resources, bookHandler);
    }

    private RecyclerView.ViewHolder createJournalHolder(ViewGroup parent) {
        return new JournalHolder(inflater.inflate(R.layout.holder_banner_journal, parent, false), spanWidth, activity, bookHandler, clickHandler, displayListener, resources);
    }

    /**
     * Must run before holders are created, because the loaders reach holders only through their
     * constructors.
     */
    protected void setListeners(BookSetLoader bookSetLoader, ChannelLoader channelLoader) {
        this.bookSetLoader = bookSetLoader;
        this.channelLoader = channelLoader;
    }

    protected void setPageListener(BookPackageCoverHolder.CoverListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Starting on attach and stopping on detach keeps only on-screen lifecycle holders
        // running, and the list lets attachHolders and detachHolders reach them later.
        if (holder instanceof LifecycleHolder) {
            LifecycleHolder activeHolder = (LifecycleHolder) holder;
            activeHolder.start();
            activeHolders.add(activeHolder);
        }
    }

    /**
     * The index is not checked, so callers must stay below getDataSize; getItemViewType ensures
     * this by returning early when the list is empty.
     */
    protected Banner getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof LifecycleHolder) {
            LifecycleHolder activeHolder = (LifecycleHolder) holder;
            activeHolder.stop();
            // Removing the holder keeps the list limited to attached holders, so the bulk methods
            // skip recycled ones.
            activeHolders.remove(activeHolder);
        }
    }

    /**
     * Restarts every attached lifecycle holder without changing the list. It pairs with
     * detachHolders, which stops them but leaves them listed.
     */
    public void attachHolders() {
        for (LifecycleHolder holder : activeHolders) {
            if (holder != null)
                holder.start();
        }
    }

    public void detachHolders() {
        for (LifecycleHolder holder : activeHolders) {
            if (holder != null)
                holder.stop();
        }
    }

    /**
     * Releases every tracked holder and empties the list; holders attached afterwards are tracked
     * again through onViewAttachedToWindow.
     */
    public void releaseHolders() {
        for (LifecycleHolder holder : activeHolders) {
            if (holder != null)
                holder.release();
        }
        activeHolders.clear();
    }

    /**
     * The real entry count: 0 when the list is empty, while getItemCount reports 1 for the
     * placeholder row.
     */
    public int getDataSize() {
        return items.size();
    }
}
