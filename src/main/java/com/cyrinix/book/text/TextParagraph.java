/*
 * Keeps a paragraph's elements in order and appends words, prebuilt elements or a breakline at its
 * end.
 */
package com.cyrinix.book.text;

import java.util.ArrayList;

public class TextParagraph
{
	public ArrayList<TextElement> __elements = new ArrayList<TextElement>();
	
	public TextElement getElement(int index)
	{
		return __elements.get(index);
	}

	public int elementCount()
	{
		return __elements.size();
	}
	
	public boolean isEnd(int index)
	{
		// True only for the index of the last element, so an empty paragraph matches -1.
		return (index == __elements.size() - 1);
	}

	public void addElement(char[] data, int offset, int length, int type)
	{
		TextElement element = new TextElement(data, offset, length, type);
		__elements.add(element);
	}
	
	public void addElement(TextElement element)
	{
		__elements.add(element);
	}

	public void addBreakline()
	{
		// A breakline holds no characters; its length of 1 is not backed by data.
		TextElement element = new TextElement(null, 0, 1, TextElement.ELEMENT_BREAKLINE);
		__elements.add(element);
	}
}
