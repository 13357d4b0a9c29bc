package com.cyrinix.book.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The page widget's gesture listener. It claims every press, so the detector goes on to report
 * taps to the widget's double-tap listener.
 */
public class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false here would make the detector ignore the rest of the gesture, taps
		// included.
		return true;
	}
}
