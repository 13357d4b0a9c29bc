/*
 * SQLite helper for the BookConfig table, which holds one settings row per book keyed by BOOK_ID.
 * setBookId fixes the escaped WHERE clause used by configCount, loadConfigs and every setInt or
 * setString update, so it must be called before them. Each method opens the database, runs one
 * query, insert or update, and closes the database again. Insert and update failures come back as
 * false, while configCount and loadConfigs have no catch.
 */
package com.cyrinix.book.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookDB extends SQLiteOpenHelper {

	private static final String __dbName = "BookConfig.db";
	private static final String __tableName = "BookConfig";
	private static final int __dbVersion = 1;
	
	/**
	 * Column positions in the same order as __columns and the CREATE TABLE statement, so each
	 * constant serves both as a name through __columns[i] and as a cursor index.
	 */
	public static final int BOOK_ID = 0;
	public static final int BOOK_NAME = 1;
	public static final int READ_PAGE = 2;
	public static final int FONT_SIZE = 3;
	public static final int LINE_SPACE = 4;
	public static final int STAY_SCREEN = 5;
	public static final int DAY_FONT_COLOR = 6;
	public static final int DAY_BACKGROUND = 7;
	public static final int NIGHT_FONT_COLOR = 8;
	public static final int NIGHT_BACKGROUND = 9;
	public static final int DAY_NIGHT_MODE = 10;
	public static final int COVER_SHOWN = 11;
	public static final int SCROLL_Y = 12;
	
	private String[] __columns = {"BOOK_ID", "BOOK_NAME", "READ_PAGE", "FONT_SIZE", "LINE_SPACE", "STAY_SCREEN", "DAY_FONT_COLOR", "DAY_BACKGROUND", "NIGHT_FONT_COLOR", "NIGHT_BACKGROUND", "DAY_NIGHT_MODE", "COVER_SHOWN", "SCROLL_Y"};
	
	private String __bookId = "";
	private String __selection = "";
	
	public BookDB(Context oContext) {
		super(oContext, __dbName, null, __dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase oDB) {

		// SQLiteOpenHelper calls onCreate only when the database file is first created, so edits
		// to this layout take effect only on a fresh database.
		String sDDL = "create table " + __tableName;
		sDDL = sDDL + "(";
		sDDL = sDDL + "BOOK_ID              varchar                        not null,";
		sDDL = sDDL + "BOOK_NAME            varchar                        null,";
		sDDL = sDDL + "READ_PAGE            integer                        null,";
		sDDL = sDDL + "FONT_SIZE            integer                        null,";
		sDDL = sDDL + "LINE_SPACE           integer                        null,";
		sDDL = sDDL + "STAY_SCREEN           integer                       null,";
		sDDL = sDDL + "DAY_FONT_COLOR       integer                        null,";
		sDDL = sDDL + "DAY_BACKGROUND       integer                        null,";
		sDDL = sDDL + "NIGHT_FONT_COLOR     integer                        null,";
		sDDL = sDDL + "NIGHT_BACKGROUND     integer                        null,";
		sDDL = sDDL + "DAY_NIGHT_MODE       integer                        null,";
		sDDL = sDDL + "COVER_SHOWN          integer                        null,";
		sDDL = sDDL + "SCROLL_Y             integer                        null,";
		sDDL = sDDL + "constraint PK_BOOKCONFIG primary key(BOOK_ID)";
		sDDL = sDDL + ");";
		
		oDB.execSQL(sDDL);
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
		String pkName = __columns[BOOK_ID];
		// The id is quoted with sqlEscapeString; for example, the id O'Neil becomes BOOK_ID =
		// 'O''Neil'.
		__selection = pkName + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(__bookId));
	}
	
	public String getBookId()
	{
		return __bookId;
	}
	
	public int configCount()
	{
		int result = 0;
		SQLiteDatabase oDB = this.getReadableDatabase();
		// Counts this book's row only.
		Cursor cur = oDB.query(__tableName, __columns, __selection, null, null, null, null);
		// BOOK_ID is the primary key, so the count is 0 or 1.
		result = cur.getCount();
		cur.close();
		oDB.close();
		
		return result;
	}
	
	public boolean insertDefaultConfig(String sBookName, int iFontSize, int iLineSpace, int iStayScreen, int iDayFontColor, int iDayBackground, int iNightFontColor, int iNightBackground)
	{
		boolean result = true;
		
		try 
		{
			ContentValues cv = new ContentValues();
			
			cv.put(__columns[BookDB.BOOK_ID], __bookId);
			cv.put(__columns[BookDB.BOOK_NAME], sBookName);
			// A new row starts at page 0, with mode, cover flag and scroll also at 0.
			cv.put(__columns[BookDB.READ_PAGE], 0);
			cv.put(__columns[BookDB.FONT_SIZE], iFontSize);
			cv.put(__columns[BookDB.LINE_SPACE], iLineSpace);
			cv.put(__columns[BookDB.STAY_SCREEN], iStayScreen);
			cv.put(__columns[BookDB.DAY_FONT_COLOR], iDayFontColor);
			cv.put(__columns[BookDB.DAY_BACKGROUND], iDayBackground);
			cv.put(__columns[BookDB.NIGHT_FONT_COLOR], iNightFontColor);
			cv.put(__columns[BookDB.NIGHT_BACKGROUND], iNightBackground);
			cv.put(__columns[BookDB.DAY_NIGHT_MODE], 0);
			cv.put(__columns[BookDB.COVER_SHOWN], 0);
			cv.put(__columns[BookDB.SCROLL_Y], 0);
			
			SQLiteDatabase oDB = this.getWritableDatabase();
			long iSuccess = oDB.insert(__tableName, null, cv);
			oDB.close();
			
			// insert returns -1 on failure, including a duplicate BOOK_ID, so any row id counts as
			// success.
			result = (iSuccess > -1 ? true : false);
		}
		catch (Exception e)
		{
			result = false;
		}

		return result;
	}
	
	public Cursor loadConfigs()
	{
		Cursor cur = null;
		SQLiteDatabase oDB = this.getReadableDatabase();
		Cursor tempCur = oDB.query(__tableName, __columns, __selection, null, null, null, null);
		// Returns null when the book has no row; otherwise it returns an open cursor that the
		// caller must close.
		if (tempCur.getCount() == 0)
		{
			// 결과셋의 회수가 0이면 결과셋을 닫고, DB도 닫는다.
			tempCur.close();
			oDB.close();
		}
		else
		{
			// DB는 닫지만 결과셋은 넘겨준다.
			oDB.close();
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
			// update returns the number of rows changed; 0 means no row matched this book, and
			// BookConfig then keeps its old field value.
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
		
        // iIndex must be one of the column constants 0 to 12; any other value throws before any
        // database call is made.
        String columnName = __columns[iIndex];
		cv.put(columnName, iValue);
		return setValue(cv);
	}
}
