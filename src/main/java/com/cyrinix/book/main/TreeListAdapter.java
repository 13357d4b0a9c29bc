/*
 * Shows a catalog tree as a flat list of the currently visible nodes in display order, indented by
 * depth. Clicking a directory row expands it by inserting its direct children after it, or
 * collapses it by removing the run of deeper nodes that follows. In both cases the shared list is
 * changed in place and the adapter is notified. Clicking a leaf with non-blank content returns its
 * title to Global.catalog as SEL_TITLE and closes that screen.
 */
package com.cyrinix.book.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.book.util.Global;

import java.util.ArrayList;

public class TreeListAdapter extends BaseAdapter {
	private Context context; // 列表的上下文
	private ArrayList<TreeNode> treeNodes; // 所有的树节点

	public TreeListAdapter(Context context, ArrayList<TreeNode> treeNodes) {
		this.context = context;
		this.treeNodes = treeNodes;
	}

	public int getCount() {
		return treeNodes.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call builds a fresh row and ignores convertView, so no views are reused.
		ViewHolder holder = new ViewHolder();
		LinearLayout ll = new LinearLayout(context); // ll根节点控件
		ll.setOrientation(LinearLayout.HORIZONTAL);
		holder.text = new TextView(context); // 显示菜单文字
		holder.icon = new ImageView(context); // 显示树缩展图标
		holder.nodeImage = new ImageView(context); // 显示节点旁的图片
		final TreeNode node = treeNodes.get(position);
		// Left padding grows 50 pixels per level: a level-2 node starts 100 pixels in.
		ll.setPadding(node.getLevel() * 50, 5, 5, 5); // 设置控件的填充距离
		holder.text.setPadding(0, 5, 5, 5);
		holder.text.setText(node.getTitle());
		// 对整个节点单击
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (node.getIsDirectory()) { // 如果该节点是文件夹则继续展开
					if (node.isExpanded()) { // 如果展开则伸缩
						node.setExpanded(false); // 调整为折叠状态
						ArrayList<TreeNode> temp = new ArrayList<TreeNode>();
						// Descendants are exactly the consecutive following nodes with a greater
						// level. Example: a level-0 node at position 2 followed by levels 1, 2, 0
						// loses positions 3 and 4 and keeps position 5.
						for (int i = position + 1; i < treeNodes.size(); i++) { // 将该节点后的所有节点移除
							if (node.getLevel() < treeNodes.get(i).getLevel()) {
								// Descendants are marked collapsed too, so reopening this node
								// shows only its direct children.
								treeNodes.get(i).setExpanded(false);
								temp.add(treeNodes.get(i)); // 临时记录需要删除的元素，防止出现java.util.ConcurrentModificationException出错
							} else {
								break;
							}
						}
						treeNodes.removeAll(temp);
						TreeListAdapter.this.notifyDataSetChanged();
					} else { // 否则展开
						node.setExpanded(true); // 调整为展开状态
						int index = position;
						for (TreeNode childNode : node.getChildNodes()) {
							childNode.setExpanded(false);
							// index advances per child, so the children keep their own order right
							// after the node. Each child is reset to collapsed so its subtree
							// stays hidden.
							treeNodes.add(index + 1, childNode);
							index++;
						}
						TreeListAdapter.this.notifyDataSetChanged();
					}
				}
				else{
					 String content = node.getContent();
					 String title = node.getTitle();
					 if (content != null && !content.trim().equals(""))
					 {
					    // 设置参数
					    Bundle bundle  = new Bundle();
					    bundle.putString("SEL_TITLE",title);
					    Intent intent = new Intent();
					    intent.putExtras(bundle);
					    // 通知目录界面所选的标题
	                    Global.catalog.setResult(Activity.RESULT_OK, intent);
	                    Global.catalog.finish();
					 }
				}
			}
		});
		// 设置节点旁的图片
		holder.nodeImage.setBackgroundResource(R.drawable.menu_icon);
		// 设置叶子节点与枝节点显示小图片，分别为展开和折叠
		if (node.getIsDirectory() && !node.isExpanded()) {
			holder.icon.setBackgroundResource(R.drawable.unexpand);
		} else if (node.getIsDirectory() && node.isExpanded()) {
			holder.icon.setBackgroundResource(R.drawable.expand);
		} else if (!node.getIsDirectory()) {
			holder.icon.setBackgroundResource(R.drawable.menu_blank);
		}
		// 添加节点，组合成一个完整节点
		ll.addView(holder.icon);
		ll.addView(holder.nodeImage);
		ll.addView(holder.text);

		return ll;
	}

	class ViewHolder {
		ImageView icon; // 展开折叠小图标
		TextView text; // 节点
		ImageView nodeImage;// 节点旁的图片
	}
}
