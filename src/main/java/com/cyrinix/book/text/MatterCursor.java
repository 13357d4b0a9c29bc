package com.cyrinix.book.text;

/**
 * A reading position: chapter index and page index within it (page -1 of chapter 0 is the cover).
 */
public class MatterCursor
{
	/**
	 * Mutable: the setters change this object in place, so every holder of a shared cursor sees
	 * the move.
	 */
	private int __chapterIndex;
	private int __pageIndex;

	public MatterCursor(int chapterIndex, int pageIndex)
	{
		__chapterIndex = chapterIndex;
		__pageIndex = pageIndex;
	}

	public int chapterIndex()
	{
		return __chapterIndex;
	}

	public int pageIndex()
	{
		return __pageIndex;
	}

	public void setChapterIndex(int chapterIndex)
	{
		__chapterIndex = chapterIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		__pageIndex = pageIndex;
	}
}
