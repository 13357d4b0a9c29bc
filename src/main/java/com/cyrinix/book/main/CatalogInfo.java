package com.cyrinix.book.main;

import java.util.ArrayList;

/**
 * One entry of chapters.xml: title, content file, its own id, its parent's id (-1 for a top-level
 * entry) and the entries whose parent it is.
 */
public class CatalogInfo {
	private String __title = "";
	private String __content = "";
	private int __parent = -1;
	private int __id = 0;
	private ArrayList<CatalogInfo> __children = new ArrayList<CatalogInfo>();

	public String getTitle() {
		return __title;
	}

	public void setTitle(String title) {
		__title = title;
	}

	public String getContent() {
		return __content;
	}

	public void setContent(String content) {
		__content = content;
	}

	public int getParent() {
		return __parent;
	}

	public void setParent(int parent) {
		__parent = parent;
	}

	public int getID() {
		return __id;
	}

	public void setID(int id) {
		__id = id;
	}

	public void addChild(CatalogInfo child) {
		__children.add(child);
	}

	public boolean hasChild() {
		return !__children.isEmpty();
	}

	public ArrayList<CatalogInfo> getChild() {
		return __children;
	}
}
