/*
 * Mirrors the right-edge vertical fold for a page anchored on the left edge at leftBottom.x,
 * reporting rightBottom as its corner. getCoordinates fills crossH and then the border, line and
 * centre points in the shared DrawPoints that getAreas and the shadow builders read afterwards, so
 * it must run first. Horizontal positions come from getFingerX, which stretches the finger's
 * distance from the left edge by 4/3. isFlipOrNot and isNearFlipBorder set doFlip, and
 * getFlipEndPoint reads it to choose the end of the animation.
 */
package com.cyrinix.book.coordinate;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.LineEquation;
import com.cyrinix.book.util.PageAreas;
import com.cyrinix.book.util.Point;
import com.cyrinix.book.util.ShadowObject;

public class CRCoordinates extends Coordinates {

	@Override
	public void getCoordinates(DrawPoints points) {
        // crossH sits two thirds of the way from leftBottom toward the finger: leftBottom.x 0 and
        // finger.x 300 put it at 200. crossV lies on the left edge with a NaN y.
        float midX = (points.leftBottom.getX() + points.finger.getX() * 2) / 3;
        points.crossH = new Point(midX, points.getHeight());
        points.crossV = new Point(points.leftBottom.getX(), Float.NaN);
		getQuadPoints(points);
	}

	private void getQuadPoints(DrawPoints points){
		Point az = points.finger.clone();
		float az_x = getFingerX(points);
		// Clamped so the stretched edge never falls left of the page's left edge; getAreas and
		// getBackPagePoint use the unclamped value.
		az.setX(Math.max(points.leftBottom.getX(), az_x));
		az.setY(points.getHeight());
		
		// With edge 400 and crossH 200, downBorder and downLine sit at 300 and downCenter at 250,
		// halfway back toward crossH.
		points.downBorder = new Point((az.getX() + points.crossH.getX()) / 2, points.getHeight());
		points.downLine = points.downBorder.clone();
		
		points.downCenter = new Point((points.downLine.getX() + points.crossH.getX()) / 2, points.getHeight());

		// Top points copy the bottom x at y 0, keeping every line vertical.
		points.upBorder = points.downBorder.clone();
		points.upBorder.setY(0);
		points.upLine = points.downLine.clone();
		points.upLine.setY(0);
		points.upCenter = points.downCenter.clone();
		points.upCenter.setY(0);
	}
	
	@Override
	public void limitFingerPoint(DrawPoints points){
        // Raises, never lowers, the finger to height minus the root of width squared minus the
        // absolute stretched x squared. With leftBottom.x 0, finger.x 300, width 900 and height
        // 1600 the stretched x is 400, the root about 806.2, so finger.y becomes at least about
        // 793.8.
        float oldCorner_y = points.finger.getY();
		float az_x = getFingerX(points);
		float fc_x = Math.abs(az_x);
		double az_y = points.getHeight() - (float) Math.sqrt(points.getWidth()*points.getWidth() - fc_x*fc_x);
		points.finger.setY(Math.max((float)az_y, oldCorner_y));
	}

	@Override
	public PageAreas getAreas(DrawPoints points) {
		PageAreas areas = new PageAreas();
		// The next page shows from the left edge out to the vertical line through the centre
		// points.
		areas.nextPath = new Path();
		areas.nextPath.moveTo(points.leftBottom.getX(), points.leftBottom.getY());
		areas.nextPath.lineTo(points.downCenter.getX(), points.downCenter.getY());
		areas.nextPath.lineTo(points.upCenter.getX(), points.upCenter.getY());
		areas.nextPath.lineTo(points.leftTop.getX(), points.leftTop.getY());
		areas.nextPath.close();
		
		// The back page strip spans the full height between the stretched finger x and the left
		// edge.
		Point pointC = points.finger.clone();
		float c_x = getFingerX(points);
		pointC.setX(c_x);
		pointC.setY(points.getHeight());
		Point pointD = points.finger.clone();
		pointD.setX(c_x);
		pointD.setY(0);
		areas.backPath = new Path();
		areas.backPath.moveTo(pointC.getX(), pointC.getY());
		areas.backPath.lineTo(points.leftBottom.getX(), points.leftBottom.getY());
        areas.backPath.lineTo(points.leftTop.getX(), points.leftTop.getY());
		areas.backPath.lineTo(pointD.getX(), pointD.getY());
		areas.backPath.close();

		return areas;
	}

	@Override
	public float getBackPageRotation(DrawPoints points) {
		return 0;
	}

	@Override
	public Point getBackPagePoint(DrawPoints points) {
		// Subtracting the width puts the unrotated back page's right edge at the stretched finger
		// x: 400 - 900 gives -500.
		float x = getFingerX(points) - points.getWidth();
		float y = 0;
		return new Point(x, y);
	}

	@Override
	public ShadowObject getBackPageShadowObject(DrawPoints points) {
		ShadowObject object = new ShadowObject();
		object.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lightColors);
		object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		Point c = points.finger.clone();
		float c_x = getFingerX(points);
		c.setX(c_x);
		c.setY(points.getHeight());
		
		// width is measured from downLine to the centre line and forced up to 20; the shortfall dx
		// widens the rectangle on its right side, e.g. 12 gives dx 8.
		LineEquation le = new LineEquation(points.upCenter, points.downCenter);
		float width = getLengthBetweenPointAndLine(points.downLine, le);
		float dx = 0;
		if (width < 20){
			dx = 20 - width;
			width = 20;
		}
		// rotatePoint lies ab to the left of the stretched edge point c, with ab the length from
		// downLine to c.
		float ab = getLengthBetweenPoints(points.downLine, c);
		object.rotatePoint = new Point(c.getX() - ab, points.getHeight());

