package com.cyrinix.book.text;

/**
 * A position in a matter: paragraph index and element (word) index within it.
 */
public class TextCursor
{
	/**
	 * Marks the cover, page -1 of the first matter; compared by reference.
	 */
	public static final TextCursor COVER = new TextCursor(-1, -1);

	/**
	 * There is no equals override, so cursors with equal indexes are still different objects; the
	 * COVER check relies on that.
	 */
	private int __paragraphIndex;
	private int __wordIndex;

	public TextCursor()
	{
		// The first element of the first paragraph.
		this(0, 0);
	}

	public TextCursor(int paragraphIndex, int wordIndex)
	{
		__paragraphIndex = paragraphIndex;
		__wordIndex = wordIndex;
	}

	public int getParagraphIndex()
	{
		return __paragraphIndex;
	}

	public int getWordIndex()
	{
		return __wordIndex;
	}
}
