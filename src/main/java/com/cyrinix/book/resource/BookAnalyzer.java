/*
 * Loads a book's chapter table from the chapters.xml asset into a tree of CatalogInfo entries,
 * then flattens that tree into two index-aligned lists of titles and content file names. Chapter
 * text, file sizes and full-text search are all served by index into those lists. The single
 * instance is built on the first Instance() call, whose constructor runs loadBook once; every
 * later read uses the lists it filled. loadMatter reads a chapter asset, decoding it through
 * MatterDecoder when BookOriginalInfo marks the book encrypted and as UTF-8 otherwise.
 * searchFromPages loads each chapter in turn, finds matches with KMP and returns one map per hit
 * with a sentence-bounded, highlighted snippet.
 */
package com.cyrinix.book.resource;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.cyrinix.book.main.CatalogInfo;
import com.cyrinix.book.main.R;
import com.cyrinix.book.security.ByteOutputStream;
import com.cyrinix.book.security.MatterDecoder;
import com.cyrinix.book.util.Constants;
import com.cyrinix.book.util.Global;
import com.cyrinix.book.util.KMP;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookAnalyzer {
	/**
	 * Created by the first Instance() call; creating it parses the whole chapter table, so that
	 * first call does asset I/O.
	 */
	private static BookAnalyzer __analyzer = null;

	/**
	 * Asset name of the chapter table; the root's direct children named chapter (in any case)
	 * carry title, parent, content and id attributes.
	 */
	private final String BOOK_RES = "chapters.xml";

	private final String NODE_CHAPTER = "chapter";

	private final String ATTR_CHAP_TITLE = "title";

	private final String ATTR_CHAP_PARENT = "parent";

	private final String ATTR_CHAP_CONTENT = "content";

	private final String ATTR_CHAP_ID = "id";

	// for encrypt matter
	private final String RC4_KEY = "DD15740C-3AE4-4CD1-A117-3F7A990CC74A";

	/**
	 * Titles of chapters with non-blank content, in pre-order of the chapter tree. Index i here
	 * and in __contentList refers to the same chapter, and that index is what getMatter,
	 * loadMatter, getFileSize and the search results use.
	 */
	public ArrayList<String> __titleList = null;
	/**
	 * Content file names, parallel to __titleList: every add to one list is paired with an add to
	 * the other.
	 */
	private ArrayList<String> __contentList = null;
	/**
	 * Every chapter with a non-blank title, in document order, including nested ones and ones
	 * without content; the tree is built by linking these same entries as children of each other.
	 */
	private ArrayList<CatalogInfo> __catalogList = null;

	public static BookAnalyzer Instance() {
		if (__analyzer == null) {
			__analyzer = new BookAnalyzer();
		}
		return __analyzer;
	}

	private BookAnalyzer() {
		__titleList = new ArrayList<String>();
		__contentList = new ArrayList<String>();
		__catalogList = new ArrayList<CatalogInfo>();

		// The lists must exist before loadBook runs, because it only appends to them.
		loadBook();
	}

	/**
	 * Returns the live list rather than a copy, so a caller that changes it breaks the alignment
	 * with the content list.
	 */
	public ArrayList<String> titleList() {
		return this.__titleList;
	}
	
	public ArrayList<CatalogInfo> catalogList() {
		return this.__catalogList;
	}

	/**
	 * Runs three passes: collect the chapters, link each one to its parent by id, then walk from
	 * the roots (parent -1) in depth-first pre-order to fill the title and content lists. A
	 * missing attribute or a non-numeric parent or id throws, and the catch below ends loading
	 * with whatever the lists hold at that point.
	 */
	private void loadBook() {
		if (this.__titleList != null) {
			this.__titleList.clear();
		}

		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			InputStream is = Global.LoadAssetFile(BOOK_RES);

			Document doc;
			try {
				doc = dombuilder.parse(is);
			} finally {
				Global.closeStream(is);
			}
			Element root = doc.getDocumentElement();
			NodeList chapters = root.getChildNodes();

			int length = chapters.getLength();

			if (chapters != null) {
				CatalogInfo catalogInfo = null;

				Node chapter = null;

				int i = 0;

				for (i = 0; i < length; i++) {
					chapter = chapters.item(i);

					if (chapter.getNodeName().equalsIgnoreCase(NODE_CHAPTER)) {
						// getNamedItem gives null for an absent attribute, so all four attributes
						// must be present on every chapter node.
						String sTitle = chapter.getAttributes().getNamedItem(ATTR_CHAP_TITLE).getNodeValue();
						String sContent = chapter.getAttributes().getNamedItem(ATTR_CHAP_CONTENT).getNodeValue();
						String sParent = chapter.getAttributes().getNamedItem(ATTR_CHAP_PARENT).getNodeValue();
						String sId = chapter.getAttributes().getNamedItem(ATTR_CHAP_ID).getNodeValue();

						// Chapters with a blank title are dropped entirely and never appear in the
						// catalog, the tree or the title list.
						if (!sTitle.trim().equals("")) {
							catalogInfo = new CatalogInfo();
							int parent = Integer.parseInt(sParent);
							catalogInfo.setTitle(sTitle);
							catalogInfo.setParent(parent);
							catalogInfo.setID(Integer.parseInt(sId));
							// keep only the file name of the content path
							sContent = sContent.replaceAll("\\\\", "/");
							// Example: a content of 'text\ch1.txt' becomes 'text/ch1.txt',
							// lastIndexOf gives 4 and the result is 'ch1.txt'. With no slash,
							// lastIndexOf is -1 and substring(0) keeps the whole string.
							int iLastIndex = sContent.lastIndexOf("/");
							sContent = sContent.substring(iLastIndex+1);
							catalogInfo.setContent(sContent);

							if (catalogInfo != null) {
								__catalogList.add(catalogInfo);
							}
						}
					}
				}

				// Second pass: attaches each non-root entry to every entry whose id equals its
				// parent value. A parent id that matches nothing leaves the entry unattached, so
				// no root reaches it and it gets no title index.
				for (i = 0; i < __catalogList.size(); i++) {
					int parent = __catalogList.get(i).getParent();

					if (parent != -1) {
						for (int j = 0; j < __catalogList.size(); j++) {
							if (__catalogList.get(j).getID() == parent) {
								__catalogList.get(j).addChild(__catalogList.get(i));
							}
						}
					}
				}

				// Third pass: for each root in document order, adds the root if it has content and
				// then its whole subtree, so a chapter's descendants come right after it.
				for (i = 0; i < __catalogList.size(); i++) {
					int parent = __catalogList.get(i).getParent();

					if (parent == -1) {
						String content = __catalogList.get(i).getContent();

						// A root without content still contributes its children; it just gets no
						// index of its own.
						if (!content.trim().equals("")) {
							__titleList.add(__catalogList.get(i).getTitle());
							__contentList.add(__catalogList.get(i).getContent());
						}
						
						addChild(__catalogList.get(i));
					}
				}
			}
		}catch (Exception e) {

		}
	}

	/**
	 * Recursively appends the descendants of parentCatalog in pre-order. Entries with blank
	 * content are skipped but still descended into. Nothing checks for entries already present, so
	 * each call appends the subtree again.
	 */
	public void addChild(CatalogInfo parentCatalog) {
		
		if (parentCatalog.hasChild()) {
			for (CatalogInfo subCatalog : parentCatalog.getChild()) {
				String content = subCatalog.getContent();

				if (!content.trim().equals("")) {
					__titleList.add(subCatalog.getTitle());
					__contentList.add(subCatalog.getContent());
				}
				
				addChild(subCatalog);
			}
		}
	}

	public int titleCount() {
		return __titleList.size();
	}

	/**
	 * Returns 0 for a blank title, otherwise the index of the first equal title, or -1 when none
	 * matches. With duplicate titles, only the first chapter can be found this way.
	 */
	public int titleIndex(String title) {
		if (title.trim().equals("")) {
			return 0;
		}

		return __titleList.indexOf(title);
	}

	/**
	 * Returns an empty string for an index outside the title list instead of throwing. In range it
	 * delegates to loadMatter, which may return null if reading fails.
	 */
	public String getMatter(int index) {
		if (index < 0 || index >= __titleList.size()) {
			return "";
		}

		return loadMatter(index);
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns 0 or less, then decodes all the
	 * bytes as UTF-8. Any exception yields an empty string rather than partial text, because s is
	 * only assigned after the full read.
	 */
	private String getStringFromStream(InputStream stream) {
		String s = "";

		try {
			ByteOutputStream bos = new ByteOutputStream();

			int len;
			int size = 1024;
			byte[] temp = new byte[size];

			while ((len = stream.read(temp)) > 0) {
				bos.write(temp, 0, len);
			}

			byte[] bOriginal = bos.getBytes();
			s = new String(bOriginal, "UTF-8");

		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * The caller must pass a valid index: the lookup into __contentList sits outside the try, so
	 * an out-of-range index throws. A failure while reading or decoding returns null instead.
	 * Carriage returns are removed before trimming, so CRLF line ends become LF.
	 */
	public String loadMatter(int index) {
		Log.i(null, "load matter begin,index:" + Integer.toString(index));

		String sMatter = null;
		String sText = null;
		String sPath = __contentList.get(index);

		InputStream is = null;

		try {
			is = Global.LoadAssetFile(sPath);

			BookOriginalInfo info = BookOriginalInfo.Instance();

			// The encryption flag comes from BookOriginalInfo rather than from the chapter, so
			// every chapter is read the same way.
			if (info.getEncrypt()) {
				sMatter = MatterDecoder.DecodeStream(is, RC4_KEY);
			}

			else {
				sMatter = getStringFromStream(is);
			}

			sMatter  = sMatter.replaceAll("\r","");
			sText = sMatter.trim();
		}

		catch (Exception e) {
		}

		finally {
			Global.closeStream(is);
		}

		return sText;
	}

	private String getNodeValue(Node node) {
		Node child = node.getFirstChild();
		String sValue = null;

		while (child != null) {
			sValue = child.getNodeValue();
			if (!sValue.trim().equals("")) {
				return sValue;
			}
			child = child.getNextSibling();
		}
		return "";
	}

	/**
	 * Scans every chapter in content-list order and returns one map per accepted hit, holding the
	 * chapter index, start offset, formatted title and highlighted snippet. Matching ignores case
	 * because both the page and the search text are lowercased before KMP runs. Each chapter is
	 * loaded from its asset again on every call.
	 */
	public ArrayList<HashMap> searchFromPages(String searchText) {
		ArrayList<HashMap> results = new ArrayList<HashMap>();

		String s = searchText.toLowerCase();
		
		int hitCount = 0;

		// There is one pattern, the whole lowercased search text, so it is matched as a single
		// phrase including its spaces.
		String[] patterns = new String[1];
		patterns[0] = s;

		for (int i = 0; i < __contentList.size(); i++) {
			String textForPage = loadMatter(i);
			String textForSearch = textForPage.toLowerCase();
			boolean bMatch = true;

			for (int j = 0; j < patterns.length; j++) {
				KMP kmp = new KMP(textForSearch, patterns[j]);

				int iLength = patterns[j].length();

				// A chapter with no match adds no result.
				if (!kmp.match())
					break;

				int iMatchCount = kmp.__matchCount;

				int[] iStartIndex = new int[iMatchCount];
				int[] iEndIndex = new int[iMatchCount];
				int[] iLastIndex = new int[iMatchCount];
				int[] iLastSubStart = new int[iMatchCount];
				int[] iIndex = new int[iMatchCount];

				for (int l = 0; l < iMatchCount; l++) {
					iEndIndex[l] = -1;
					iLastIndex[l] = -1;

					// Start offset of the l-th match, as given by KMP's index array.
					iIndex[l] = iLastSubStart[l] + kmp.getIndex()[l];

					if (iIndex[l] <= iLastIndex[l]) {
						bMatch = false;
						break;
					}

					iLastIndex[l] = iIndex[l];
					iLastSubStart[l] = iIndex[l] + patterns[j].length();

					textForSearch = textForPage.substring(iLastSubStart[l]);

					if (j == 0) {
						iStartIndex[l] = iIndex[l];
					}
					if (j == patterns.length - 1) {
						// The end offset is exclusive: a 3-character match at 8 ends at 11.
						iEndIndex[l] = iIndex[l] + iLength;
					}
					
					if (bMatch) {
						iStartIndex[l] = textForPage.substring(0,iStartIndex[l]).toCharArray().length;
					
						HashMap searchInfo = new HashMap();

						searchInfo.put(Constants.SEARCH_CHAPTER_KEY,i);
						searchInfo.put(Constants.SEARCH_START_KEY,iStartIndex[l]);

						String sTitleFormat = Global.getStringFromResource(R.string.search_title_format);
						String sTitle = String.format(sTitleFormat, this.__titleList.get(i));

						searchInfo.put(Constants.SEARCH_TITLE_KEY, sTitle);

						String sSubBefore = textForPage.substring(0,iStartIndex[l]);

						// the snippet starts after the last sentence end before the match
						int[] lastStartIndex = new int[6];
						lastStartIndex[0] = sSubBefore.lastIndexOf("。");
						lastStartIndex[1] = sSubBefore.lastIndexOf("？");
						lastStartIndex[2] = sSubBefore.lastIndexOf(".");
						lastStartIndex[3] = sSubBefore.lastIndexOf("!");
						lastStartIndex[4] = sSubBefore.lastIndexOf("?");
						lastStartIndex[5] = sSubBefore.lastIndexOf("！");

						int k = 0;
						int startIndex = -1;
						int iRealStartIndex = 0;

						for (k=0; k<lastStartIndex.length; k++) {
							if (startIndex < lastStartIndex[k]) {
								startIndex = lastStartIndex[k];
							}
						}

						// Example: in 'Hi. foo bar. Baz', a search for 'bar' matches at 8. The
						// text before it is 'Hi. foo ' and the latest mark is the '.' at 2, so the
						// snippet starts at 3. With no mark before the match it starts at 0.
						iRealStartIndex = startIndex;

						if (iRealStartIndex == -1) {
							iRealStartIndex = 0;
						}
						else {
							iRealStartIndex = iRealStartIndex + 1;
						}

						String sSubAfter = textForPage.substring(iEndIndex[l]);

						// the snippet ends at the first sentence end after the match
						int[] firstEndIndex = new int[6];
						firstEndIndex[0] = sSubAfter.indexOf("。");
						firstEndIndex[1] = sSubAfter.indexOf("？");
						firstEndIndex[2] = sSubAfter.indexOf("！");
						firstEndIndex[3] = sSubAfter.indexOf(".");
						firstEndIndex[4] = sSubAfter.indexOf("?");
						firstEndIndex[5] = sSubAfter.indexOf("!");

						int endIndex = -1;
						int iRealEndIndex = 0;

						// indexOf results of -1 are ignored and the smallest remaining one wins.
						// Continuing the example, the text after 11 is '. Baz' and its nearest
						// mark is at 0.
						for (k=0; k<firstEndIndex.length; k++) {
							if (firstEndIndex[k] != -1) {
								if (endIndex == -1 || endIndex > firstEndIndex[k]) {
									endIndex = firstEndIndex[k];
								}
							}
						}

						// Adding 1 keeps the mark in the snippet: the example ends at 0 + 1 + 11 =
						// 12 and reads ' foo bar.'. When no mark follows, endIndex is still -1,
						// this gives 0, and the snippet runs to the end of the page.
						iRealEndIndex = endIndex + 1;

						if (iRealEndIndex == 0) {
							iRealEndIndex = sSubAfter.length() + iEndIndex[l] ;
						}
						else {
							iRealEndIndex = iRealEndIndex + iEndIndex[l];
						}

						if (iRealStartIndex<0) {
							iRealStartIndex = 0;
						}

						// Caps the end at the trimmed page length.
						if (iRealEndIndex>textForPage.trim().length()) {
							iRealEndIndex = textForPage.trim().length();
						}


						String sSub = textForPage.substring(iRealStartIndex, iRealEndIndex);
						Spanned spSub = addHighlight(sSub, patterns, hitCount);

						// The counter rises before the duplicate check below, so label numbers
						// count every snippet built, including one that is then dropped.
						hitCount++;
						searchInfo.put(Constants.SEARCH_TEXT_KEY,spSub);

						// A hit is dropped only when it has the same chapter and start as the last
						// added result; it is compared with the previous entry alone. The stored
						// Integers are read back through toString and parseInt.
						if (results.size() != 0) {
							int count = results.size();
							int index = Integer.parseInt(results.get(count-1).get(Constants.SEARCH_START_KEY).toString());
							int chapter = Integer.parseInt(results.get(count-1).get(Constants.SEARCH_CHAPTER_KEY).toString());

							if ((i!=chapter) || (index!=iStartIndex[l])) {
								results.add(searchInfo);
							}
						}
						else {
							results.add(searchInfo);
						}

					}
				}
			}
		}

		return results;
	}
	
	/**
	 * Wraps every occurrence of each pattern, in any case as the search matches, in red and
	 * prefixes a green "[n] " label.
	 */
	private Spanned addHighlight(String origString, String[] pattern, int hitCount) {
		// Label numbers start at one: hitCount 0 gives '[1] '.
		String sLabel = "[" + (hitCount + 1) + "] ";
		String sResult = origString;
		String sPre = "<font color='red'>";
		String sLabelPre = "<font color='green'>";
		String sSuffix = "</font>";
		
		for (int i=0; i<pattern.length; i++) {
			String sOrig = pattern[i];
			// Pattern.quote makes the search text literal, so characters such as '.' or '(' are
			// not read as regex syntax. $0 puts the matched text back in its own case.
			sResult = Pattern.compile(Pattern.quote(sOrig), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
					.matcher(sResult).replaceAll(sPre + "$0" + sSuffix);
		}
		
		sLabel = sLabelPre + sLabel + sSuffix;
		
		// Html.fromHtml turns the font tags into colour spans, with the label placed before the
		// snippet.
		return Html.fromHtml(sLabel+sResult);
	}
	
	/**
	 * Returns the byte count of the raw asset, read fully in 1024-byte chunks, or 0 if reading
	 * fails. It reads the asset without MatterDecoder, so for an encrypted book this is the size
	 * before decoding. The index lookup sits outside the try, so an out-of-range index throws.
	 */
	public long getFileSize(int index) {
		String sMatterFile = __contentList.get(index);
		InputStream is = null;
		long fileSize = 0;

		try {
			is = Global.LoadAssetFile(sMatterFile);

			int len;
			byte[] temp = new byte[1024];

			ByteOutputStream bos = new ByteOutputStream();

			while ((len = is.read(temp)) > 0) {
				bos.write(temp, 0, len);
			}

			byte[] bOriginal = bos.getBytes();

			fileSize = bOriginal.length;
			
		} catch (Exception e) {
			fileSize = 0;
		} finally {
			Global.closeStream(is);
		}

		return fileSize;
	}
	
}
