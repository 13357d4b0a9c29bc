/*
 * Holds an entry's title, content, depth and directory flag, all fixed by the constructor, plus an
 * expanded flag that starts false and that setExpanded changes.
 */
package com.cyrinix.book.main;

import java.util.ArrayList;

/**
 * One catalog entry as TreeListAdapter shows it: a directory holds child nodes one level deeper.
 */
public class TreeNode {
	private String __title;
	private String __content;
	private int __level;
	private boolean __isDirectory;
	private boolean __expanded = false;
	private ArrayList<TreeNode> __childNodes = new ArrayList<TreeNode>();

	public TreeNode(String title, String content, int level, boolean isDirectory) {
		__title = title;
		__content = content;
		__level = level;
		__isDirectory = isDirectory;
	}

	public String getTitle() {
		return __title;
	}

	public String getContent() {
		return __content;
	}

	public int getLevel() {
		return __level;
	}

	public boolean getIsDirectory() {
		return __isDirectory;
	}

	public boolean isExpanded() {
		return __expanded;
	}

	public void setExpanded(boolean expanded) {
		__expanded = expanded;
	}

	/**
	 * Returns this node's own list rather than a copy, so children are added by adding to the
	 * returned list.
	 */
	public ArrayList<TreeNode> getChildNodes() {
		return __childNodes;
	}
}
