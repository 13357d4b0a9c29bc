package com.cyrinix.book.text;

/**
 * One laid out line: the cursors of its first and last element. Type 1 is an image line.
 */
public class LineInfo
{
	private TextCursor __startCursor;
	private TextCursor __endCursor;
	/**
	 * Defaults to 0, a text line.
	 */
	private int __type = 0;

	public void setStartCursor(int paragraphIndex, int wordIndex)
	{
		// Each call makes a new cursor, so a cursor already handed out keeps its values.
		__startCursor = new TextCursor(paragraphIndex, wordIndex);
	}

	public void setEndCursor(int paragraphIndex, int wordIndex)
	{
		__endCursor = new TextCursor(paragraphIndex, wordIndex);
	}

	public TextCursor getStartCursor()
	{
		return __startCursor;
	}

	public TextCursor getEndCursor()
	{
		return __endCursor;
	}

	public void setType(int type)
	{
		__type = type;
	}

	public int getType()
	{
		return __type;
	}
}
