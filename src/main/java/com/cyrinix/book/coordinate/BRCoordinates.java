package com.cyrinix.book.coordinate;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.PageAreas;
import com.cyrinix.book.util.Point;
import com.cyrinix.book.util.ShadowObject;

/**
 * Page curl from the bottom right corner: BLCoordinates mirrored about the page's vertical centre
 * line (x to startX + finalX - x). Each call mirrors the points into BL's space, runs BL and
 * mirrors the result back; TLCoordinates and TRCoordinates reuse this with the other mirrors.
 */
public class BRCoordinates extends Coordinates {
	private final BLCoordinates __bl = new BLCoordinates();
	private final boolean __mirrorX;
	private final boolean __mirrorY;

	public BRCoordinates() {
		this(true, false);
	}

	protected BRCoordinates(boolean mirrorX, boolean mirrorY) {
		__mirrorX = mirrorX;
		__mirrorY = mirrorY;
	}

	private Point mirror(Point p, DrawPoints points) {
		if (p == null) {
			return null;
		}
		return new Point(
				__mirrorX ? points.getStartX() + points.getFinalX() - p.getX() : p.getX(),
				__mirrorY ? points.getHeight() - p.getY() : p.getY());
	}

	// A mirrored copy with new Points, so shared ones (corners, Point.NaP) are never changed.
	private DrawPoints mirror(DrawPoints points) {
		DrawPoints m = new DrawPoints(points.getStartX(), points.getFinalX(), points.getHeight());
		m.finger = mirror(points.finger, points);
		mirrorCurl(points, m, points);
		m.startPoint = mirror(points.startPoint, points);
		m.lastPoint = mirror(points.lastPoint, points);
		m.doFlip = points.doFlip;
		return m;
	}

	// Brings BL's finger and curl points back; the finger is changed in place as BL does.
	private void copyBack(DrawPoints m, DrawPoints points) {
		Point finger = mirror(m.finger, points);
		points.setFinger(finger.getX(), finger.getY());
		mirrorCurl(m, points, points);
	}

	// Sets the curl points of to from the mirrored ones of from.
	private void mirrorCurl(DrawPoints from, DrawPoints to, DrawPoints points) {
		to.crossH = mirror(from.crossH, points);
		to.crossV = mirror(from.crossV, points);
		to.downBorder = mirror(from.downBorder, points);
		to.downLine = mirror(from.downLine, points);
		to.downCenter = mirror(from.downCenter, points);
		to.upBorder = mirror(from.upBorder, points);
		to.upLine = mirror(from.upLine, points);
		to.upCenter = mirror(from.upCenter, points);
	}

	// A mirror turns rotations the other way; rotating about a mirrored point gives the mirrored
	// drawing, and the gradient runs the other way across a mirrored x.
	private ShadowObject mirror(ShadowObject object, DrawPoints points) {
		if (object == null) {
			return null;
		}
		int iWidth = points.getStartX() + points.getFinalX();
		int iHeight = points.getHeight();
		Rect b = object.bounds;
		object.bounds = new Rect(
				__mirrorX ? iWidth - b.right : b.left, __mirrorY ? iHeight - b.bottom : b.top,
				__mirrorX ? iWidth - b.left : b.right, __mirrorY ? iHeight - b.top : b.bottom);
		object.drawable.setBounds(object.bounds);
		if (__mirrorX) {
			object.drawable.setOrientation(
					object.drawable.getOrientation() == GradientDrawable.Orientation.LEFT_RIGHT
					? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT);
		}
		object.rotatePoint = mirror(object.rotatePoint, points);
		object.angle = mirrorAngle(object.angle);
		if (object.path != null) {
			object.path.transform(getMatrix(points));
		}
		return object;
	}

	private float mirrorAngle(float angle) {
		return __mirrorX == __mirrorY ? angle : -angle;
	}

	private Matrix getMatrix(DrawPoints points) {
		Matrix matrix = new Matrix();
		matrix.setScale(__mirrorX ? -1 : 1, __mirrorY ? -1 : 1,
				(points.getStartX() + points.getFinalX()) / 2f, points.getHeight() / 2f);
		return matrix;
	}

	@Override
	public void getCoordinates(DrawPoints points) {
		DrawPoints m = mirror(points);
		__bl.getCoordinates(m);
		copyBack(m, points);
	}

	@Override
	public void limitFingerPoint(DrawPoints points) {
		DrawPoints m = mirror(points);
		__bl.limitFingerPoint(m);
		copyBack(m, points);
	}

	@Override
	public PageAreas getAreas(DrawPoints points) {
		PageAreas areas = __bl.getAreas(mirror(points));
		Matrix matrix = getMatrix(points);
		areas.nextPath.transform(matrix);
		areas.backPath.transform(matrix);
		return areas;
	}

	@Override
	public float getBackPageRotation(DrawPoints points) {
		return mirrorAngle(__bl.getBackPageRotation(mirror(points)));
	}

	// BL gives the back bitmap's top left; mirrored, its far corner becomes the top left.
	@Override
	public Point getBackPagePoint(DrawPoints points) {
		Point p = __bl.getBackPagePoint(mirror(points));
		return mirror(new Point(
				p.getX() + (__mirrorX ? points.getWidth() : 0),
				p.getY() + (__mirrorY ? points.getHeight() : 0)), points);
	}

	@Override
	public ShadowObject getBackPageShadowObject(DrawPoints points) {
		return mirror(__bl.getBackPageShadowObject(mirror(points)), points);
	}

	@Override
	public ShadowObject getNextPageShadowObject(DrawPoints points) {
		return mirror(__bl.getNextPageShadowObject(mirror(points)), points);
	}

	@Override
	public ShadowObject getTopBorderShadowObject(DrawPoints points) {
		return mirror(__bl.getTopBorderShadowObject(mirror(points)), points);
	}

	@Override
	public ShadowObject getBottomBorderShadowObject(DrawPoints points) {
		return mirror(__bl.getBottomBorderShadowObject(mirror(points)), points);
	}

	@Override
	public Point getFlipEndPoint(DrawPoints points) {
		return mirror(__bl.getFlipEndPoint(mirror(points)), points);
	}

	@Override
	public void isFlipOrNot(DrawPoints points, float x, float y) {
		DrawPoints m = mirror(points);
		Point p = mirror(new Point(x, y), points);
		__bl.isFlipOrNot(m, p.getX(), p.getY());
		points.doFlip = m.doFlip;
		points.setLastPoint(x, y);
	}

	@Override
	public boolean isNearFlipBorder(DrawPoints points, float x, float y) {
		DrawPoints m = mirror(points);
		Point p = mirror(new Point(x, y), points);
		boolean bNear = __bl.isNearFlipBorder(m, p.getX(), p.getY());
		points.doFlip = m.doFlip;
		return bNear;
	}

	@Override
	public void getDrawFinger(DrawPoints points) {
		DrawPoints m = mirror(points);
		__bl.getDrawFinger(m);
		copyBack(m, points);
		Point start = mirror(m.startPoint, points);
		points.setStartPoint(start.getX(), start.getY());
	}

	@Override
	public Point getCorner(DrawPoints points) {
		return points.rightBottom;
	}

	@Override
	public String toString() {
		return "Bottom right coordinates";
	}
}
