/*
 * Immutable holder that pairs a page's text with two page-position numbers, all fixed at
 * construction and read through public final fields.
 */
package com.bravano.vvportal.viewer.epub.model;

/**
 * One page: its text, its chapter and the first page of that chapter.
 */
public class PageInfo {
    public final int chapter;
    public final int chapterPage;
    public final CharSequence text;

    public PageInfo(int chapter, int chapterPage, CharSequence text) {
        this.chapter = chapter;
        this.chapterPage = chapterPage;
        this.text = text;
    }
}
