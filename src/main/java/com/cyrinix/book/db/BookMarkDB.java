/*
 * SQLite helper for the BookMark table, whose rows pair a title and content with a chapter and
 * index, keyed by title. insertBookmark, deleteBookmark and loadBookmarks open the database
 * through the helper held in Global.mainActivity.__bookmarkdb, while bookmarkCount and the setters
 * use this object. loadBookmarks returns rows sorted by chapter and then index, or null when the
 * table is empty. setBookId stores an escaped WHERE clause on BOOKMARK_TITLE that only the setInt
 * and setString updates use.
 */
package com.cyrinix.book.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyrinix.book.util.Global;

public class BookMarkDB extends SQLiteOpenHelper {

	private static final String __dbName = "BookMark.db";
	private static final String __tableName = "BookMark";
	private static final int __dbVersion = 1;
	
	public static final int BOOKMARK_TITLE = 0;
	public static final int BOOKMARK_CONTENT = 1;
	public static final int BOOKMARK_CHAPTER = 2;
	public static final int BOOKMARK_INDEX = 3;
	
	private String[] __columns = {"BOOKMARK_TITLE", "BOOKMARK_CONTENT", "BOOKMARK_CHAPTER", "BOOKMARK_INDEX"};
	
	private String __bookId = "";
	private String __selection = "";
	
	public BookMarkDB(Context oContext) {
		super(oContext, __dbName, null, __dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase oDB) {

		String bDDL = "create table " + __tableName;
		bDDL = bDDL + "(";
		bDDL = bDDL + "BOOKMARK_TITLE              varchar                        not null,";
		bDDL = bDDL + "BOOKMARK_CONTENT            varchar                        null,";
		bDDL = bDDL + "BOOKMARK_CHAPTER            integer                        null,";
		bDDL = bDDL + "BOOKMARK_INDEX              integer                        null,";
		// BOOKMARK_TITLE is the primary key, so inserting a second bookmark with an existing title
		// fails.
		bDDL = bDDL + "constraint PK_BOOKCONFIG primary key(BOOKMARK_TITLE)";
		bDDL = bDDL + ");";
		
		oDB.execSQL(bDDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase oDB, int iOldVersion, int iNewVersion) {
		
	}
	
	@Override 
	public void onOpen(SQLiteDatabase oDB) {
		super.onOpen(oDB);
	}
	
	public void setBookId(String sBookId)
	{
		__bookId = sBookId;
		String pkName = __columns[BOOKMARK_TITLE];
		__selection = pkName + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(__bookId));
	}
	
	public String getBookId()
	{
		return __bookId;
	}
	
	public int bookmarkCount()
	{
		int result = 0;
		SQLiteDatabase bDB = this.getReadableDatabase();
		String order = __columns[BOOKMARK_CHAPTER] + "," + __columns[BOOKMARK_INDEX];
		// No selection is applied, so the count covers every bookmark in the table.
		Cursor cur = bDB.query(__tableName, __columns, null, null, null, null, order);
		result = cur.getCount();
		cur.close();
		bDB.close();
		
		return result;
	}
	
	public boolean insertBookmark(String sTitle, String sContent, int iChapter, int iIndex)
	{
		boolean result = true;
		
		try 
		{
			ContentValues cv = new ContentValues();
			
			cv.put(__columns[BookMarkDB.BOOKMARK_TITLE], sTitle);
			cv.put(__columns[BookMarkDB.BOOKMARK_CONTENT], sContent);
			cv.put(__columns[BookMarkDB.BOOKMARK_CHAPTER], iChapter);
			cv.put(__columns[BookMarkDB.BOOKMARK_INDEX], iIndex);
			
			SQLiteDatabase bDB = Global.mainActivity.__bookmarkdb.getWritableDatabase();
			long iSuccess = bDB.insert(__tableName, null, cv);
			Log.i(null, "insertDB");
			bDB.close();
			
			// insert returns -1 on failure, such as a duplicate title, which makes the result
			// false.
			result = (iSuccess > -1 ? true : false);
		}
		catch (Exception e)
		{
			Log.i(null, e.toString());
			result = false;
		}

		return result;
	}
	
	public boolean deleteBookmark(int iChapter, int iIndex)
	{
		boolean result = true;
		
		try 
		{
			SQLiteDatabase bDB = Global.mainActivity.__bookmarkdb.getWritableDatabase();
			// Both values are passed as bound arguments, and every row at that chapter and index
			// is removed.
			String sSelection = __columns[BOOKMARK_CHAPTER] + " = ? and " + __columns[BOOKMARK_INDEX] + "=?";
			final String[] args = new String[] { String.valueOf(iChapter), String.valueOf(iIndex) };
			long iSuccess = bDB.delete(__tableName, sSelection, args);
			bDB.close();
			
			// delete returns a count of zero or more, so this is true even when no bookmark
			// matched; only an exception gives false.
			result = (iSuccess > -1 ? true : false);
		}
		catch (Exception e)
		{
			result = false;
		}
		
		return result;
	}
	
	public Cursor loadBookmarks()
	{
		Cursor cur = null;
		SQLiteDatabase bDB = Global.mainActivity.__bookmarkdb.getReadableDatabase();
		// Sorts by chapter and then index; for example, chapter 2 index 10 comes before chapter 2
		// index 40, which comes before chapter 3 index 0.
		String order = __columns[BOOKMARK_CHAPTER] + "," + __columns[BOOKMARK_INDEX];
		Cursor tempCur = bDB.query(__tableName, __columns, null, null, null, null, order);
		if (tempCur.getCount() == 0)
		{
			tempCur.close();
			bDB.close();
		}
		else
		{
			bDB.close();
			cur = tempCur;
		}
		
		return cur;
	}
	
	private boolean setValue(ContentValues cv)
	{
		boolean result = false;
		
		try
		{
			SQLiteDatabase oDB = this.getWritableDatabase();
			int iSuccess = oDB.update(__tableName, cv, __selection, null);
			oDB.close();
			// True only when a row whose title equals the value given to setBookId was updated.
			result = (iSuccess > 0 ? true : false);
		}
		catch(Exception e)
		{
			result = false;
		}
		
		return result;
	}
	
	public boolean setString(int iIndex, String sValue)
	{
		ContentValues cv = new ContentValues();
		
        String columnName = __columns[iIndex];
		cv.put(columnName, sValue);
		return setValue(cv);
	}
	
	public boolean setInt(int iIndex, int iValue)
	{
		ContentValues cv = new ContentValues();
		
        // iIndex must be one of the four column constants, 0 to 3; any other value throws before
        // setValue runs.
        String columnName = __columns[iIndex];
		cv.put(columnName, iValue);
		return setValue(cv);
	}

}
