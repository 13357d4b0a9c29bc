package com.cyrinix.book.embedded;

import com.cyrinix.book.text.TextElement;

/**
 * Keywords embedded in chapter text. The one form is an image on its own line:
 * [img=picture.png], where the name is an asset file.
 */
public class KeywordList
{
	private static final char[] IMAGE_START = "[img=".toCharArray();
	private static final char IMAGE_END = ']';

	/**
	 * Matches a keyword starting at offset. Without one, the result's element is null.
	 */
	public static MatchResult match(char[] data, int offset)
	{
		if (data[offset] != IMAGE_START[0] || offset + IMAGE_START.length > data.length)
			return new MatchResult(null, offset);

		for (int i = 1; i < IMAGE_START.length; i++)
		{
			if (data[offset + i] != IMAGE_START[i])
				return new MatchResult(null, offset);
		}

		int nameStart = offset + IMAGE_START.length;
		for (int i = nameStart; i < data.length && data[i] != '\n'; i++)
		{
			if (data[i] == IMAGE_END)
			{
				if (i == nameStart)
					break;
				// the element holds the file name but keeps the keyword's offset in the text
				TextElement element = new TextElement(data, nameStart, i - nameStart, TextElement.ELEMENT_IMAGE);
				element.__offset = offset;
				return new MatchResult(element, i);
			}
		}
		return new MatchResult(null, offset);
	}

	public static class MatchResult
	{
		private TextElement __element;
		private int __endOffset;

		public MatchResult(TextElement element, int endOffset)
		{
			__element = element;
			__endOffset = endOffset;
		}

		public TextElement getElement()
		{
			return __element;
		}

		/**
		 * Index of the keyword's last character.
		 */
		public int getEndOffset()
		{
			return __endOffset;
		}
	}
}
