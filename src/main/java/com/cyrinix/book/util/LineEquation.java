package com.cyrinix.book.util;

/**
 * The line through two points, kept as a point and a direction so that vertical and horizontal
 * lines need no special case. Angles are in degrees in view coordinates (y down), so a positive
 * angle turns clockwise on screen, as Canvas.rotate does.
 */
public class LineEquation {
	private double __x;
	private double __y;
	private double __dx;
	private double __dy;

	public LineEquation(Point p1, Point p2) {
		// Equal points give a zero direction, and then getXbyY and getYbyX return NaN.
		this(p1.getX(), p1.getY(), p2.getX() - p1.getX(), p2.getY() - p1.getY());
	}

	private LineEquation(double x, double y, double dx, double dy) {
		__x = x;
		__y = y;
		__dx = dx;
		__dy = dy;
	}

	// A horizontal line has no single x for a y: NaN.
	public float getXbyY(float y) {
		if (__dy == 0) {
			return Float.NaN;
		}
		return (float) (__x + __dx * (y - __y) / __dy);
	}

	// A vertical line has no single y for an x: NaN.
	public float getYbyX(float x) {
		if (__dx == 0) {
			return Float.NaN;
		}
		return (float) (__y + __dy * (x - __x) / __dx);
	}

	// The perpendicular through the given point.
	public LineEquation getPBLine(Point p) {
		return getPBLine(p.getX(), p.getY());
	}

	public LineEquation getPBLine(float x, float y) {
		// Turning (dx, dy) by 90 degrees to (-dy, dx) gives the perpendicular; for example (3, 1)
		// becomes (-1, 3).
		return new LineEquation(x, y, -__dy, __dx);
	}

	public LineEquation parallelLine(Point p) {
		return new LineEquation(p.getX(), p.getY(), __dx, __dy);
	}

	public Point getCross(LineEquation line) {
		// det is zero for parallel lines, and the division then gives infinite or NaN coordinates.
		double det = __dx * line.__dy - __dy * line.__dx;
		double t = ((line.__x - __x) * line.__dy - (line.__y - __y) * line.__dx) / det;
		return new Point((float) (__x + t * __dx), (float) (__y + t * __dy));
	}

	// Direction angle from the first point to the second, in (-180, 180].
	public float getAngle() {
		return (float) Math.toDegrees(Math.atan2(__dy, __dx));
	}

	// The turn that brings this line onto the given one, in (-90, 90].
	public float getAngleBetween(LineEquation line) {
		// Java's % keeps the sign of the dividend, so the fold below covers both signs. For
		// example, a difference of 100 becomes -80, the same line reached by turning the other
		// way.
		float angle = (line.getAngle() - getAngle()) % 180;
		if (angle > 90) {
			angle -= 180;
		}
		else if (angle <= -90) {
			angle += 180;
		}
		return angle;
	}
}
