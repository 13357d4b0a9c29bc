package com.cyrinix.book.util;

import android.database.Cursor;
import android.util.Log;

import com.cyrinix.book.db.BookMarkDB;

import java.util.ArrayList;

/**
 * Keeps bookmarks in memory and marks which (chapter, page) pairs already hold one, so the
 * bookmark button can be hidden there.
 */
public class BookMarkAnalyzer {
	public boolean[][] hideBookmarkBtn;


	public ArrayList<BookMarkInfo> __bookmarkInfos;

	public BookMarkAnalyzer(int chapters, int pageNums) {
		__bookmarkInfos = new ArrayList<BookMarkInfo>();
		// Indexed [chapter][page]; any chapter or page outside these sizes throws
		// ArrayIndexOutOfBoundsException in the add and delete methods.
		hideBookmarkBtn = new boolean[chapters][pageNums];
	}

	public void addBookMarkList(String text, int chapter, int pageIndex) {
		BookMarkInfo tmp = new BookMarkInfo(text, chapter, pageIndex);
		__bookmarkInfos.add(tmp);
		hideBookmarkBtn[chapter][pageIndex] = true;
	}

	public void addBookDB(String text, String time, int chapter, int pageIndex) {
		// Writes only to the database and sets the flag; the in-memory list is not changed here.
		boolean sf = Global.mainActivity.__bookmarkdb.insertConfig(text, time, chapter, pageIndex);
		hideBookmarkBtn[chapter][pageIndex] = true;
		Log.i(null, "b" + Boolean.toString(sf));
	}

	public void deleteBookDB(int chapter, int i) {
		boolean sf = Global.mainActivity.__bookmarkdb.deleteConfig(chapter, i);
		Log.i(null, "a" + Boolean.toString(sf));
	}

	public void deleteBookMarkList(int chapter, int i) {
		int index = -1;
		// Scans the whole list, so the last matching entry wins if duplicates exist.
		for (int j = 0; j < __bookmarkInfos.size(); j++) {
			int ind = __bookmarkInfos.get(j).getIndex();
			int page = __bookmarkInfos.get(j).getChapter();
			if ((ind == i) && (page == chapter))
				index = j;
		}
		this.hideBookmarkBtn[chapter][i] = false;

		// When nothing matches, index stays -1 and no bookmark is removed.
		if (index >= 0)
			__bookmarkInfos.remove(index);


	}

	public Cursor __bookmarkCv;

	@SuppressWarnings("static-access")
	public void loadBookmark() {
		__bookmarkCv = Global.mainActivity.__bookmarkdb.loadConfigs();
		if (__bookmarkCv != null) {

			if (__bookmarkCv.moveToFirst()) {
				// Loops up to configCount() rather than the cursor's own count, so the two must
				// agree.
				for (int i = 0; i <Global.mainActivity.__bookmarkdb.configCount(); i++) {
					__bookmarkCv.moveToPosition(i);
					String text = __bookmarkCv.getString(BookMarkDB.BOOKMARK_TITLE);
					int chapter = __bookmarkCv.getInt(BookMarkDB.BOOKMARK_CHAPTER);
					int pagIndex = __bookmarkCv.getInt(BookMarkDB.BOOKMARK_INDEX);
					this.addBookMarkList(text, chapter, pagIndex);
				}
			}
			__bookmarkCv.close();
		}
	}

	public class BookMarkInfo {
		private String __text;
		private int __chapter;
		private int __imageIndex;

		public BookMarkInfo(String text, int chapter, int index) {
			__text = text;
			__imageIndex = index;
			__chapter = chapter;
		}

		public String getText() {
			return __text;
		}

		public void setText(String value) {
			__text = value;
		}

		public void setIndex(int value) {
			__imageIndex = value;
		}

		public int getIndex() {
			return __imageIndex;
		}

		public void setChapter(int value) {
			__chapter = value;
		}

		public int getChapter() {
			return __chapter;
		}
	}


}
