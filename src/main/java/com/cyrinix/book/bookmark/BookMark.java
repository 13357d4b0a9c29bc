/*
 * Wraps BookMarkDB for callers that work with BookMarkModel objects. Add, edit, delete and count
 * go straight through to the helper, while listBookmark turns the helper's cursor into a list. A
 * bookmark is found by its matter and page pair, so edit and delete pass only those two fields to
 * pick the row.
 */
package com.cyrinix.book.bookmark;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class BookMark {
	private BookMarkDB	__bookmarkDB = null;
	
	public BookMark(Context context){
		__bookmarkDB = new BookMarkDB(context);
	}
	
	public boolean addBookmark(String bookmarkTitle, int bookmarkMatter, int bookmarkPage){
       return __bookmarkDB.addBookmark(bookmarkTitle, bookmarkMatter, bookmarkPage);
	}
	
	public ArrayList<BookMarkModel> listBookmark(){
		ArrayList<BookMarkModel> bookmarkList = new ArrayList<BookMarkModel>();
		Cursor cur = __bookmarkDB.listBookmark();
		// no cursor is returned when there are no bookmarks
		if(cur == null){
			return bookmarkList;
		}
		// Copies every row from first to last, reading columns by BookMarkDB's index constants,
		// which match the column order it queries with; the cursor is closed once it has been
		// copied.
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			BookMarkModel bm = new BookMarkModel();
			bm.setBookmarkTitle(cur.getString(BookMarkDB.BOOK_MARK_TITLE));
			bm.setBookmarkMatter(cur.getInt(BookMarkDB.BOOK_MARK_MATTER));
			bm.setBookmarkPage(cur.getInt(BookMarkDB.BOOK_MARK_PAGE));
			bookmarkList.add(bm);
			cur.moveToNext();
		}
		cur.close();
		return bookmarkList;
	}
	
	public boolean editBookmarkTitle(BookMarkModel bm){
		return __bookmarkDB.editBookmarkTitle(bm.getBookmarkTitle(), bm.getBookmarkMatter(), bm.getBookmarkPage());
	}
	
	public boolean deleteBookmark(BookMarkModel bm){
		return __bookmarkDB.deleteBookmark(bm.getBookmarkMatter(), bm.getBookmarkPage());
	}
	
	public int count(){
		return __bookmarkDB.bookmarkCount();
	}
}
