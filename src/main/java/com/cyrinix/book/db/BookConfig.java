/*
 * Keeps one book's reading settings in memory and mirrors each change into that book's BookDB row.
 * The constructor points BookDB at the book's id. It then either reads the stored row through
 * refresh, or inserts a row built from the BookOriginalInfo defaults and copies those same
 * defaults into the fields. Most setters write the database first and update their field only when
 * BookDB.setInt reports a changed row. Page, font size and line spacing changes also raise flags
 * that callers read and clear through the matching is/set...Changed pairs.
 */
package com.cyrinix.book.db;

import android.content.Context;
import android.database.Cursor;

import com.cyrinix.book.resource.BookOriginalInfo;

public class BookConfig {

	private BookDB __bookDB;
	/**
	 * False once inserting the default row or reading the stored row fails; the fields still hold
	 * defaults in that case, so the getters keep working.
	 */
	private boolean __dbCorrect;
	
	public BookConfig(BookOriginalInfo oBookOriginalInfo, Context oContext) {
		
		__bookDB = new BookDB(oContext);
		// setBookId has to run before configCount and any read or write, because it builds the
		// WHERE clause that limits them to this book's row.
		__bookDB.setBookId(oBookOriginalInfo.getBookId());
		__dbCorrect = true;

		// A book with a stored row loads it; a book without one gets its default row inserted.
		if (configExists())
		{
			loadConfigFromDB(oBookOriginalInfo);
		}
		else
		{
			setDefaultConfig(oBookOriginalInfo);
		}
		
		// The flags start false; only later calls to setPageIndex, setFontSize or setLineSpace
		// raise them.
		__textChanged = false;
		__fontSizeChanged = false;
		__lineSpaceChanged = false;
	}
	
	public boolean Correct()
	{
		return __dbCorrect;
	}
	
	private boolean configExists()
	{
		return __bookDB.configCount() > 0;
	}

	private void setDefaultConfig(BookOriginalInfo oBookOriginalInfo)
	{
		__dbCorrect = __bookDB.insertDefaultConfig(oBookOriginalInfo.getBookName(),
				oBookOriginalInfo.getDefaultFontSize(),
				oBookOriginalInfo.getDefaultLineSpace(),
				oBookOriginalInfo.getDefaultStayScreen(),
				oBookOriginalInfo.getDefaultDayFontColor(),
				oBookOriginalInfo.getDefaultDayBackground(),
				oBookOriginalInfo.getDefaultNightFontColor(),
				oBookOriginalInfo.getDefaultNightBackground());

		// The fields are filled from the defaults even when the insert failed, leaving __dbCorrect
		// false but the object usable.
		getDefaultConfig(oBookOriginalInfo);
	}
	
	private void getDefaultConfig(BookOriginalInfo oBookOriginalInfo)
	{
		__bookName = oBookOriginalInfo.getBookName();
		// A new book starts at page 0, mode 0 and cover flag 0, matching what insertDefaultConfig
		// writes; __scrollY is -1 in memory while the new row stores 0, so getScrollY returns -1
		// until refresh or a scroll update.
		__index = 0;
		__fontSize = oBookOriginalInfo.getDefaultFontSize();
		__lineSpace = oBookOriginalInfo.getDefaultLineSpace();
		__stayScreen = oBookOriginalInfo.getDefaultStayScreen();
		__dayFontColor = oBookOriginalInfo.getDefaultDayFontColor();
		__dayBackground = oBookOriginalInfo.getDefaultDayBackground();
		__nightFontColor = oBookOriginalInfo.getDefaultNightFontColor();
		__nightBackground = oBookOriginalInfo.getDefaultNightBackground();
		__dayNightMode = 0;
		__coverShown = 0;
		__scrollY = -1;
	}

