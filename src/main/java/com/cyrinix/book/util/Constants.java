/*
 * Shared integer codes and string keys: day and night display modes, a wake-lock on/off pair, keys
 * for author, bookmark and search values, XML node names, and a page-label format.
 */
package com.cyrinix.book.util;

public class Constants {

    public static final int SHOW_MODE_DAY = 0x00;
    public static final int SHOW_MODE_NIGHT = 0x01;

    public static final float SHOW_BOOK_RANGE = 0.96f;

    public static final int SCREEN_WAKE_LOCK = 0x01;
    public static final int SCREEN_WAKE_UNLOCK = 0x00;

    public static final String AUTHOR_TITLE_KEY = "author_title";
    public static final String AUTHOR_CONTENT_KEY = "author_content";

    public static final String NODE_PAGES = "pages";
    public static final String NODE_PAGE = "page";
    /**
     * Format pattern with one %d slot, so String.format(PAGE_WITH_NO, 3) gives "page 3.".
     */
    public static final String PAGE_WITH_NO = "page %d.";

    public static final String BOOKMARK_TEXT_KEY = "bookmark_text";
    public static final String BOOKMARK_TITLE_KEY = "bookmark_title";
    public static final String BOOKMARK_PAGE_KEY = "bookmark_page";
    public static final String BOOKMARK_SEL_PAGE = "bookmark_selected_page";
    public static final String BOOKMARK_SEL_CHAPTER = "bookmark_selected_chapter";

    /**
     * A file name, unlike the other SEARCH_ entries, which are keys.
     */
    public static final String SEARCH_TEXT_FILE = "search.xml";
    public static final String SEARCH_TEXT_KEY = "search_text";
    public static final String SEARCH_TITLE_KEY = "search_title";
    public static final String SEARCH_PAGE_KEY = "search_page";
    public static final String SEARCH_START_KEY = "search_start";
    public static final String SEARCH_SEL_PAGE = "search_selected_page";
    public static final String SEARCH_CHAPTER_KEY = "search_chapter";

}
