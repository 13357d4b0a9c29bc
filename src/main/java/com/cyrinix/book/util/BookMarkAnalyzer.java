/*
 * Keeps an in-memory list of bookmarks and a chapter-by-page flag grid that marks which pages
 * carry one, alongside the bookmark database reached through Global.mainActivity. loadBookmark
 * reads the stored rows through a cursor and feeds each one into addBookMarkList, which appends to
 * the list and sets the flag. addBookDB and deleteBookDB write to the database, and addBookDB also
 * sets the flag. Removing from the list and clearing the flag happen only in deleteBookMarkList,
 * so callers pair the list and database methods themselves.
 */
package com.cyrinix.book.util;

import android.database.Cursor;
import android.util.Log;

import com.cyrinix.book.db.BookMarkDB;

import java.util.ArrayList;

public class BookMarkAnalyzer {
	/**
	 * Indexed [chapter][pageIndex], and true means the page has a bookmark. The sizes are fixed at
	 * construction, so a chapter or page outside them throws ArrayIndexOutOfBoundsException in
	 * every method that indexes it.
	 */
	public boolean[][] hideBookmarkBtn;


	public ArrayList<BookMarkInfo> __bookmarkInfos;

	public BookMarkAnalyzer(int chapters, int pageNums) {
		__bookmarkInfos = new ArrayList<BookMarkInfo>();
		hideBookmarkBtn = new boolean[chapters][pageNums];
	}

	public void addBookMarkList(String text, int chapter, int pageIndex) {
		BookMarkInfo tmp = new BookMarkInfo(text, chapter, pageIndex);
		__bookmarkInfos.add(tmp);
		hideBookmarkBtn[chapter][pageIndex] = true;
	}

	public void addBookDB(String text, String time, int chapter, int pageIndex) {
		boolean sf = Global.mainActivity.__bookmarkdb.insertBookmark(text, time, chapter, pageIndex);
		hideBookmarkBtn[chapter][pageIndex] = true;
		Log.i(null, "b" + Boolean.toString(sf));
	}

	public void deleteBookDB(int chapter, int pageIndex) {
		boolean sf = Global.mainActivity.__bookmarkdb.deleteBookmark(chapter, pageIndex);
		Log.i(null, "a" + Boolean.toString(sf));
	}

	/**
	 * Scans the whole list and keeps the last matching position, so with duplicates only the last
	 * entry is removed. The flag is cleared even when a duplicate remains.
	 */
	public void deleteBookMarkList(int chapter, int pageIndex) {
		int index = -1;
		for (int j = 0; j < __bookmarkInfos.size(); j++) {
			int markPage = __bookmarkInfos.get(j).getIndex();
			int markChapter = __bookmarkInfos.get(j).getChapter();
			if ((markPage == pageIndex) && (markChapter == chapter))
				index = j;
		}
		this.hideBookmarkBtn[chapter][pageIndex] = false;

		// When nothing matches, index stays -1 and no bookmark is removed.
		if (index >= 0)
			__bookmarkInfos.remove(index);


	}

	public Cursor __bookmarkCv;

	@SuppressWarnings("static-access")
	public void loadBookmark() {
		__bookmarkCv = Global.mainActivity.__bookmarkdb.loadBookmarks();
		if (__bookmarkCv != null) {

			if (__bookmarkCv.moveToFirst()) {
				// Loops up to bookmarkCount() rather than the cursor's own count, so the two must
				// agree.
				for (int i = 0; i <Global.mainActivity.__bookmarkdb.bookmarkCount(); i++) {
					__bookmarkCv.moveToPosition(i);
					String text = __bookmarkCv.getString(BookMarkDB.BOOKMARK_TITLE);
					int chapter = __bookmarkCv.getInt(BookMarkDB.BOOKMARK_CHAPTER);
					int pageIndex = __bookmarkCv.getInt(BookMarkDB.BOOKMARK_INDEX);
					// Appends without checking for an existing entry, so calling loadBookmark
					// twice on the same analyzer duplicates every bookmark.
					this.addBookMarkList(text, chapter, pageIndex);
				}
			}
			// After this call __bookmarkCv still refers to the closed cursor.
			__bookmarkCv.close();
		}
	}

	/**
	 * Holds one bookmark's text, chapter and page index. deleteBookMarkList matches on chapter and
	 * page only.
	 */
	public class BookMarkInfo {
		private String __text;
		private int __chapter;
		private int __pageIndex;

		public BookMarkInfo(String text, int chapter, int index) {
			__text = text;
			__pageIndex = index;
			__chapter = chapter;
		}

		public String getText() {
			return __text;
		}

		public void setText(String value) {
			__text = value;
		}

		public void setIndex(int value) {
			__pageIndex = value;
		}

		public int getIndex() {
			return __pageIndex;
		}

		public void setChapter(int value) {
			__chapter = value;
		}

		public int getChapter() {
			return __chapter;
		}
	}


}
