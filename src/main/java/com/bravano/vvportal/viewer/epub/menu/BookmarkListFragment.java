/*
 * Lists the reader's bookmark items as titles indented by level, inside a RecyclerView. The
 * activity comes from onAttachContext, and the ReaderState from onCreateView. onActivityCreated
 * builds the adapter from readerState.bookmarkItems. A tapped row reports its page to the hosting
 * EpubActivity through BookmarkClickListener. Rows whose page lies past the read limit are drawn
 * in the invalid colour and ignore taps.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.publish.app.R;
import com.bravano.vvportal.BaseViewerFragment;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.state.ReaderState;

import java.util.ArrayList;

// 书签列表页
public class BookmarkListFragment extends BaseViewerFragment {
    /**
     * Set in onAttachContext and cleared in onDetach. It is also the inflater context and the
     * click listener handed to the adapter.
     */
    private EpubActivity activity;
    /**
     * Shared with the view holders, which read readLimited and readLimitPage at bind time and at
     * click time.
     */
    private ReaderState readerState;
    private RecyclerView recyclerView;

    public static BookmarkListFragment newInstance() {
        return new BookmarkListFragment();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_menu_menu);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Stays null when the state reports no bookmarks. The adapter then keeps its own empty
        // list, so getItemCount returns 0.
        ArrayList<BookmarkItem> bookmarkItems = null;
        if (readerState.hasBookmarkItems) {
            bookmarkItems = readerState.bookmarkItems;
        }
        // The activity is passed both as Context and as BookmarkClickListener, so EpubActivity
        // must implement that interface.
        final BookmarkAdapter adapter = new BookmarkAdapter(activity, activity, bookmarkItems);
        // The adapter is set inside a posted Runnable, so it is attached only after the current
        // main-thread message finishes, not inside onActivityCreated.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onAttachContext(Context context) {
        // The context argument is not used. The cast fails with ClassCastException if the host is
        // not an EpubActivity.
        activity = (EpubActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);
        // Relies on activity having been set in onAttachContext before the view is created.
        readerState = activity.readerState;
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    class BookmarkAdapter extends RecyclerView.Adapter<BookmarkViewHolder> {
        private final LayoutInflater inflater;
        /**
         * Never null: it holds either the list passed in, by reference and not copied, or a new
         * empty list.
         */
        private ArrayList<BookmarkItem> items;
        private BookmarkClickListener listener;

        public BookmarkAdapter(Context context, BookmarkClickListener listener, ArrayList<BookmarkItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.listener = listener;
            this.items = new ArrayList<>();

            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            BookmarkViewHolder holder = new BookmarkViewHolder(view);
            holder.setListener(listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(BookmarkViewHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }

    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView pageView;
        private int page;
        private BookmarkClickListener listener;

        private final int invalidColor;
        private final int normalColor;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);

            itemView.setOnClickListener(this);

            // Both colours are resolved once per holder through the enclosing fragment's
            // resources.
            invalidColor = getResources().getColor(R.color.text_outline_title_invalid);
            normalColor = getResources().getColor(R.color.text_outline_title);
        }

        private void bindViews(View view) {
            titleView = view.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = view.findViewById(R.id.tv_viewer_bookmark_page);
            // The page view stays hidden, although bind still sets its text and colour.
            pageView.setVisibility(View.GONE);
        }

        public void bind(BookmarkItem bookmarkItem) {
            // A null item leaves the holder's previous text, colour and page unchanged.
            if (bookmarkItem != null) {
                // Kept so onClick can test the limit and report the page without the item.
                this.page = bookmarkItem.page;

                StringBuilder titleBuilder = new StringBuilder();
                // Level 1 gets one two-space indent and level 2 gets two; any other level gets
                // none. For example, level 2 with title "A" gives "    A".
                if (bookmarkItem.level == 1) {
                    titleBuilder.append("  ");
                } else if (bookmarkItem.level == 2) {
                    titleBuilder.append("  ").append("  ");
                }

                titleBuilder.append(bookmarkItem.title);

                // Both branches set a colour because holders are recycled. With readLimited true
                // and readLimitPage 10, page 11 is drawn as invalid and page 10 as normal.
                if (readerState.readLimited && bookmarkItem.page > readerState.readLimitPage) {
                    titleView.setTextColor(invalidColor);
                    pageView.setTextColor(invalidColor);
                } else {
                    titleView.setTextColor(normalColor);
                    pageView.setTextColor(normalColor);
                }

                titleView.setText(titleBuilder.toString());
                pageView.setText(String.valueOf(bookmarkItem.page));
            }
        }

        public void setListener(BookmarkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Repeats the limit test from bind, using the state as it is at click time. A blocked
            // page produces no callback.
            if (listener != null && !(readerState.readLimited && page > readerState.readLimitPage)) {
                listener.onBookmarkClick(page);
            }
        }
    }

    /**
     * Implemented by the host activity, which receives the tapped bookmark's page.
     */
    public interface BookmarkClickListener {
        void onBookmarkClick(int page);
    }
}
