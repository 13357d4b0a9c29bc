/*
 * Loads localized UI labels and book details from the international.xml asset, one field per known
 * element, and returns them by Android string resource id. The single instance parses the file
 * once, in its constructor, on the first Instance() call. getValue maps each handled id to its
 * field and falls back to the bundled string resource whenever that field is null or empty. A
 * missing file, a parse failure or an absent element therefore all end in the resource value.
 */
package com.cyrinix.book.resource;

import com.cyrinix.book.main.R;
import com.cyrinix.book.util.Global;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class International {
	/**
	 * Created on the first Instance() call; later calls return the same parsed values and never
	 * reread the file.
	 */
	private static International __international = null;
	
	/**
	 * Each field holds the text of its matching element and stays null when that element is absent
	 * or parsing stops first. getValue treats null the same as empty.
	 */
	private String __bookname;
	private String __author;
	private String __website;
	private String __category;
	private String __description;
	private String __previous;
	private String __catalog;
	private String __next;
	private String __daynight;
	private String __config;
	private String __about;
	private String __exit;
	private String __close;
	private String __ok;
	private String __cancel;	
	private String __return;
	private String __lastpage;
	private String __fontSize;
	private String __lineSpace;
	private String __stayScreen;
	private String __fontColorD;
	private String __fontColorN;
	private String __backgroundD;
	private String __backgroundN;
	private String __bookmark;
	private String __addbookmark;
	private String __listbookmark;
	private String __delbookmark;
	private String __needtitle;
	private String __search;
	private String __pagetitleformat;
	private String __searchtitleformat;
	
	//the xml nodes
	private static final String NODE_BOOKNAME = "bookname";
	/**
	 * Names are compared case-insensitively with the root's direct children, so 'Author' and
	 * 'AUTHOR' both fill __author.
	 */
	private static final String NODE_AUTHOR = "author";
	private static final String NODE_WEBSITE = "website";
	private static final String NODE_CATEGORY = "category";
	private static final String NODE_DESC = "description";
	private static final String NODE_PREVIOUS = "previous";
	private static final String NODE_CATALOG = "catalog";
	private static final String NODE_NEXT = "next";
	private static final String NODE_DAYNIGHT = "daynight";
	private static final String NODE_CONFIG = "config";
	private static final String NODE_ABOUT = "about";
	private static final String NODE_EXIT = "exit";
	private static final String NODE_CLOSE = "close";
	private static final String NODE_OK = "ok";
	private static final String NODE_CANCEL = "cancel";
	private static final String NODE_RETURN = "return";
	private static final String NODE_LASTPAGE = "lastpage";
	private static final String NODE_FONTSIZE = "fontsize";
	private static final String NODE_LINESPACE = "linespace";
	private static final String NODE_STAYSCREEN = "stayscreen";
	private static final String NODE_FONTCOLORD = "fontcolord";
	private static final String NODE_FONTCOLORN = "fontcolorn";
	private static final String NODE_BACKGROUNDD = "backgroundd";
	private static final String NODE_BACKGROUNDN = "backgroundn";
	private static final String NODE_MENU_BOOKMARK = "bookmark";
	private static final String NODE_ADD_BOOKMARK = "addbookmark";
	private static final String NODE_LIST_BOOKMARK = "listbookmark";
	private static final String NODE_DEL_BOOKMARK = "delbookmark";
	private static final String NODE_NEED_TITLE = "needtitle";	
	private static final String NODE_MENU_SEARCH = "search";
	private static final String NODE_PAGE_TITLE_FORMAT = "pagetitleformat";
	private static final String NODE_SEARCH_TITLE_FORMAT = "searchtitleformat";
	
	public static International Instance() {
		if (__international == null) {
			__international = new International();
		}
		return __international;
	}
	
	/**
	 * Only this constructor calls loadFromFile, and the fields are private, so their values are
	 * fixed once Instance() returns.
	 */
	private International() {
		loadFromFile();
	}
	
	/**
	 * Reads only the root's direct children; nested elements are not searched. The stream is
	 * closed in the inner finally as soon as parsing ends, before any field is set. Any exception,
	 * including a missing asset, is caught here, and every field not yet set stays null.
	 */
	private void loadFromFile() {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			InputStream is = Global.LoadAssetFile("international.xml");
			
			Document doc;
			try {
				doc = dombuilder.parse(is);
			} finally {
				Global.closeStream(is);
			}
			Element root = doc.getDocumentElement();			
            NodeList configs = root.getChildNodes();
            
            if (configs != null)
            {
            	// Each child is tested against every name with no else, but the names are
            	// distinct, so at most one field is set per child. When an element name repeats,
            	// the later element's value replaces the earlier one.
            	for (int i=0; i<configs.getLength(); i++)
            	{
            		Node config = configs.item(i);
            		
            		// An element with no non-blank text stores an empty string, which getValue
            		// then replaces with the resource value.
            		if(config.getNodeName().equalsIgnoreCase(NODE_BOOKNAME)) {
        				__bookname = getNodeValue(config);	
        			}
            		
            		if(config.getNodeName().equalsIgnoreCase(NODE_AUTHOR)) {
        				__author = getNodeValue(config);	
        			}
            		
        			if(config.getNodeName().equalsIgnoreCase(NODE_WEBSITE)) {
        				__website = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_CATEGORY)) {
        				__category = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_DESC)) {
        				__description = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_PREVIOUS)) {
        				__previous = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_CATALOG)) {
        				__catalog = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_NEXT)) {
        				__next = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_DAYNIGHT)) {
        				__daynight = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_CONFIG)) {
        				__config = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_ABOUT)) {
        				__about = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_EXIT)) {
        				__exit = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_CLOSE)) {
        				__close = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_OK)) {
        				__ok = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_CANCEL)) {
        				__cancel = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_RETURN)) {
        				__return = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_LASTPAGE)) {
        				__lastpage = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_FONTSIZE)) {
        				__fontSize = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_LINESPACE)) {
        				__lineSpace = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_STAYSCREEN)) {
        				__stayScreen = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_FONTCOLORD)) {
        				__fontColorD = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_FONTCOLORN)) {
        				__fontColorN = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_BACKGROUNDD)) {
        				__backgroundD = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_BACKGROUNDN)) {
        				__backgroundN = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_MENU_BOOKMARK)) {
        				__bookmark = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_ADD_BOOKMARK)) {
        				__addbookmark = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_LIST_BOOKMARK)) {
        				__listbookmark = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_DEL_BOOKMARK)) {
        				__delbookmark = getNodeValue(config);
        			}        			
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_NEED_TITLE)) {
        				__needtitle = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_MENU_SEARCH)) {
        				__search = getNodeValue(config);
        			}
        			
        			if(config.getNodeName().equalsIgnoreCase(NODE_PAGE_TITLE_FORMAT)) {
        				__pagetitleformat = getNodeValue(config);
        			}
            	}
            }			
		}catch(Exception e) {
		}
	}
	
	/**
	 * Returns the xml value for a handled resource id, or else the bundled resource string. An id
	 * missing from the switch leaves sValue empty, so it also gets the resource string.
	 */
	public String getValue(int res) {
		String sValue = "";
		
		switch(res) {
			// Each case maps one resource id to one field. The set of strings the xml can override
			// is exactly the ids listed here, book details included.
			case R.string.button_previous:
				sValue = __previous;
				break;
			case R.string.button_next:
				sValue = __next;
				break;
			case R.string.menu_exit:
				sValue = __exit;
				break;
			case R.string.menu_catalog:
				sValue = __catalog;
				break;
			case R.string.menu_dn:
				sValue = __daynight;
				break;
			case R.string.menu_config:
				sValue = __config;
				break;
			case R.string.menu_add_bookmark:
				sValue = __addbookmark;
				break;
			case R.string.menu_list_bookmark:
				sValue = __listbookmark;
				break;
			case R.string.menu_about:
				sValue = __about;
				break;
			case R.string.button_close:
				sValue = __close;
				break;
			case R.string.button_ok:
				sValue = __ok;
				break;
			case R.string.button_cancel:
				sValue = __cancel;
				break;
			case R.string.menu_return:
				sValue = __return;
				break;
			case R.string.inf_lastPage:
				sValue = __lastpage;
				break;
			case R.string.inf_Bookname:
				sValue = __bookname;
				break;
			case R.string.inf_Author:
				sValue = __author;
				break;
			case R.string.inf_Category:
				sValue = __category;
				break;
			case R.string.inf_Website:
				sValue = __website;
				break;
			case R.string.inf_Desc:
				sValue = __description;
				break;
			case R.string.inf_Fontsize:
				sValue = __fontSize;
				break;
			case R.string.inf_Linespace:
				sValue = __lineSpace;
				break;
			case R.string.inf_Stayscreen:
				sValue = __stayScreen;
				break;
			case R.string.inf_Fontcolord:
				sValue = __fontColorD;
				break;
			case R.string.inf_Fontcolorn:
				sValue = __fontColorN;
				break;
			case R.string.inf_Backgroundd:
				sValue = __backgroundD;
				break;
			case R.string.inf_Backgroundn:
				sValue = __backgroundN;
				break;
			case R.string.title_bookmark:
				sValue = __bookmark;
				break;
			case R.string.page_title_format:
				sValue = __pagetitleformat;
				break;
			case R.string.delete_bookmark:
				sValue = __delbookmark;
				break;
			case R.string.menu_search:
				sValue = __search;
				break;
			case R.string.need_title:
				sValue = __needtitle;
				break;
		}
		// fall back to the bundled resource when the xml has no value
		if (sValue == null || sValue.trim().equals("")) {
			sValue = Global.getStringFromResource(res);
		}
		
		// The value is not trimmed: getNodeValue keeps the whitespace of the text node it picks,
		// so <ok> OK </ok> yields ' OK '.
		return sValue;
	}
	
	/**
	 * Walks the element's child nodes in order and returns the first value that is not blank after
	 * trimming, untrimmed. It returns an empty string when there is no child or none qualifies.
	 * Whitespace-only text nodes, such as indentation ahead of a CDATA section, are skipped this
	 * way.
	 */
	private String getNodeValue(Node node)
	{
		Node child = node.getFirstChild();
		String sValue = null;
		
		while(child != null)
		{
			sValue = child.getNodeValue();		
			if (!sValue.trim().equals("")) {
				return sValue;
			}
			child = child.getNextSibling();
		}		
		return "";
	}
	
}
