/*
 * Opens the book passed in its intent, turns every chapter of the .epub into plain-text pages
 * sized to the screen, and shows one page, or two facing pages on a tablet. onCreate loads the
 * settings into readerState, builds all pages up front into the PageInfoManager singleton and
 * records each chapter's first page; onPostCreate then shows page 1 once the tool bar fragment
 * exists. Taps, the tool bar, the chapter dialog and the outline all end in showPage or
 * showChapter, which clamp to the book and the trial limit and keep readerState's current page and
 * chapter in step.
 */
package com.bravano.vvportal.viewer.activity;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.publish.app.R;
import com.bravano.vvportal.book.BookHelper;
import com.bravano.vvportal.device.DeviceHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.prefs.PreferenceHelper;
import com.bravano.vvportal.ui.dialog.ChapterDialogHelper;
import com.bravano.vvportal.viewer.base.ViewerActivity;
import com.bravano.vvportal.viewer.epub.helper.BrightnessHelper;
import com.bravano.vvportal.viewer.epub.manager.PageInfoManager;
import com.bravano.vvportal.viewer.epub.menu.BookmarkListFragment;
import com.bravano.vvportal.viewer.epub.menu.EpubMenuFragment;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.model.EpubBook;
import com.bravano.vvportal.viewer.epub.model.PageInfo;
import com.bravano.vvportal.viewer.epub.state.ReaderState;
import com.bravano.vvportal.viewer.epub.toolbar.ReaderToolbarFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * EPUB 阅读器: opens the book it is started with (EXTRA_BOOK), splits its chapters into pages and
 * shows them under ReaderToolbarFragment.
 */
