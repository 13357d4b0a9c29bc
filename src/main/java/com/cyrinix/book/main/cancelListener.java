/*
 * Finishes the Global.config activity when the attached view is clicked.
 */
package com.cyrinix.book.main;

import android.view.View;

import com.cyrinix.book.util.Global;

class cancelListener implements View.OnClickListener {
	public void onClick(View v) {
		Global.config.finish(); // 關閉此界面
	}
}
