package com.cyrinix.book.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.db.BookConfig;
import com.cyrinix.book.resource.International;
import com.cyrinix.book.util.Constants;
import com.cyrinix.book.util.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings screen over Global.bookConfig; also keeps the last search text and results.
 */
public class Config extends Activity {
	private static String __searchText = "";
	public static ArrayList<HashMap> __search = null;

	public static String getSearchText() {
		return __searchText;
	}

	public static void setSearchText(String text) {
		__searchText = text;
	}

	// rows in order; the first three are numbers, the rest colours
	private static final int[] __labels = { R.string.inf_Fontsize, R.string.inf_Linespace,
			R.string.inf_Stayscreen, R.string.inf_Fontcolord, R.string.inf_Fontcolorn,
			R.string.inf_Backgroundd, R.string.inf_Backgroundn };

	private TextView __title = null;
	private ListView __resultConfig = null;
	private ImageView __btnCancel = null;
	private ConfigAdapter __adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.config = this;
		Global.setFullScreen(this);
		setContentView(R.layout.config);

		__title = (TextView) findViewById(R.id.title_config);
		__title.setText(International.Instance().getValue(R.string.title_config));
		__btnCancel = (ImageView) findViewById(R.id.btn_cancel_config);
		__btnCancel.setOnClickListener(new cancelListener());
		__resultConfig = (ListView) findViewById(R.id.result_config);
		__adapter = new ConfigAdapter();
		__resultConfig.setAdapter(__adapter);
		__resultConfig.setOnItemClickListener(__rowClick);
	}

	private static boolean isColor(int row) {
		return row >= 3;
	}

	private static int getValue(int row) {
		BookConfig bc = Global.bookConfig;
		switch (row) {
		case 0: return bc.getFontSize();
		case 1: return bc.getLineSpace();
		case 2: return bc.getStayScreen();
		case 3: return bc.getDayFontColor();
		case 4: return bc.getNightFontColor();
		case 5: return bc.getDayBackground();
		default: return bc.getNightBackground();
		}
	}

	private static String getValueText(int row) {
		int value = getValue(row);
		return isColor(row) ? String.format("#%08X", value) : Integer.toString(value);
	}

	/**
	 * Stores text through the row's BookConfig setter; text that is not a value of the row's kind
	 * changes nothing.
	 */
	private static void setValue(int row, String text) {
		BookConfig bc = Global.bookConfig;
		int value;
		try {
			value = isColor(row) ? Color.parseColor(text.trim()) : Integer.parseInt(text.trim());
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// parseColor("") fails on charAt(0)
			return;
		}
		switch (row) {
		case 0:
			if (value > 0) bc.setFontSize(value);
			break;
		case 1:
			if (value >= 0) bc.setLineSpace(value);
			break;
		case 2:
			if (value == Constants.SCREEN_WAKE_UNLOCK || value == Constants.SCREEN_WAKE_LOCK) bc.setStayScreen(value);
			break;
		case 3: bc.setDayFontColor(value); break;
		case 4: bc.setNightFontColor(value); break;
		case 5: bc.setDayBackground(value); break;
		default: bc.setNightBackground(value); break;
		}
	}

	// Tapping a row asks for its new value in a dialog.
	private AdapterView.OnItemClickListener __rowClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final EditText input = new EditText(Config.this);
			input.setText(getValueText(position));
			AlertDialog.Builder builder = new AlertDialog.Builder(Config.this);
			builder.setTitle(International.Instance().getValue(__labels[position]));
			builder.setView(input);
			builder.setPositiveButton(International.Instance().getValue(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setValue(position, input.getText().toString());
							__adapter.notifyDataSetChanged();
						}
					});
			builder.setNegativeButton(International.Instance().getValue(R.string.button_cancel), null);
			builder.show();
		}
	};

	private class ConfigAdapter extends BaseAdapter {
		public int getCount() {
			return __labels.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Config.this).inflate(R.layout.config_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.config_title);
			TextView valueText = (TextView) convertView.findViewById(R.id.config_value_text);
			View valueColor = convertView.findViewById(R.id.config_value_color);
			title.setText(International.Instance().getValue(__labels[position]));
			valueText.setText(getValueText(position));
			if (isColor(position)) {
				valueColor.setBackgroundColor(getValue(position));
				valueColor.setVisibility(View.VISIBLE);
			} else {
				valueColor.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