public class EpubActivity extends ViewerActivity implements BookmarkListFragment.BookmarkClickListener,
        ReaderToolbarFragment.ToolbarListener, ChapterDialogHelper.ChapterChosenListener {
    public static final String EXTRA_BOOK = "book";
    /**
     * Public so EpubMenuFragment can find the tool bar by this tag when it closes.
     */
    public static final String TAG_TOOL_BAR = "tag_frag_epub_tool_bar";
    private static final String TAG_MENU = "tag_frag_epub_menu";

    /**
     * Holds the current page and chapter, the trial limit and the display settings; within this
     * class showPage is the only place that moves the current page.
     */
    public ReaderState readerState;
    private ReaderToolbarFragment toolbarFragment;
    private View pageLayout;
    private TextView leftPageText;
    private TextView rightPageText;
    // 每章的首页
    private final ArrayList<Integer> chapterPages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_activity_epub);
        pageLayout = findViewById(R.id.ll_epub_page);
        leftPageText = findViewById(R.id.tv_epub_page_left);
        rightPageText = findViewById(R.id.tv_epub_page_right);

        readerState = new ReaderState();
        readerState.book = (Book) getIntent().getSerializableExtra(EXTRA_BOOK);
        // A book with trialPages 0 is fully readable; trialPages 10 stops paging at page 10.
        readerState.readLimited = readerState.book.trialPages > 0;
        readerState.readLimitPage = readerState.book.trialPages;
        readerState.backgroundColor = PreferenceHelper.getBackgroundColor();
        readerState.brightness = PreferenceHelper.getBrightness();
        // Tablets show two facing pages; on phones the right page view is taken out of the layout
        // and splitPages uses one full-width column.
        readerState.showPageRange = DeviceHelper.isTablet();
        rightPageText.setVisibility(readerState.showPageRange ? View.VISIBLE : View.GONE);
        try {
            // Pages are built before any view has been laid out, so splitPages measures from the
            // display size and the paddings rather than from view sizes.
            loadPages();
        } catch (IOException e) {
            Log.e("EpubActivity", "cannot open " + readerState.book.name, e);
            Toast.makeText(this, R.string.viewer_open_failed, Toast.LENGTH_LONG).show();
            // Returning here keeps the rest of onCreate from running for a book with no pages;
            // onPostCreate checks isPageLoaded for the same reason.
            finish();
            return;
        }
        BrightnessHelper.setBrightness(this, readerState.brightness);
        onColorChosen(readerState.backgroundColor);
        pageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the left third turns back, on the right third forward, and in the
                // middle shows or hides the tool bar.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Facing pages move two at a time, so a left page of 3 goes to 5 and the right
                    // page then shows 6.
                    int step = readerState.showPageRange ? 2 : 1;
                    if (event.getX() < v.getWidth() / 3f) {
                        showPage(readerState.currentPage - step);
                    } else if (event.getX() > v.getWidth() * 2 / 3f) {
                        showPage(readerState.currentPage + step);
                    } else {
                        toolbarFragment.togglePanel();
                    }
                }
                // Returning true for every event, ACTION_DOWN included, is what lets the listener
                // receive the ACTION_UP it acts on.
                return true;
            }
        });

        FragmentManager fm = getFragmentManager();
        // After recreation the framework restores the tool bar under its tag, so a new one is
        // added only when none exists; the listener is set in both cases because a restored
        // fragment is a new object this activity has not yet wired.
        toolbarFragment = (ReaderToolbarFragment) fm.findFragmentByTag(TAG_TOOL_BAR);
        if (toolbarFragment == null) {
            toolbarFragment = ReaderToolbarFragment.newInstance();
            fm.beginTransaction().add(R.id.fl_epub_tool_bar, toolbarFragment, TAG_TOOL_BAR).commit();
        }
        toolbarFragment.setListener(this);
    }

    /**
     * The tool bar's views exist from here on, so the first page is shown now.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // False only when loadPages failed and finish was called; showing a page then would index
        // an empty page list and a tool bar that was never set.
        if (isPageLoaded()) {
            showPage(1);
        }
    }

    /**
     * Reads the whole book once and builds every page before the first is shown; chapters of 3, 1
     * and 2 pages give chapterPages 1, 4, 5 and pages 1 to 6. Each PageInfo carries its chapter
     * and that chapter's first page. Outline entries then take their page from their chapter's
     * first page, which is why chapterPages must be filled first.
     */
    private void loadPages() throws IOException {
        String filePath = BookHelper.getFilePath(readerState.book);
        EpubBook epubBook = EpubBook.open(filePath);
        readerState.fixedLayout = epubBook.fixedLayout;
        ArrayList<String> texts = epubBook.readChapters();
        // An empty spine would leave chapterPages empty; throwing sends it down the same
        // open-failed path as an unreadable file.
        if (texts.isEmpty()) {
            throw new IOException("no chapters in " + filePath);
        }
        ArrayList<PageInfo> pages = new ArrayList<>();
        for (int chapter = 0; chapter < texts.size(); chapter++) {
            int chapterPage = pages.size() + 1;
            chapterPages.add(chapterPage);
            for (CharSequence text : splitPages(texts.get(chapter))) {
                pages.add(new PageInfo(chapter, chapterPage, text));
            }
        }
        // Replaces all pages held by the singleton, so pages of a book opened earlier are gone.
        PageInfoManager.getInstance().setPages(pages);
        for (BookmarkItem item : epubBook.outline) {
            // item.chapter is always a spine index, because EpubBook.addOutline keeps only links
            // into the spine, so this lookup stays in range.
            item.page = chapterPages.get(item.chapter);
        }
        readerState.bookmarkItems = epubBook.outline;
        readerState.hasBookmarkItems = !epubBook.outline.isEmpty();
    }

    /**
     * A reflowable chapter gets as many pages as it needs of the lines that fit the page view; a
     * pre-paginated chapter is one page.
     */
    private List<CharSequence> splitPages(String text) {
        // An empty chapter also becomes one empty page, so every chapter has a first page for
        // chapterPages.
        if (readerState.fixedLayout || text.isEmpty()) {
            return Collections.<CharSequence>singletonList(text);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int columns = readerState.showPageRange ? 2 : 1;
        int gap = ((ViewGroup.MarginLayoutParams) rightPageText.getLayoutParams()).leftMargin * (columns - 1);
        // The gap is the right page's left margin, counted once for two columns and not at all for
        // one; a 1600 px display with paddings of 40 and 40 and a 20 px margin gives two columns
        // of (1600 - 80 - 20) / 2 = 750 px.
        int width = (metrics.widthPixels - pageLayout.getPaddingLeft() - pageLayout.getPaddingRight() - gap) / columns;
        int height = metrics.heightPixels - pageLayout.getPaddingTop() - pageLayout.getPaddingBottom();
        // Laid out with the left page's paint and line spacing, so the split matches how the page
        // views draw the text.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), leftPageText.getPaint(), width)
                .setLineSpacing(leftPageText.getLineSpacingExtra(), leftPageText.getLineSpacingMultiplier())
                .build();
        ArrayList<CharSequence> pages = new ArrayList<>();
        for (int line = 0; line < layout.getLineCount(); ) {
            int bottom = layout.getLineTop(line) + height;
            int last = line;
            while (last + 1 < layout.getLineCount() && layout.getLineBottom(last + 1) <= bottom) {
                last++;
            }
            // trim drops the line breaks and spaces left at the page edges.
            pages.add(text.substring(layout.getLineStart(line), layout.getLineEnd(last)).trim());
            line = last + 1;
        }
        return pages;
    }

    /**
     * Shows the page, and beside it the next one where facing pages are shown; a page before the
     * first, past the last or past the trial limit gives way to the nearest one allowed.
     */
    private void showPage(int page) {
        PageInfoManager manager = PageInfoManager.getInstance();
        int count = manager.getPageCount();
        // With 120 pages and a 10-page trial, lastPage is 10, so a request for 15 shows 10 and a
        // request for 0 shows 1.
        int lastPage = readerState.readLimited ? Math.min(count, readerState.readLimitPage) : count;
        page = Math.max(1, Math.min(page, lastPage));
        // Pages must be loaded: with none, the clamp gives 1 and the lookup fails.
        PageInfo pageInfo = manager.getPageInfo(page);
        readerState.currentPage = page;
        readerState.currentChapter = pageInfo.chapter;
        leftPageText.setText(pageInfo.text);
        int nextPage = page + 1;
        // The right page stays blank on phones and when the left page is the last one allowed.
        rightPageText.setText(readerState.showPageRange && nextPage <= lastPage ? manager.getPageInfo(nextPage).text : "");
        // The progress bar counts from 0, so page 1 is 0 and the last page is count - 1;
        // onProgressChosen adds the 1 back.
        toolbarFragment.setProgressAndMax(count - 1, page - 1);
        toolbarFragment.updatePageText(page, readerState.showPageRange ? nextPage : page, count);
    }

    private void showChapter(int chapter) {
        // Out-of-range chapters are ignored, so previous on the first chapter and next on the last
        // do nothing.
        if (chapter >= 0 && chapter < chapterPages.size()) {
            showPage(chapterPages.get(chapter));
        }
    }

    public boolean isPageLoaded() {
        return !chapterPages.isEmpty();
    }

    @Override
    public void onProgressChosen(int page) {
        // The bar counts from 0, pages from 1.
        showPage(page + 1);
    }

    @Override
    public void onColorChosen(String color) {
        // Both color strings must be in a form Color.parseColor accepts, such as #rrggbb, or it
        // throws IllegalArgumentException.
        pageLayout.setBackgroundColor(Color.parseColor(color));
        int textColor = Color.parseColor(readerState.textColor);
        leftPageText.setTextColor(textColor);
        rightPageText.setTextColor(textColor);
    }

    @Override
    public void onPrevSection() {
        // Steps from the chapter of the current page and lands on the first page of its neighbour.
        showChapter(readerState.currentChapter - 1);
    }

    @Override
    public void onNextSection() {
        showChapter(readerState.currentChapter + 1);
    }

    @Override
    public void onChapterChosen(int chapter) {
        showChapter(chapter);
    }

    @Override
    public void onBookmarkClick(int page) {
        // The bookmark's page was set from its chapter's first page in loadPages, and showPage
        // still clamps it to the trial limit.
        showPage(page);
        // When the outline menu is found under TAG_MENU it is dismissed, which also clears the
        // tool bar's menu selection in EpubMenuFragment.onDismiss.
        EpubMenuFragment menu = (EpubMenuFragment) getFragmentManager().findFragmentByTag(TAG_MENU);
        if (menu != null) {
            menu.dismiss();
        }
    }
}
