/*
 * Holds one bookmark as mutable fields with plain getters and setters. BookMark fills the title,
 * matter and page from each database row, then reads matter and page back as the key that picks
 * the row to edit or delete.
 */
package com.cyrinix.book.bookmark;

public class BookMarkModel {
	
	private  int __bookmarkId ;
	private	 String __bookmarkTitle ;
	private  int __bookmarkMatter ; 
	private  int __bookmarkPage ;
	
	public  int getBookmarkId()
	{
		return __bookmarkId;
	}
	
	public  void setBookmarkId(int bookmarkId)
	{
		__bookmarkId = bookmarkId;
	}
	
	public  String getBookmarkTitle()
	{
		return __bookmarkTitle;
	}
	
	public  void setBookmarkTitle(String bookmarkTitle)
	{
		__bookmarkTitle = bookmarkTitle;
	}
	
	public  int getBookmarkMatter()
	{
		return __bookmarkMatter;
	}
	
	public  void  setBookmarkMatter(int bookmarkMatter)
	{
		__bookmarkMatter = bookmarkMatter;
	}
	
	public  int getBookmarkPage(){
		return __bookmarkPage;
	}
	
	public  void  setBookmarkPage(int bookmarkPage){
		__bookmarkPage = bookmarkPage;
	}
}
