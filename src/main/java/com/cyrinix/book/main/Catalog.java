package com.cyrinix.book.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.resource.BookAnalyzer;
import com.cyrinix.book.resource.BookOriginalInfo;
import com.cyrinix.book.util.Global;

import java.util.ArrayList;

/**
 * Shows the book's chapters as a tree; TreeListAdapter hands the chosen title back as SEL_TITLE.
 */
public class Catalog extends Activity {
	private TextView __bookName = null;
	private ListView __titleContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.catalog = this;
		Global.setFullScreen(this);
		setContentView(R.layout.book_title);

		__bookName = (TextView) findViewById(R.id.catalog_bookname);
		__bookName.setText(BookOriginalInfo.Instance().getBookName());

		// only the top-level chapters are listed at first
		ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
		for (CatalogInfo info : BookAnalyzer.Instance().catalogList()) {
			if (info.getParent() == -1) {
				treeNodes.add(buildNode(info, 0));
			}
		}
		__titleContent = (ListView) findViewById(R.id.title_content);
		__titleContent.setAdapter(new TreeListAdapter(this, treeNodes));
	}

	private TreeNode buildNode(CatalogInfo info, int level) {
		TreeNode node = new TreeNode(info.getTitle(), info.getContent(), level, info.hasChild());
		if (info.hasChild()) {
			for (CatalogInfo child : info.getChild()) {
				node.getChildNodes().add(buildNode(child, level + 1));
			}
		}
		return node;
	}
}
