/*
 * Splits a titled piece of text into paragraphs of typed elements and lays those elements out into
 * pages on demand. setTextData stores the characters and runs splitData to fill __paragraphs.
 * fillPages then measures elements with a PaintContext and appends TextPage objects to __pages,
 * each continuing from the end cursor of the page before. Built pages are kept, so later fillPages
 * calls only add pages past the current count, and __lastPage records the page that holds the end
 * of the text once it is laid out.
 */
package com.cyrinix.book.text;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyrinix.book.embedded.KeywordList;
import com.cyrinix.book.util.Global;
import com.cyrinix.book.view.PaintContext;

import java.io.InputStream;
import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;

public class MatterContent
{
	public MatterContent(String title, String text, int index)
	{
		this.__matterIndex = index;
		
		setTitle(title);
		setTextData(text);
	}

	private String __title;
	
	public void setTitle(String str)
	{
		__title = str;
	}
	
	public String getTitle()
	{
		return __title;
	}
	
	private int __matterIndex;
	
	public int index()
	{
		return __matterIndex;
	}

	public ArrayList<TextParagraph> __paragraphs = new ArrayList<TextParagraph>();
	
	private int __dataLength;
	private ArrayList<TextPage> __pages = new ArrayList<TextPage>();
	/**
	 * No page index can equal this, so isLastPage stays false until fillPages reaches the end of
	 * the text; setTextData sets it back because the pages are rebuilt.
	 */
	private int __lastPage = -Integer.MAX_VALUE; 

	private char[] __data = null;

	public void setTextData(String str)
	{
		__data = str.toCharArray();
		__dataLength = __data.length;
		
		clearPages();
		splitData();
		
		__lastPage = -Integer.MAX_VALUE;
	}

	private boolean __complete = false;

	public boolean completed()
	{
		return __complete;
	}

	public int dataLength()
	{
		return __dataLength;
	}

	public void clearPages()
	{
		__pages.clear();
	}

	public int pageCount()
	{
		return __pages.size();
	}

	public TextPage getPage(int index)
	{
		// Pages exist only once fillPages has built them; -1 and indices past the built count give
		// null.
		return (index < __pages.size() && index != -1) ? __pages.get(index) : null;
	}

	public boolean isLastPage(int pageIndex)
	{
		return pageIndex == __lastPage;
	}
	
	public TextCursor getTextCursor(int pageIndex)
	{
		TextCursor cursor = null;
		
		if (__matterIndex == 0 && pageIndex == -1)
			cursor = TextCursor.COVER;
		else if (pageIndex < 0 || pageIndex >= __pages.size())
			cursor = null;
		else
		{
			TextPage page = __pages.get(pageIndex);
			cursor = page.getStartIndex();
		}
		
		return cursor;
	}

	private boolean isBreakLine(char ch)
	{
		return (ch == '\n');
	}
	
	private boolean isSpace(char ch)
	{
		return (ch == ' ');
	}

	private boolean isSpecialChar(char ch)
	{
		return ch == '~' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '^' || ch == '&' || ch == '*'
		        || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '=' || ch == '+' || ch == '\\'
		        || ch == '/' || ch == '<';
	}
	
