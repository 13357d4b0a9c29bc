package com.cyrinix.book.coordinate;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.LineEquation;
import com.cyrinix.book.util.PageAreas;
import com.cyrinix.book.util.Point;
import com.cyrinix.book.util.ShadowObject;

/**
 * Page-curl geometry for one way of turning a page: the widget feeds it the finger and draws the
 * areas, back page and shadows it returns. Angles are in degrees, positive clockwise on screen.
 */
public abstract class Coordinates {
	// Shadow gradients for GradientDrawable, ARGB, from transparent to the shadow's colour: the
	// orientations the subclasses pick put the dark end next to the curled edge.
	protected final int[] lightColors = { 0x00333333, 0x55333333 };
	protected final int[] deepColors = { 0x00111111, 0x99111111 };

	public abstract void getCoordinates(DrawPoints points);

	public abstract void limitFingerPoint(DrawPoints points);

	public abstract PageAreas getAreas(DrawPoints points);

	public abstract float getBackPageRotation(DrawPoints points);

	public abstract Point getBackPagePoint(DrawPoints points);

	public abstract ShadowObject getBackPageShadowObject(DrawPoints points);

	public abstract ShadowObject getNextPageShadowObject(DrawPoints points);

	public abstract ShadowObject getTopBorderShadowObject(DrawPoints points);

	public abstract ShadowObject getBottomBorderShadowObject(DrawPoints points);

	public abstract Point getFlipEndPoint(DrawPoints points);

	public abstract void isFlipOrNot(DrawPoints points, float x, float y);

	public abstract boolean isNearFlipBorder(DrawPoints points, float x, float y);

	public abstract void getDrawFinger(DrawPoints points);

	public abstract Point getCorner(DrawPoints points);

	// The drag is nearly horizontal when the finger is within 3 pixels of the corner's height.
	public boolean isHorizontal(DrawPoints points) {
		return Math.abs(points.finger.getY() - getCorner(points).getY()) < 3;
	}

	// The finger is still at the corner, so nothing is curled yet.
	public boolean isCorner(DrawPoints points) {
		return getLengthBetweenPoints(points.finger, getCorner(points)) < 3;
	}

	public float getLengthBetweenPoints(Point p1, Point p2) {
		return (float) Math.hypot(p1.getX() - p2.getX(), p1.getY() - p2.getY());
	}

	public float getLengthBetweenPointAndLine(Point point, LineEquation line) {
		return getLengthBetweenPoints(point, line.getCross(line.getPBLine(point)));
	}

	// Angle, in degrees, of the direction from p2 to p1.
	public float getAngleOfPoints(Point p1, Point p2) {
		return (float) Math.toDegrees(Math.atan2(p1.getY() - p2.getY(), p1.getX() - p2.getX()));
	}
}