		// The rectangle runs width to the left of rotatePoint and dx plus 5 to its right; bottom
		// at twice the rotate y reaches below the page.
		int left = (int) (object.rotatePoint.getX() - width + 0.5F);
		int top = 0;
		int right = (int) (object.rotatePoint.getX() + dx + 0.5F) + 5;
		int bottom = (int) (object.rotatePoint.getY() * 2 + 0.5F);
		object.bounds = new Rect(left, top, right, bottom);
		object.drawable.setBounds(object.bounds);

		object.angle = 0;
		return object;
	}

	@Override
	public ShadowObject getNextPageShadowObject(DrawPoints points) {
		ShadowObject object = new ShadowObject();
		object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightColors);
		object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		LineEquation le = new LineEquation(points.upCenter, points.downCenter);

		object.angle = 0;
		// The shadow ends where the centre line meets the bottom edge and runs width to the left;
		// d, the leftTop–rightBottom length, lifts its top above the page.
		float width = getLengthBetweenPointAndLine(points.crossH, le);
		float x = le.getXbyY(points.getHeight());
		object.rotatePoint = new Point(x, points.getHeight());
		int d = (int) getLengthBetweenPoints(points.leftTop, points.rightBottom);
		int left = (int) (object.rotatePoint.getX() - width);
		int top = (int) (object.rotatePoint.getY() - d + 0.5F);
		int right = (int) (object.rotatePoint.getX() + 0.5F);
		int bottom = (int) (object.rotatePoint.getY() * 2 + 0.5F);
		object.bounds = new Rect(left, top, right, bottom);
		object.drawable.setBounds(object.bounds);

		return object;
	}

	@Override
	public ShadowObject getTopBorderShadowObject(DrawPoints points) {
        // Returns null when isCorner holds; otherwise a 25 pixel strip starting at the stretched
        // finger x, as bounds and as a closed path.
        if (isCorner(points))
        	return null;

        Point c = points.finger.clone();
        float c_x = getFingerX(points);
        c.setX(c_x);
        c.setY(points.getHeight());

        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lightColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		object.rotatePoint = new Point(c.getX(), points.getHeight());
        object.angle = 0;
		int left = (int) (c.getX() + 0.5F);
		int top = 0;
		int right = (int) (c.getX() + 25 + 0.5F);
		int bottom = (int) (points.getHeight() + 0.5F);
		object.bounds = new Rect(left, top, right, bottom);
        object.drawable.setBounds(object.bounds);
        float x = c.getX() + 25;
        object.path = new Path();
        object.path.moveTo(x, points.getHeight());
        object.path.lineTo(c.getX(), points.getHeight());
        object.path.lineTo(c.getX(), 0);
        object.path.lineTo(x, 0);
        object.path.close();

        return object;
	}
	
	@Override
	public ShadowObject getBottomBorderShadowObject(DrawPoints points) {
		return null;
	}

	@Override
	public Point getFlipEndPoint(DrawPoints points) {
		// Without doFlip the end point lies past the right edge: rightBottom.x 900 and
		// leftBottom.x 0 give 1350; with doFlip it returns to the left edge.
		if (!points.doFlip)
			return new Point((points.rightBottom.getX() * 2 + points.leftBottom.getX()) * 3 / 4, points.rightBottom.getY());
		else {
            return new Point(points.leftBottom.getX(), points.rightBottom.getY());
        }
	}

	@Override
	public void isFlipOrNot(DrawPoints points, float x, float y) {
		// fx_l >= ll_l holds when x is at or left of the previous x, so a first move, a leftward
		// or still move, or a move into the first tenth of the width sets doFlip; a rightward move
		// elsewhere clears it, e.g. 400 then 420 with width 900.
		float fx_l = points.rightBottom.getX() - x;
		float ll_l = points.lastPoint == null ? 0 : points.rightBottom.getX() - points.lastPoint.getX();
		
		if (points.lastPoint == null)
			points.doFlip = true;
		else if (x < points.rightBottom.getX() / 10)
			points.doFlip = true;
		else if (fx_l >= ll_l)
			points.doFlip = true;
		else
			points.doFlip = false;
		// lastPoint is stored after the decision so the next call compares against this move.
		points.setLastPoint(x, y);
	}

	@Override
	public boolean isNearFlipBorder(DrawPoints points, float x, float y) {
        boolean ret;
        // Within 5 pixels of the left edge forces doFlip on; otherwise doFlip is left unchanged.
        if (x < 5 + points.leftBottom.getX()) {
            points.doFlip = true;
            ret = true;
        }
        else
            ret = false;
		return ret;
	}

	@Override
	public void getDrawFinger(DrawPoints points) {
        // The drawn finger is pinned to the bottom edge, so only its x matters.
        points.finger.setY(points.getHeight());
	}

	@Override
	public Point getCorner(DrawPoints points) {
        return points.rightBottom;
	}
	
	@Override
	public String toString() {
		return "LRCoordinates";
	}
	
	// x = left + (finger.x - left) * 4 / 3
	private float getFingerX(DrawPoints points){
        // With leftBottom.x 0, finger.x 300 gives 400; the result can pass the right edge once
        // finger.x is beyond three quarters of the width.
        float fc_x = points.finger.getX() - points.leftBottom.getX();
		fc_x = fc_x * 4 / 3;
        return points.leftBottom.getX() + fc_x;
	}
	
}
