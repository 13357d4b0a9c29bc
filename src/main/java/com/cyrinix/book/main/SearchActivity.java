/*
 * Runs a text search over the book and lets the user pick a hit to jump to. The search button
 * calls BookAnalyzer's searchFromPages, shows the result maps through SearchAdapter, and stores
 * the query and results in Config. onResume restores both from Config, so a reopened screen shows
 * the last search. Choosing a result finishes with RESULT_OK and returns that hit's chapter and
 * start index as string extras; the cancel button finishes with no result.
 */
package com.cyrinix.book.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrinix.book.resource.BookAnalyzer;
import com.cyrinix.book.util.Constants;
import com.cyrinix.book.util.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends Activity {
	EditText __txtSearch = null;
	ImageView __btnSearch = null;
	ImageView __btnCancel = null;
	ListView __resultContent = null;
	/**
	 * Holds the result maps currently shown. Item clicks index into this list by position, so it
	 * must match what the list's adapter displays.
	 */
	ArrayList<HashMap> __searchResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.setFullScreen(this);
		setContentView(R.layout.search);

		// 獲取控件
		__txtSearch = (EditText) findViewById(R.id.text_search);
		__btnSearch = (ImageView) findViewById(R.id.btn_search);
		__btnSearch.setOnClickListener(__doSearch);
		__btnCancel = (ImageView) findViewById(R.id.btn_cancel_search);
		__btnCancel.setOnClickListener(__cancelSearch);
		__resultContent = (ListView) findViewById(R.id.result_content);
		__resultContent.setOnItemClickListener(__resultClick);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted to the button's queue so onShow runs later on the UI thread rather than inside
		// onResume. resizeSearchText reads the buttons' widths, which are zero until the buttons
		// have been laid out.
		__btnSearch.post(new Runnable() {
			public void run() {
				onShow();
				hideInputKeyboard();
			}
		});
	}

	/*
	 * 界面顯示后 主要做控件設置 和鍵盤隱藏及結果顯示
	 */
	public void onShow() {
		// 設置search view 寬度
		resizeSearchText();
		// 获取搜索内容
		String sSearchText = Config.getSearchText();
		__txtSearch.setText(sSearchText);
		// 隱藏鍵盤
		__txtSearch.post(new Runnable() {
			public void run() {
				hideInputKeyboard();
			}
		});
		// 顯示結果
		if (Config.__search != null) {
			// Adopts Config's saved list as the current results, so later item clicks index into
			// the same list the ListView shows.
			__searchResults = Config.__search;
			refreshSearchResult(__searchResults);
		}
	}

	// 執行搜索
	private View.OnClickListener __doSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String sSearchText = __txtSearch.getText().toString();
			if (sSearchText == Config.getSearchText()) {
				refreshSearchResult(Config.__search);
			} else {
				getSearchResult();
			}
		}
	};

	// 取消搜索
	private View.OnClickListener __cancelSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 點擊搜索結果跳轉到相應章節的相應頁
	private AdapterView.OnItemClickListener __resultClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// SearchAdapter's getItemId returns the position itself, so iResult is the row index
			// into __searchResults.
			int iResult = (int) __resultContent.getItemIdAtPosition(position);
			HashMap map = __searchResults.get(iResult);
			int iIndex = Integer.parseInt(map.get(Constants.SEARCH_START_KEY).toString());
			int iChapter = Integer.parseInt(map.get(Constants.SEARCH_CHAPTER_KEY)
					.toString());
			Log.i(null, "iIndex" + Float.toString(iIndex));
			Log.i(null, "iChapter" + Float.toString(iChapter));
			// Both values travel as strings: a hit at chapter 3, start 120 comes back as "3" and
			// "120".
			bundle.putString(Constants.SEARCH_CHAPTER_KEY, Long.toString(iChapter));
			bundle.putString(Constants.SEARCH_START_KEY, Long.toString(iIndex));
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/*
	 * 根据 search按钮 与 cancel按钮 的宽度调整 editText 的宽度
	 */
	private void resizeSearchText() {
		int iSearchWidth = __btnSearch.getWidth();
		int iCancelWidth = __btnCancel.getWidth();
		// Example: a 480-pixel screen with two 60-pixel buttons gives 480 - 60 - 60 - 25 = 335
		// pixels for the text box.
		int iTextWidth = Global.getScreenWidth(this) - iSearchWidth
				- iCancelWidth - 25;
		ViewGroup.LayoutParams lp = __txtSearch.getLayoutParams();
		lp.width = iTextWidth;
		__txtSearch.setLayoutParams(lp);
	}

	private void getSearchResult() {
		String sSearchText = __txtSearch.getText().toString();
		// Blank or whitespace-only input does nothing: the list, the text and results kept in
		// Config and the keyboard are left as they were.
		if (!sSearchText.trim().equals("")) {
			__searchResults = BookAnalyzer.Instance()
					.searchFromPages(sSearchText);
			refreshSearchResult(__searchResults); // 将查询结果显示在listview里
			// Saved after display so onShow can restore this text and these results later.
			Config.setSearchText(sSearchText);
			Config.__search = __searchResults;
			// 隱藏鍵盤
			hideInputKeyboard();
		}
	}

	public void refreshSearchResult(ArrayList<HashMap> results) {
		// A new adapter is built for each refresh rather than updating the old one.
		SearchAdapter listAdapter = new SearchAdapter(this,
				R.layout.search_item, results);
		__resultContent.setAdapter(listAdapter);
	}

	// 隐藏输入法键盘
	private void hideInputKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(__txtSearch.getWindowToken(), 0);
	}

}