	/**
	 * Rereads every field from the book's row. It returns false and leaves the fields untouched
	 * when loadConfigs finds no row and returns null. The BookDB constants match the projection
	 * order, so they index the cursor directly.
	 */
	public boolean refresh()
	{
		boolean result = true;
		Cursor cur = __bookDB.loadConfigs();
		if (cur == null)
		{
			result = false;
		}
		else
		{
			// The selection is on the primary key, so the cursor holds at most one row.
			cur.moveToFirst();

			__bookName = cur.getString(BookDB.BOOK_NAME);
			__index = cur.getInt(BookDB.READ_PAGE);
			__fontSize = cur.getInt(BookDB.FONT_SIZE);
			__lineSpace = cur.getInt(BookDB.LINE_SPACE);
			__stayScreen = cur.getInt(BookDB.STAY_SCREEN);
			__dayFontColor = cur.getInt(BookDB.DAY_FONT_COLOR);
			__dayBackground = cur.getInt(BookDB.DAY_BACKGROUND);
			__nightFontColor = cur.getInt(BookDB.NIGHT_FONT_COLOR);
			__nightBackground = cur.getInt(BookDB.NIGHT_BACKGROUND);
			__dayNightMode = cur.getInt(BookDB.DAY_NIGHT_MODE);
			__coverShown = cur.getInt(BookDB.COVER_SHOWN);
			__scrollY = cur.getInt(BookDB.SCROLL_Y);
			
			// loadConfigs hands the open cursor to its caller, so it is closed here.
			cur.close();
		}
		
		return result;
	}
	
	private void loadConfigFromDB(BookOriginalInfo oBookOriginalInfo)
	{
		// If refresh finds no row, the fields fall back to defaults and __dbCorrect records the
		// mismatch.
		if (refresh() == false)
		{
			__dbCorrect = false;
			getDefaultConfig(oBookOriginalInfo);
		}
	}
	
	/**
	 * Change flags that tell callers the page, font size or line spacing moved to a new value;
	 * they stay set until a caller passes false to the matching setter.
	 */
	private boolean __textChanged;
	private boolean __fontSizeChanged;
	private boolean __lineSpaceChanged;
	
	private String __bookName;
	private int __index;
	private int __fontSize;
	private int __lineSpace;
	private int __stayScreen;
	private int __dayFontColor;
	private int __dayBackground;
	private int __nightFontColor;
	private int __nightBackground;
	private int __dayNightMode;
	private int __coverShown;
	private int __scrollY;
	
	public int getPageIndex() 
	{
		return __index;
	}
	
	/**
	 * Writes the page and the scroll as two separate updates, and each field changes only if its
	 * own update succeeded. Unlike setPageIndex, this never raises __textChanged.
	 */
	public void updatePosition(int iIndex, int iScrollY)
	{
		boolean result = __bookDB.setInt(BookDB.READ_PAGE, iIndex);
		
		if (result)
		{
			__index = iIndex;
		}
		
		result = __bookDB.setInt(BookDB.SCROLL_Y, iScrollY);
		
		if (result)
		{
			__scrollY = iScrollY;
		}
	}
	
	public void setPageIndex(int iIndex) 
	{
		// The flag compares the field before and after the write, so a failed write or the same
		// page leaves __textChanged alone. Example: page 4 to 5 with a successful update sets it;
		// 4 to 4 does not.
		int iOldPage = __index;
		
		boolean result = __bookDB.setInt(BookDB.READ_PAGE, iIndex);
		
		if (result)
		{
			__index = iIndex;
		}
		
		if (__index != iOldPage) 
		{
			__textChanged = true;
		}
	}
	
	public void NextPage()
	{
		// No upper bound is applied here; page 9 becomes 10 regardless of how many pages exist.
		setPageIndex(__index + 1);
	}
	
	public void PreviousPage()
	{
		// Page 0 is the floor: at 0 the call does nothing and no flag is set.
		if (__index > 0) 
		{
			setPageIndex(__index - 1);
		}
	}
	
	public int getFontSize() 
	{
		return __fontSize;
	}
	
	public void setFontSize(int iFontSize) 
	{
		int iOldFontSize = __fontSize;
		
		boolean result = __bookDB.setInt(BookDB.FONT_SIZE, iFontSize);
		
		if (result)
		{
			__fontSize = iFontSize;
		}
		
		// Uses the same before/after check as setPageIndex, so __fontSizeChanged rises only when a
		// different size was actually stored.
		if (iOldFontSize != __fontSize) 
		{
			__fontSizeChanged = true;
		}
	}
	
