package com.cyrinix.book.coordinate;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.Point;

/**
 * Page curl from the top left corner: BLCoordinates mirrored about the page's horizontal centre
 * line (y to height - y).
 */
public class TLCoordinates extends BRCoordinates {

	public TLCoordinates() {
		super(false, true);
	}

	@Override
	public Point getCorner(DrawPoints points) {
		return points.leftTop;
	}

	@Override
	public String toString() {
		return "Top left coordinates";
	}
}
