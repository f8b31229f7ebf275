/*
 * Holds the open book's pages in one process-wide list, so every reader of pages shares one copy;
 * setPages replaces the whole list.
 */
package com.bravano.vvportal.viewer.epub.manager;

import com.bravano.vvportal.viewer.epub.model.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the open book, counted from 1.
 */
public class PageInfoManager {
    private static final PageInfoManager instance = new PageInfoManager();
    private final ArrayList<PageInfo> pages = new ArrayList<>();

    public static PageInfoManager getInstance() {
        return instance;
    }

    public void setPages(List<PageInfo> pageInfos) {
        pages.clear();
        pages.addAll(pageInfos);
    }

    public int getPageCount() {
        return pages.size();
    }

    public PageInfo getPageInfo(int page) {
        // Page 1 is index 0; a page below 1 or above the count throws IndexOutOfBoundsException.
        return pages.get(page - 1);
    }
}
