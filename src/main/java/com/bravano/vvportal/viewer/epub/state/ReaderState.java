/*
 * Mutable state that the reader reads and writes directly through public fields, with no accessors
 * or checks. Only the outline list and textColor get initial values, so backgroundColor and book
 * start null and every number starts at 0 until the reader fills them in.
 */
package com.bravano.vvportal.viewer.epub.state;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.viewer.base.ViewerState;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;

import java.util.ArrayList;

/**
 * 阅读器状态: the open book and where the reader stands in it. Pages count from 1, chapters
 * (spine items) from 0.
 */
public class ReaderState extends ViewerState {
    public Book book;
    // 目录
    public ArrayList<BookmarkItem> bookmarkItems = new ArrayList<>();
    public boolean hasBookmarkItems;
    // 试读: no page past readLimitPage is shown
    public boolean readLimited;
    public int readLimitPage;
    public int currentChapter;
    public int currentPage;
    public boolean settingBarShown;
    public String backgroundColor;
    public String textColor = "#333333";
    // 0–255
    public int brightness;
    // pre-paginated: one page a chapter
    public boolean fixedLayout;
    // two facing pages are shown
    public boolean showPageRange;
}
