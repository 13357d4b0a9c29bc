package com.cyrinix.book.text;

import java.util.ArrayList;

/**
 * One page of a matter: its index and its lines in order.
 */
public class TextPage
{
	private int __index;
	private ArrayList<LineInfo> __lines = new ArrayList<LineInfo>();

	public TextPage(int index)
	{
		__index = index;
	}

	public int index()
	{
		return __index;
	}

	public void addLine(LineInfo line)
	{
		__lines.add(line);
	}

	public int lineCount()
	{
		return __lines.size();
	}

	public LineInfo getLineInfo(int index)
	{
		return __lines.get(index);
	}

	public TextCursor getStartIndex()
	{
		// Needs at least one line: on an empty page this, getEndIndex and include throw
		// IndexOutOfBoundsException.
		return __lines.get(0).getStartCursor();
	}

	public TextCursor getEndIndex()
	{
		return __lines.get(__lines.size() - 1).getEndCursor();
	}

	/**
	 * True when the cursor lies between the page's start and end, both included.
	 */
	public boolean include(TextCursor cursor)
	{
		return compare(getStartIndex(), cursor) <= 0 && compare(cursor, getEndIndex()) <= 0;
	}

	// orders by paragraph, then by word
	private static int compare(TextCursor a, TextCursor b)
	{
		if (a.getParagraphIndex() != b.getParagraphIndex())
			return a.getParagraphIndex() - b.getParagraphIndex();
		// For example, (2, 5) against (2, 9) gives -4, so (2, 5) comes first.
		return a.getWordIndex() - b.getWordIndex();
	}
}
