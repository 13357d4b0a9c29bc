package com.cyrinix.book.coordinate;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.Point;

/**
 * Page curl from the top right corner: BLCoordinates mirrored about both centre lines.
 */
public class TRCoordinates extends BRCoordinates {

	public TRCoordinates() {
		super(true, true);
	}

	@Override
	public Point getCorner(DrawPoints points) {
		return points.rightTop;
	}

	@Override
	public String toString() {
		return "Top right coordinates";
	}
}
