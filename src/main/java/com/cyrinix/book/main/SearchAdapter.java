package com.cyrinix.book.main;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrinix.book.util.Constants;

import java.util.HashMap;
import java.util.List;

/**
 * Feeds search hits into a ListView, inflating the given row layout and filling its title and text
 * views from each hit's map. Although typed on T, getView casts every item to HashMap. It reads
 * the title value through toString and the text value as a Spanned.
 */
public class SearchAdapter<T> extends BaseAdapter {
	private LayoutInflater __inflater;
	private int __itemSource;
	private List<T> __data;
	
	public SearchAdapter(Context context, int itemSource, List<T> objects) {
		__inflater = LayoutInflater.from(context);
		__itemSource = itemSource;
		__data = objects;
	}
	
	@Override
	public int getCount() {
		return __data.size();
	}

	@Override
	public Object getItem(int position) {
		return __data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, which SearchActivity uses directly as an index into its
		// result list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchItemViews itemView = null;
		
		if(convertView == null) {
			itemView = new SearchItemViews();
			convertView = __inflater.inflate(__itemSource, null);
			
			itemView.view_title = (TextView)convertView.findViewById(R.id.item_title);
			itemView.view_text = (TextView)convertView.findViewById(R.id.item_text);

			// The holder is stored as the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(itemView);
		} else {
			itemView = (SearchItemViews)convertView.getTag();
		}
		
		HashMap map = (HashMap)__data.get(position);
		// 标题
		itemView.view_title.setText(map.get(Constants.SEARCH_TITLE_KEY).toString());
		// 本文
		Spanned text = (Spanned) map.get(Constants.SEARCH_TEXT_KEY);
		itemView.view_text.setText(text);
		return convertView;
	}
	
	final class SearchItemViews {
		public TextView view_title;
		public TextView view_text;
	}

}
