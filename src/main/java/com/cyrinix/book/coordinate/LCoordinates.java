package com.cyrinix.book.coordinate;

import android.graphics.Path;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.PageAreas;
import com.cyrinix.book.util.Point;

/**
 * BLCoordinates' geometry for a nearly horizontal drag, the finger pinned to the bottom edge: the
 * fold is vertical, halfway between the bottom left corner and the finger, so the folded page is
 * upright and its back spans from the fold to the finger.
 */
public class LCoordinates {

	public void getCoordinates(DrawPoints points) {
		float fHeight = points.getHeight();
		float fFold = (points.leftBottom.getX() + points.finger.getX()) / 2;
		points.crossH = new Point(fFold, fHeight);
		// BL's crossV ends the folded left edge; here that edge runs straight up from the finger.
		points.crossV = new Point(points.finger.getX(), 0);

		// The curl's middle line is halfway between fold and finger, kept on the page as BL does.
		float fMiddle = Math.min((points.finger.getX() + fFold) / 2, points.rightBottom.getX());
		points.downLine = new Point(fMiddle, fHeight);
		points.downBorder = points.downLine.clone();
		points.downCenter = new Point((fMiddle + fFold) / 2, fHeight);

		// The top points are the bottom ones at y 0, which keeps the fold vertical.
		points.upLine = new Point(fMiddle, 0);
		points.upBorder = points.upLine.clone();
		points.upCenter = new Point(points.downCenter.getX(), 0);
	}

	public PageAreas getAreas(DrawPoints points) {
		PageAreas areas = new PageAreas();

		areas.nextPath = new Path();
		areas.nextPath.moveTo(points.leftBottom.getX(), points.leftBottom.getY());
		areas.nextPath.lineTo(points.downCenter.getX(), points.downCenter.getY());
		areas.nextPath.lineTo(points.upCenter.getX(), points.upCenter.getY());
		areas.nextPath.lineTo(points.leftTop.getX(), points.leftTop.getY());
		areas.nextPath.close();

		// From the left edge to the finger, as BL's back area reaches from the corner.
		areas.backPath = new Path();
		areas.backPath.moveTo(points.leftBottom.getX(), points.leftBottom.getY());
		areas.backPath.lineTo(points.finger.getX(), points.finger.getY());
		areas.backPath.lineTo(points.crossV.getX(), points.crossV.getY());
		areas.backPath.lineTo(points.leftTop.getX(), points.leftTop.getY());
		areas.backPath.close();

		return areas;
	}

	// The folded page stays upright.
	public float getBackPageRotation(DrawPoints points) {
		return 0;
	}
}
