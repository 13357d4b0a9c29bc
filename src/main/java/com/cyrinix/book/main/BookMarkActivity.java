package com.cyrinix.book.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.resource.International;
import com.cyrinix.book.util.BookMarkAnalyzer.BookMarkInfo;
import com.cyrinix.book.util.Constants;
import com.cyrinix.book.util.Global;

/**
 * Lists Global.bookmarkAnalyzer's bookmarks; a tapped row hands back its chapter and page, the
 * trash deletes it after asking.
 */
public class BookMarkActivity extends Activity {
	private TextView __title = null;
	private ImageView __btnCancel = null;
	private ListView __resultContent = null;
	private BookMarkAdapter __adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.bookmarkActivity = this;
		Global.setFullScreen(this);
		setContentView(R.layout.bookmark);

		__title = (TextView) findViewById(R.id.text_bookmark);
		__title.setText(International.Instance().getValue(R.string.title_bookmark));
		__btnCancel = (ImageView) findViewById(R.id.btn_cancel_bookmark);
		__btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		__resultContent = (ListView) findViewById(R.id.result_content);
		__adapter = new BookMarkAdapter();
		__resultContent.setAdapter(__adapter);
		__resultContent.setOnItemClickListener(__resultClick);
	}

	// Tapping a bookmark hands its chapter and page back to the reader.
	private AdapterView.OnItemClickListener __resultClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BookMarkInfo info = Global.bookmarkAnalyzer.__bookmarkInfos.get(position);
			Intent intent = new Intent();
			intent.putExtra(Constants.BOOKMARK_SEL_CHAPTER, info.getChapter());
			intent.putExtra(Constants.BOOKMARK_SEL_PAGE, info.getIndex());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	// Asks, then deletes the bookmark.
	private void confirmDelete(final BookMarkInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(International.Instance().getValue(R.string.delete_bookmark));
		builder.setPositiveButton(International.Instance().getValue(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Global.bookmarkAnalyzer.deleteBookDB(info.getChapter(), info.getIndex());
						Global.bookmarkAnalyzer.deleteBookMarkList(info.getChapter(), info.getIndex());
						__adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(International.Instance().getValue(R.string.button_cancel), null);
		builder.show();
	}

	private class BookMarkAdapter extends BaseAdapter {
		public int getCount() {
			return Global.bookmarkAnalyzer.__bookmarkInfos.size();
		}

		public Object getItem(int position) {
			return Global.bookmarkAnalyzer.__bookmarkInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BookMarkActivity.this).inflate(R.layout.bookmark_item, null);
			}
			final BookMarkInfo info = Global.bookmarkAnalyzer.__bookmarkInfos.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.item_text);
			text.setText(info.getText());
			ImageView trash = (ImageView) convertView.findViewById(R.id.item_trash);
			trash.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmDelete(info);
				}
			});
			return convertView;
		}
	}
}
