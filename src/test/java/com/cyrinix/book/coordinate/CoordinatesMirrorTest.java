package com.cyrinix.book.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.Point;

import org.junit.Test;

/**
 * BR, TL and TR are BL mirrored: the same drag, mirrored, gives BL's curl mirrored, and the
 * back page is turned so that the folded corner sits under the finger with its edge towards crossH.
 */
public class CoordinatesMirrorTest {
	/**
	 * mirror reflects x about (START + FINAL) / 2 = 160 and y about HEIGHT / 2 = 200.
	 */
	private static final int START = 20, FINAL = 300, HEIGHT = 400;

	// Drags in BL's space {start x, start y, finger x, finger y}: up and right from the corner, from
	// high on the left edge, past the right edge (finger clamped), and flat (handed to LCoordinates);
	// and an auto-flip frame {finger x, finger y} whose curl is clamped at the right edge.
	private static final float[][] DRAGS = {
			{ 60, 390, 180, 280 }, { 40, 150, 200, 120 }, { 30, 380, 420, 250 }, { 50, 380, 200, 380 },
			{ 400, 300 } };

	@Test
	public void mirroredCornersGiveBlsPointsMirrored() {
		check(new BRCoordinates(), true, false);
		check(new TLCoordinates(), false, true);
		check(new TRCoordinates(), true, true);
	}

	@Test
	public void backPageTurnsTheFoldedCornerUnderTheFinger() {
		Coordinates[] all = { new BLCoordinates(), new BRCoordinates(), new TLCoordinates(), new TRCoordinates() };
		boolean[][] mirrors = { { false, false }, { true, false }, { false, true }, { true, true } };
		for (int i = 0; i < all.length; i++) {
			boolean mx = mirrors[i][0], my = mirrors[i][1];
			for (float[] d : DRAGS) {
				DrawPoints points = drag(all[i], d, mx, my);
				// The back bitmap is the page flipped left to right, so the corner's pixel is on
				// the other side, and its edge along the page's bottom or top runs the other way.
				Point p = all[i].getBackPagePoint(points);
				assertEquals(points.finger.getX(), p.getX() + (mx ? 0 : points.getWidth()), 0.01);
				assertEquals(points.finger.getY(), p.getY() + (my ? 0 : points.getHeight()), 0.01);
				double angle = Math.toRadians(all[i].getBackPageRotation(points));
				// Taking the angle as a Canvas rotation, the unit vector towards crossH is (cos,
				// sin) on x-mirrored corners and its negation on the others.
				float side = mx ? 1 : -1;
				float toCrossX = points.crossH.getX() - points.finger.getX();
				float toCrossY = points.crossH.getY() - points.finger.getY();
				double length = Math.hypot(toCrossX, toCrossY);
				assertEquals(toCrossX / length, side * Math.cos(angle), 0.001);
				assertEquals(toCrossY / length, side * Math.sin(angle), 0.001);
			}
		}
	}

	@Test
	public void aFirstMoveWithNoLastPointTurnsOn() {
		for (Coordinates corner : new Coordinates[] { new BLCoordinates(), new BRCoordinates(), new TLCoordinates(),
				new TRCoordinates() }) {
			// A fresh DrawPoints, so no earlier move is recorded.
			DrawPoints points = new DrawPoints(START, FINAL, HEIGHT);
			corner.isFlipOrNot(points, 150, 200);
			assertTrue(corner.toString(), points.doFlip);
		}
	}

	private static void check(Coordinates coordinates, boolean mx, boolean my) {
		Coordinates bl = new BLCoordinates();
		for (float[] d : DRAGS) {
			DrawPoints b = drag(bl, d, false, false);
			DrawPoints c = drag(coordinates, d, mx, my);
			// Both lists keep the same order, so each point is compared with its own mirror.
			Point[] expected = { b.finger, b.crossH, b.crossV, b.downBorder, b.downLine, b.downCenter, b.upBorder,
					b.upLine, b.upCenter, b.startPoint };
			Point[] actual = { c.finger, c.crossH, c.crossV, c.downBorder, c.downLine, c.downCenter, c.upBorder,
					c.upLine, c.upCenter, c.startPoint };
			for (int i = 0; i < expected.length; i++) {
				assertPoint(mirror(expected[i], mx, my), actual[i]);
			}
		}
		DrawPoints points = new DrawPoints(START, FINAL, HEIGHT);
		assertPoint(mirror(bl.getCorner(points), mx, my), coordinates.getCorner(points));
		// The flip end must mirror for both values of doFlip.
		for (boolean doFlip : new boolean[] { true, false }) {
			points.doFlip = doFlip;
			assertPoint(mirror(bl.getFlipEndPoint(points), mx, my), coordinates.getFlipEndPoint(points));
		}
	}

	// The widget's paths: a drag places the finger relative to its start, an auto-flip frame (from
	// the corner) only limits it; then the curl is computed.
	private static DrawPoints drag(Coordinates coordinates, float[] d, boolean mx, boolean my) {
		DrawPoints points = new DrawPoints(START, FINAL, HEIGHT);
		// The finger is the last two values of a row, in both the drag and the auto-flip form.
		Point finger = mirror(new Point(d[d.length - 2], d[d.length - 1]), mx, my);
		points.setFinger(finger.getX(), finger.getY());
		if (d.length == 2) {
			points.startPoint = coordinates.getCorner(points);
			coordinates.limitFingerPoint(points);
		}
		else {
			Point start = mirror(new Point(d[0], d[1]), mx, my);
			points.setStartPoint(start.getX(), start.getY());
			coordinates.getDrawFinger(points);
		}
		coordinates.getCoordinates(points);
		return points;
	}

	private static Point mirror(Point p, boolean mx, boolean my) {
		// For example, (60, 390) mirrored both ways becomes (260, 10).
		return new Point(mx ? START + FINAL - p.getX() : p.getX(), my ? HEIGHT - p.getY() : p.getY());
	}

	private static void assertPoint(Point expected, Point actual) {
		assertEquals(expected.getX(), actual.getX(), 0.01);
		assertEquals(expected.getY(), actual.getY(), 0.01);
	}
}
