/*
 * Represents one unit of a paragraph (a word, space, control character, line break or image) with
 * its own copy of its characters and a zoom percent that layout sets for images.
 */
package com.cyrinix.book.text;

import com.cyrinix.book.view.PaintContext;

public class TextElement
{
	public static final int ELEMENT_CONTROL = 0;
	public static final int ELEMENT_SPACE = 1;
	public static final int ELEMENT_WORD = 2;
	public static final int ELEMENT_BREAKLINE = 3;
	public static final int ELEMENT_IMAGE = 4;
	
	private char[] __data;

	public int __offset;

	public int __length;

	private int __type;
		
	/**
	 * Copies data[offset .. offset+length-1] into the element's own array, so later changes to the
	 * source do not reach it; offset keeps the slice's place in the source. With null data, as for
	 * breaklines, no characters are stored.
	 */
	public TextElement(char[] data, int offset, int length, int type)
	{
		if (data != null)
		{
			__data = new char[length];
			System.arraycopy(data, offset, __data, 0, length);
		}
		
		__offset = offset;
		__length = length;
		__type = type;
		// Zoom is a percent of original size, so 100 means unscaled.
		__zoom = 100;
	}
	
	public TextElement(char[] data, int offset, int length, int type, int zoom)
	{
		if (data != null)
		{
			__data = new char[length];
			System.arraycopy(data, offset, __data, 0, length);
		}
		
		__offset = offset;
		__length = length;
		__type = type;
		__zoom = zoom;
	}
	
	public int getType()
	{
		return __type;
	}

	public int getOffset()
	{
		return __offset;
	}
	
	private int __zoom;
	
	public int getZoom()
	{
		return __zoom;
	}
	
	public void setZoom(int value)
	{
		__zoom = value;
	}

	public int getWidth(PaintContext context)
	{
		// Breaklines measure zero wide, so they never push a line past the page width.
		return (__type == ELEMENT_BREAKLINE) ? 0 : context.getCharArrayWidth(__data, 0, __length);
	}
	
	public char[] charArray()
	{
		return __data;
	}

	public String toString()
	{
		return new String(charArray());
	}
}
