/*
 * Loads book.xml the first time Instance is called, so Global must already be able to open asset
 * files by then. Each field starts at its default and is overwritten only when a matching element
 * parses without error. After loading, nothing re-reads the file or changes a value, and every
 * getter just returns its field.
 */
package com.cyrinix.book.resource;

import android.graphics.Color;

import com.cyrinix.book.util.Global;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The book's description, read once from book.xml in the assets: its id and name, the font and
 * text direction, whether the matter is encrypted, the default reading settings and what the
 * book-info screen shows. A value missing from the file keeps its default here.
 */
public class BookOriginalInfo {
	/**
	 * Built on the first Instance call and never replaced, so the file is read at most once per
	 * process.
	 */
	private static BookOriginalInfo __info = null;

	private String __bookId = "book";
	private String __bookName = "";
	private String __author = "";
	private String __category = "";
	private String __website = "";
	private String __description = "";
	private int __fontName = 0;
	private String __fontFile = "";
	private int __textDirection = 0;
	private boolean __encrypt = false;
	private int __fontSize = 22;
	private int __lineSpace = 6;
	private int __stayScreen = 0;
	/**
	 * Colours are ARGB ints whose top byte 0xFF makes them opaque, the same form Color.parseColor
	 * returns.
	 */
	private int __dayFontColor = 0xFF000000;
	private int __dayBackground = 0xFFF5EEDC;
	private int __nightFontColor = 0xFFC8C8C8;
	private int __nightBackground = 0xFF202020;

	private static final String BOOK_INFO = "book.xml";

	//the xml nodes
	private static final String NODE_BOOKID = "bookid";
	private static final String NODE_BOOKNAME = "bookname";
	private static final String NODE_AUTHOR = "author";
	private static final String NODE_CATEGORY = "category";
	private static final String NODE_WEBSITE = "website";
	private static final String NODE_DESC = "description";
	private static final String NODE_FONTNAME = "fontname";
	private static final String NODE_FONTFILE = "fontfile";
	private static final String NODE_TEXTDIRECTION = "textdirection";
	private static final String NODE_ENCRYPT = "encrypt";
	private static final String NODE_FONTSIZE = "fontsize";
	private static final String NODE_LINESPACE = "linespace";
	private static final String NODE_STAYSCREEN = "stayscreen";
	private static final String NODE_DAYFONTCOLOR = "dayfontcolor";
	private static final String NODE_DAYBACKGROUND = "daybackground";
	private static final String NODE_NIGHTFONTCOLOR = "nightfontcolor";
	private static final String NODE_NIGHTBACKGROUND = "nightbackground";

	/**
	 * The first call does the XML parse on the caller's thread before returning.
	 */
	public static BookOriginalInfo Instance() {
		if (__info == null) {
			__info = new BookOriginalInfo();
		}
		return __info;
	}

	private BookOriginalInfo() {
		loadFromFile();
	}