	public int getLineSpace() 
	{
		return __lineSpace;
	}
	
	public int getScrollY() 
	{
		return __scrollY;
	}
	
	public void setLineSpace(int iLineSpace)
	{
		int iOldLineSpace = __lineSpace;
		
		boolean result = __bookDB.setInt(BookDB.LINE_SPACE, iLineSpace);
		
		if (result)
		{
			__lineSpace = iLineSpace;
		}
		
		// The flag rises only when the stored spacing differs from the old value, e.g. 3 to 5 with
		// a successful update.
		if (iOldLineSpace != __lineSpace) 
		{
			__lineSpaceChanged = true;
		}
	}
	
	public int getStayScreen()
	{
		return __stayScreen;
	}
	
	public void setStayScreen(int iStayScreen)
	{
		boolean result = __bookDB.setInt(BookDB.STAY_SCREEN, iStayScreen);
		
		if (result)
		{
			__stayScreen = iStayScreen;
		}
	}
	
	public int getDayFontColor()
	{
		return __dayFontColor;
	}
	
	public void setDayFontColor(int iDayFontColor)
	{
		boolean result = __bookDB.setInt(BookDB.DAY_FONT_COLOR, iDayFontColor);
		
		if (result)
		{
			__dayFontColor = iDayFontColor;
		}
	}
	
	public int getDayBackground()
	{
		return __dayBackground;
	}
	
	public void setDayBackground(int iDayBackground)
	{
		boolean result = __bookDB.setInt(BookDB.DAY_BACKGROUND, iDayBackground);
		
		if (result)
		{
			__dayBackground = iDayBackground;
		}
	}
	
	public int getNightFontColor()
	{
		return __nightFontColor;
	}
	
	public void setNightFontColor(int iNightFontColor)
	{
		boolean result = __bookDB.setInt(BookDB.NIGHT_FONT_COLOR, iNightFontColor);
		
		if (result)
		{
			__nightFontColor = iNightFontColor;
		}
	}
	
	public int getNightBackground()
	{
		return __nightBackground;
	}
	
	public void setNightBackground(int iNightBackground)
	{
		boolean result = __bookDB.setInt(BookDB.NIGHT_BACKGROUND, iNightBackground);
		
		if (result)
		{
			__nightBackground = iNightBackground;
		}
	}
	
	public int getDayNightMode()
	{
		return __dayNightMode;
	}
	
	public void setDayNightMode(int iDayNightMode)
	{
		boolean result = __bookDB.setInt(BookDB.DAY_NIGHT_MODE, iDayNightMode);
		
		if (result)
		{
		}
		
		__dayNightMode = iDayNightMode;
	}
	
	public int getCoverShown()
	{
		return __coverShown;
	}
	
	public void setCoverShown(int iCoverShown)
	{
		boolean result = __bookDB.setInt(BookDB.COVER_SHOWN, iCoverShown);
		
		if (result)
		{
			__coverShown = iCoverShown;
		}
	}
	
	public void setScrollY(int iScrollY)
	{
		boolean result = __bookDB.setInt(BookDB.SCROLL_Y, iScrollY);
		
		if (result)
		{
			__scrollY = iScrollY;
		}
	}

	public String getBookName()
	{
		return __bookName;
	}
	
	public boolean isTextChanged()
	{
		return __textChanged;
	}
	
	public void setTextChanged(boolean textChanged)
	{
		__textChanged = textChanged;
	}
	
	public boolean isFontSizeChanged() 
	{
		return __fontSizeChanged;
	}
	
	public void setFontSizeChanged(boolean fontSizeChanged)
	{
		__fontSizeChanged = fontSizeChanged;
	}
	
	public boolean isLineSpaceChanged()
	{
		return __lineSpaceChanged;
	}
	
	public void setLineSpaceChanged(boolean lineSpaceChanged)
	{
		__lineSpaceChanged = lineSpaceChanged;
	}
	
}
