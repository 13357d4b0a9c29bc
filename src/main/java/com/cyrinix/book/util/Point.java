package com.cyrinix.book.util;

/**
 * A point of the page-curl geometry, in view pixels (y grows downwards).
 */
public class Point {
	// "Not a point": marks a curl point that has not been computed yet; equals() matches it.
	public static final Point NaP = new Point(Float.NaN, Float.NaN);

	private float __x;
	private float __y;

	public Point(float x, float y) {
		__x = x;
		__y = y;
	}

	public float getX() {
		return __x;
	}

	public float getY() {
		return __y;
	}

	/**
	 * Mutable, while equals and hashCode read the coordinates: a point changed after it is put in
	 * a hash set is not found there again.
	 */
	public void setX(float x) {
		__x = x;
	}

	public void setY(float y) {
		__y = y;
	}

	@Override
	public Point clone() {
		return new Point(__x, __y);
	}

	/**
	 * Compares coordinates; Float.compare makes NaN equal NaN, so NaP equals NaP.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point)) {
			return false;
		}
		Point p = (Point) o;
		return Float.compare(__x, p.__x) == 0 && Float.compare(__y, p.__y) == 0;
	}

	@Override
	public int hashCode() {
		// floatToIntBits maps every NaN to one value, so NaP hashes consistently. 0.0 and -0.0
		// differ here, as they do in equals.
		return Float.floatToIntBits(__x) * 31 + Float.floatToIntBits(__y);
	}
}
