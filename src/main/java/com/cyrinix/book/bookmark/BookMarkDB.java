/*
 * Owns the SQLite file of bookmarks, one row per matter and page pair plus a title. Each write
 * method opens a writable database, runs one statement, closes it and turns any exception into a
 * false result. listBookmark returns either a cursor over all rows or null when the table is
 * empty, and BookMark relies on that null.
 */
package com.cyrinix.book.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookMarkDB extends SQLiteOpenHelper {


		
	private static final int			__dbVersion = 1;	//数据库版本号
	private static final String 		__dbName = "BookMark.db";	//数据库名称
	private static final String			__tableName = "BookMark";	//表名
	private String						__selection = "";
	/**
	 * The order of names matches the index constants below, so __columns[BOOK_MARK_TITLE] is the
	 * title column and a cursor queried with this array yields the title at index 2.
	 */
	private String[]					__columns = {"BOOK_MARK_MATTER","BOOK_MARK_PAGE","BOOK_MARK_TITLE"};
	
	public static final int				BOOK_MARK_MATTER = 0;
	public static final int				BOOK_MARK_PAGE = 1;
	public static final int				BOOK_MARK_TITLE = 2;
	
	public BookMarkDB(Context context) 
	{
		super(context,__dbName,null,__dbVersion);
	}

    /**
     * 创建书签表, 以章节和页码为主键, 并保存书签标题
     */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		String sDDL="create table "+__tableName;
		sDDL+="(";
		sDDL+="BOOK_MARK_MATTER            integer                        not null,";
		sDDL+="BOOK_MARK_PAGE              integer                        not null,";
		sDDL+="BOOK_MARK_TITLE             varchar                        not null,";
		sDDL+="constraint PK_BOOKCONFIG primary key(BOOK_MARK_MATTER,BOOK_MARK_PAGE)";
		sDDL+=");";
		
		db.execSQL(sDDL);				 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}

	@Override
	public void onOpen(SQLiteDatabase db) 
	{
		super.onOpen(db);

	}
	
	public boolean addBookmark(String bookmarkTitle , int bookmarkMatter, int bookmarkPage) 
	{
		try{
			ContentValues cv = new ContentValues(); // Refer to key-value pair
			cv.put(__columns[BOOK_MARK_TITLE], bookmarkTitle);
			cv.put(__columns[BOOK_MARK_MATTER], bookmarkMatter);
			cv.put(__columns[BOOK_MARK_PAGE], bookmarkPage);
			
			SQLiteDatabase  db = getWritableDatabase();
			// insert returns -1 when the row is rejected, for example a second bookmark with the
			// same matter and page, which breaks the composite primary key.
			long iSuccess = db.insert(__tableName, null, cv);
			db.close();
			
			if(iSuccess>-1)
			{
				return true;
			}
			else
			{	
				return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}	
	}
	
	public Cursor listBookmark()
	{
		Cursor cur = null;
		SQLiteDatabase db = getReadableDatabase();    	
		
		//Query Cursor
		cur = db.query(__tableName, __columns, null, null, null, null, null);
		
		// An empty result is closed here, so a returned cursor is either null or has at least one
		// row.
		if(cur.getCount()==0 ){
			db.close();
			cur.close();
			cur = null;
		}else
		{
			db.close();
		}
		
		return cur;
	}
	
	public boolean editBookmarkTitle(String newTitle, int bookMatter, int bookPage){
		try{
			ContentValues cv = new ContentValues(); // Refer to key-value pair
			cv.put(__columns[BOOK_MARK_TITLE], newTitle);
			
			SQLiteDatabase db  = getWritableDatabase();
			
			// Both key columns go into the where clause as ? placeholders, with the numbers passed
			// as string arguments, so only the row with that exact matter and page is touched.
			StringBuffer aWhere = new StringBuffer();
			aWhere.append(__columns[BOOK_MARK_MATTER]).append("=? and ");
			aWhere.append(__columns[BOOK_MARK_PAGE]).append("=?");
			
			String[] args = {Integer.toString(bookMatter),Integer.toString(bookPage)};
			
			long iSuccess = db.update(__tableName, cv, aWhere.toString(), args);
			db.close();
			
			if(iSuccess>-1)
			{
				return true;
			}	
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}	
	}
	
	public boolean deleteBookmark(int bookMatter, int bookPage){
		try{
			SQLiteDatabase  db = getWritableDatabase();
			
			StringBuffer aWhere = new StringBuffer();
			aWhere.append(__columns[BOOK_MARK_MATTER]).append("=? and ");
			aWhere.append(__columns[BOOK_MARK_PAGE]).append("=?");
			
			String[] args = {Integer.toString(bookMatter),Integer.toString(bookPage)};
			
			// delete returns how many rows it removed, so a pair with no bookmark gives 0 and the
			// method reports false.
			long iSuccess = db.delete(__tableName, aWhere.toString(), args);
			db.close();
			
			if(iSuccess>0)
			{
				return true;
			}
			else
			{	
				return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}
	public int bookmarkCount(){
		SQLiteDatabase db = getReadableDatabase();    	
		//Query Cursor
		Cursor cur = db.query(__tableName, __columns, null, null, null, null, null);
		int iCount = cur.getCount();
		cur.close();
		return iCount;
	}
}
