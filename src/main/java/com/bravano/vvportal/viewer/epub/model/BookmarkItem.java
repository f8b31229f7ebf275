/*
 * One outline entry; page stays 0 until the activity sets it to the first page of the entry's
 * chapter.
 */
package com.bravano.vvportal.viewer.epub.model;

/**
 * One outline entry: its title, its depth (0 at the top) and where it leads.
 */
public class BookmarkItem {
    public String title;
    public int level;
    public int chapter;
    public int page;

    public BookmarkItem(String title, int level, int chapter) {
        this.title = title;
        this.level = level;
        this.chapter = chapter;
    }
}