	/**
	 * Decides from the block of input alone; splitData makes each character in these blocks a word
	 * of its own, so a line can wrap between any two of them.
	 */
	public boolean isCJKCharacter(UnicodeBlock ub, char input)
	{
		UnicodeBlock block = Character.UnicodeBlock.of(input);
		return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || 
				block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || 
				block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || 
				block == Character.UnicodeBlock.GENERAL_PUNCTUATION || 
				block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || 
				block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || 
				block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || 
				block == Character.UnicodeBlock.HANGUL_SYLLABLES || 
				block == Character.UnicodeBlock.HANGUL_JAMO || 
				block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO || 
				block == Character.UnicodeBlock.HIRAGANA || 
				block == Character.UnicodeBlock.KATAKANA || 
				block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS);
	}

	/**
	 * Walks the characters once, keeping the pending word as the run __data[offset ..
	 * offset+length-1]; every character that ends a word flushes that run and moves offset past
	 * itself. For example "ab 中c" with no trailing newline gives one paragraph: "ab", a space,
	 * "中", then "c", which the virtual newline at the end flushes.
	 */
	private void splitData()
	{
		TextParagraph paragraph;

		__paragraphs.clear();

		paragraph = new TextParagraph();

		char data;
		int i, offset = 0, length = 0;
		UnicodeBlock ub = UnicodeBlock.of(' ');
		Log.i(null, "split data begin.");
		// Runs one step past the end so that text not ending in a newline still has its last
		// paragraph closed by a virtual newline; text that ends in a newline stops there, since
		// that newline already closed it.
		for (i = 0; i <= __dataLength; i++)
		{
			if (i < __dataLength)
			{
				data = __data[i];
			}
			else
			{
				// empty text has no last character
				if (i == 0)
				{
					break;
				}
				data = __data[i - 1];
				if (!isBreakLine(data))
				{
					data = '\n';
				}
				else
				{
					break;
				}
			}

			if (isBreakLine(data))
			{
Log.i(null, "i:" + Integer.toString(i) + " data length:" + Integer.toString(__dataLength) + " data:" + data + " length:" + Integer.toString(length));
Log.i(null, "element count:" + Integer.toString(paragraph.elementCount()));
				if (length > 0)
				{
					paragraph.addElement(__data, offset, length, TextElement.ELEMENT_WORD);
				}
				// 一个空段落没有任何元素的段落
				// 换行段落
				if (paragraph.elementCount() == 0)
				{
					// A blank line gets a zero-width breakline element, so fillPages still gives
					// it a line of its own.
					paragraph.addBreakline();
				}
				__paragraphs.add(paragraph);
				paragraph = new TextParagraph();

				offset = i + 1;
				length = 0;

				continue;
			}
			KeywordList.MatchResult matchResult = KeywordList.match(__data, i);
			if (matchResult.getElement() != null)
			{
				if (length > 0)
				{
					paragraph.addElement(__data, offset, length, TextElement.ELEMENT_WORD);
				}
				// 一个空段落没有任何元素的段落
				// 换行段落
				if (paragraph.elementCount() == 0)
				{
					paragraph.addBreakline();
				}
				__paragraphs.add(paragraph);

				TextParagraph imageParagraph = new TextParagraph();
				imageParagraph.addElement(matchResult.getElement());

				__paragraphs.add(imageParagraph);
				
				paragraph = new TextParagraph();

				// the loop increment continues right after the matched keyword
				i = matchResult.getEndOffset();
				offset = i + 1;
				length = 0;

				continue;
			}
			else if (Character.isLetterOrDigit(data) || isSpecialChar(data))
			{
				if (isCJKCharacter(ub, data))
				{
					if (length > 0)
					{
						paragraph.addElement(__data, offset, length, TextElement.ELEMENT_WORD);
					}
					paragraph.addElement(__data, i, 1, TextElement.ELEMENT_WORD);
					offset = i + 1;
					length = 0;
				}
				else
				{
					++length;
				}
			}
			else
			{
				// Any other character, such as punctuation, ends the pending word; only ' ' counts
				// as a space, so tabs and other whitespace become control elements.
				int type = TextElement.ELEMENT_CONTROL;
				if (isSpace(data))
					type = TextElement.ELEMENT_SPACE;

				if (length > 0)
				{
					paragraph.addElement(__data, offset, length, TextElement.ELEMENT_WORD);
				}
				paragraph.addElement(__data, i, 1, type);

				offset = i + 1;
				length = 0;
			}
		}
		__complete = true;
		Log.i(null, "split data end.");
	}

	/**
	 * Builds pages until index pageIndex exists or the text runs out. A page is stored only when
	 * no further line or image fits or the last paragraph ends. A page that breaks off keeps the
	 * end cursor of its last added line, and the next page resumes from the element after it.
	 */
	public void fillPages(PaintContext context, int pageIndex)
	{
		TextPage page = null, prevPage = null;
		TextCursor cursor = null;
		LineInfo line;
		TextParagraph paragraph;
		TextElement element;
		int pageHeight, lineWidth, pindex, paragraphCount, windex, wordCount, ewidth;


		for (int l = 0; l <= pageIndex; l++)
		{
			// When pages exist, prevPage is the last stored one, so a new page continues from
			// whatever was built last, in this call or an earlier one.
			if (__pages.size() > 0)
			{
				int lastIndex = __pages.size() - 1;
				prevPage = __pages.get(lastIndex);
			}
			if (__pages.size() > l)
				continue;
			
			page = new TextPage(l);
			
			paragraphCount = __paragraphs.size();

			if (prevPage != null)
			{
				cursor = prevPage.getEndIndex();
				pindex = cursor.getParagraphIndex();
				wordCount = __paragraphs.get(pindex).elementCount();
				windex = cursor.getWordIndex();


				if (windex < wordCount - 1)
				{
					cursor = new TextCursor(pindex, windex + 1);
				}
				else if (pindex < paragraphCount - 1)
				{
					cursor = new TextCursor(pindex + 1, 0);
				}
				else break;	// no content left for further pages
			}
			else
			{
				cursor = new TextCursor();
			}

			line = new LineInfo();
			pageHeight = 0;
			lineWidth = 0;
			pageHeight += context.getLineHeight() * 2;

			boolean abort_paragraph = false;
			pindex = cursor.getParagraphIndex();
			windex = cursor.getWordIndex();

			for (int p = pindex; p < paragraphCount; p++)
			{
				paragraph = __paragraphs.get(p);
				wordCount = paragraph.elementCount();

				for (int w = windex; w < wordCount; w++)
				{
					if (lineWidth == 0)
					{
						line.setStartCursor(p, w);
					}
					element = paragraph.getElement(w);

					if (element.getType() == TextElement.ELEMENT_IMAGE)
					{
						// Only the image's size is read. An image wider than the page is scaled to
						// the page width, keeping its ratio, and imageZoom is its final height as
						// a percent of the original.
						BitmapFactory.Options opts = getEmptyBitmap(element.toString());
						int originWidth = opts.outWidth;
						int originHeight = opts.outHeight;
						int imageWidth = originWidth;
						int imageHeight = originHeight;
						
						if (imageWidth > context.getWidth())
							imageHeight = imageHeight * context.getWidth() / imageWidth;
						
						int imageZoom = imageHeight * 100/ originHeight;
						
						boolean addNewImageLine = false;
						
						int beforeImageHeight = pageHeight - context.getLineHeight();
						int total = beforeImageHeight + imageHeight;
						
						if (total > context.getHeight())
						{
							int rest = context.getHeight() - beforeImageHeight;
							int zoom = rest * 100/ originHeight;
							
							if (rest > context.getHeight() / 2)
							{
								imageHeight = rest;
								imageZoom = zoom;
								addNewImageLine = true;
							}
							else if(zoom >= 50)
							{
								imageHeight = rest;
								imageZoom = zoom;
								addNewImageLine = true;
							}
						}
						else
						{
							addNewImageLine = true;
						}
						
						if(!addNewImageLine)
						{
							__pages.add(page);
							abort_paragraph = true;
							break;
						}
						
						element.setZoom(imageZoom);
						line.setEndCursor(p, w);
						line.setType(1);
						page.addLine(line);
						line = new LineInfo();
						
						lineWidth = 0;
						pageHeight += imageHeight;
						if (p == paragraphCount - 1 && w == wordCount - 1)
						{
							__pages.add(page);
							__lastPage = __pages.size() - 1;
							abort_paragraph = true;
							break;
						}
					}
					else
					{
						ewidth = element.getWidth(context);

						// Spaces and control elements never wrap, so they may overhang the right
						// edge rather than start a line; any other element that does not fit ends
						// the line at the element before it.
						if (lineWidth + ewidth > context.getWidth() && 
								element.getType() != TextElement.ELEMENT_SPACE &&
								element.getType() != TextElement.ELEMENT_CONTROL)
						{
							line.setEndCursor(p, w - 1);
							page.addLine(line);
							line = new LineInfo();
							line.setStartCursor(p, w);
							
							lineWidth = ewidth;

							// A line that does not fit ends the page; its pending line is not
							// added, so the next page restarts at the element after this page's
							// end cursor, and that page, not this one, can be the last.
							if (pageHeight + context.getLineHeight() > context.getHeight())
							{
								__pages.add(page);
								abort_paragraph = true;
								break;
							}
							pageHeight += context.getLineHeight();
						}
						else
						{
							lineWidth += ewidth;
						}
						if (w == wordCount - 1)
						{
							boolean add_line = true;
							// A breakline alone at the top of a page is not shown as a line; when
							// it ends the text, the page before is the last one.
							if (page.lineCount() == 0 && element.getType() == TextElement.ELEMENT_BREAKLINE)
							{
								add_line = false;
								if (p == paragraphCount - 1)
									__lastPage = __pages.size() - 1;
							}

							if (add_line)
							{
								line.setEndCursor(p, w);
								page.addLine(line);
								line = new LineInfo();
								lineWidth = 0;
								windex = 0;

								// The page is stored once no further line fits; if this was the
								// final element of the text, it is the last page.
								if ((pageHeight + context.getLineHeight()) > context.getHeight())
								{
									__pages.add(page);
									if (p == paragraphCount - 1 && w == wordCount - 1)
										__lastPage = __pages.size() - 1;
									abort_paragraph = true;
									break;
								}
								pageHeight += context.getLineHeight();

								// The end of the last paragraph closes the page even when it is
								// not full.
								if (p == paragraphCount - 1)
								{
									__pages.add(page);
									__lastPage = __pages.size() - 1;
									abort_paragraph = true;
									break;
								}
							}
						}
					}
				}
				if (abort_paragraph)
					break;
			}
			prevPage = null;
			page = null;
		}
	}
	
	/**
	 * Decodes only the image bounds, so outWidth and outHeight are filled without loading pixels.
	 * The asset is found by the file name taken from the element's text.
	 */
	private BitmapFactory.Options getEmptyBitmap(String imageFile)
	{
		InputStream input = Global.LoadAssetFile(Global.extractFileName(imageFile));
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, opts);
		Global.closeStream(input);
		
		return opts;
	}

	public TextParagraph getParagraph(int index)
	{
		return __paragraphs.get(index);
	}
}