	/**
	 * Reads the direct children of the root, matched by name without regard to case. Numbers are
	 * decimal, colours #RRGGBB or #AARRGGBB, encrypt 1 or true. On any exception the values not yet
	 * read keep their defaults.
	 */
	private void loadFromFile() {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			// If the asset cannot be opened, the exception lands in the catch below and every
			// field keeps its default.
			InputStream is = Global.LoadAssetFile(BOOK_INFO);

			Document doc;
			// The finally closes the stream even when parsing fails. Closing before the loop is
			// fine because the DOM is already fully in memory.
			try {
				doc = dombuilder.parse(is);
			} finally {
				Global.closeStream(is);
			}
			Element root = doc.getDocumentElement();
			// Only direct children are listed, including the whitespace text nodes between
			// elements. Their node name "#text" matches no element name, so they fall through
			// every branch.
			NodeList nodes = root.getChildNodes();

			// Elements are handled in document order, so a repeated element overwrites the earlier
			// value.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = node.getNodeName();

				if (name.equalsIgnoreCase(NODE_BOOKID)) {
					__bookId = getNodeValue(node).trim();
				} else if (name.equalsIgnoreCase(NODE_BOOKNAME)) {
					__bookName = getNodeValue(node).trim();
				} else if (name.equalsIgnoreCase(NODE_AUTHOR)) {
					__author = getNodeValue(node).trim();
				} else if (name.equalsIgnoreCase(NODE_CATEGORY)) {
					__category = getNodeValue(node).trim();
				} else if (name.equalsIgnoreCase(NODE_WEBSITE)) {
					__website = getNodeValue(node).trim();
				} else if (name.equalsIgnoreCase(NODE_DESC)) {
					__description = getNodeValue(node).trim();
				} else if (name.equalsIgnoreCase(NODE_FONTNAME)) {
					// Integer.parseInt accepts only a decimal integer. For example, "22px" or an
					// empty element ("") throws, which ends the loop, so later elements keep their
					// defaults while earlier ones keep what was read.
					__fontName = Integer.parseInt(getNodeValue(node).trim());
				} else if (name.equalsIgnoreCase(NODE_FONTFILE)) {
					__fontFile = getNodeValue(node).trim();
				} else if (name.equalsIgnoreCase(NODE_TEXTDIRECTION)) {
					__textDirection = Integer.parseInt(getNodeValue(node).trim());
				} else if (name.equalsIgnoreCase(NODE_ENCRYPT)) {
					String value = getNodeValue(node).trim();
					// Only "1" or "true" in any case gives true. Any other text, such as "yes" or
					// "", gives false without throwing.
					__encrypt = value.equals("1") || value.equalsIgnoreCase("true");
				} else if (name.equalsIgnoreCase(NODE_FONTSIZE)) {
					__fontSize = Integer.parseInt(getNodeValue(node).trim());
				} else if (name.equalsIgnoreCase(NODE_LINESPACE)) {
					__lineSpace = Integer.parseInt(getNodeValue(node).trim());
				} else if (name.equalsIgnoreCase(NODE_STAYSCREEN)) {
					__stayScreen = Integer.parseInt(getNodeValue(node).trim());
				} else if (name.equalsIgnoreCase(NODE_DAYFONTCOLOR)) {
					// An unrecognised colour string makes Color.parseColor throw, which stops the
					// loop just as a bad number does. For example, "#F5EEDC" parses to 0xFFF5EEDC.
					__dayFontColor = Color.parseColor(getNodeValue(node).trim());
				} else if (name.equalsIgnoreCase(NODE_DAYBACKGROUND)) {
					__dayBackground = Color.parseColor(getNodeValue(node).trim());
				} else if (name.equalsIgnoreCase(NODE_NIGHTFONTCOLOR)) {
					__nightFontColor = Color.parseColor(getNodeValue(node).trim());
				} else if (name.equalsIgnoreCase(NODE_NIGHTBACKGROUND)) {
					__nightBackground = Color.parseColor(getNodeValue(node).trim());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first child whose value is not blank, or "" when there is none.
	 */
	private String getNodeValue(Node node) {
		// For an element holding text, the children are text or CDATA nodes. In "<bookname>
		// <![CDATA[Tale]]></bookname>", the blank text node is skipped and "Tale" is returned.
		Node child = node.getFirstChild();
		String sValue = null;

		while (child != null) {
			sValue = child.getNodeValue();
			// Trimming is used only for the blank test; the value is returned untrimmed, and
			// callers trim it themselves.
			if (!sValue.trim().equals("")) {
				return sValue;
			}
			child = child.getNextSibling();
		}
		// An empty element or one with only whitespace gives "". String fields then become "",
		// while numeric fields make parseInt throw.
		return "";
	}

	public String getBookId() {
		return __bookId;
	}

	public String getBookName() {
		return __bookName;
	}

	public String getAuthor() {
		return __author;
	}

	public String getCategory() {
		return __category;
	}

	public String getWebsite() {
		return __website;
	}

	public String getDescription() {
		return __description;
	}

	/**
	 * 0 serif, 1 sans serif, 2 monospace, 3 the font file in the assets.
	 */
	public int getFontName() {
		return __fontName;
	}

	public String getFontFile() {
		return __fontFile;
	}

	/**
	 * 0 left to right, 1 right to left.
	 */
	public int getTextDirection() {
		return __textDirection;
	}

	public boolean getEncrypt() {
		return __encrypt;
	}

	public int getDefaultFontSize() {
		return __fontSize;
	}

	public int getDefaultLineSpace() {
		return __lineSpace;
	}

	public int getDefaultStayScreen() {
		return __stayScreen;
	}

	public int getDefaultDayFontColor() {
		return __dayFontColor;
	}

	public int getDefaultDayBackground() {
		return __dayBackground;
	}

	public int getDefaultNightFontColor() {
		return __nightFontColor;
	}

	public int getDefaultNightBackground() {
		return __nightBackground;
	}
}
