/*
 * Computes the geometry for a page turn whose fold stays vertical, anchored on the right edge, and
 * reports leftBottom as its corner. getCoordinates derives crossH from the finger, then fills the
 * border, line and centre points in the shared DrawPoints, which getAreas and the shadow builders
 * read back, so it must run before them. Every horizontal position of the lifted page comes from
 * getFingerX, which stretches the finger's distance from the right edge by 4/3. isFlipOrNot and
 * isNearFlipBorder set doFlip, and getFlipEndPoint reads it to pick where the animation ends.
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

public class CLCoordinates extends Coordinates {

	@Override
	public void getCoordinates(DrawPoints points) {
        // crossH sits two thirds of the way from rightBottom toward the finger: with rightBottom.x
        // 900 and finger.x 600 it lands at 700. crossV has x at the page width and a NaN y, so it
        // has no crossing height.
        float midX = (points.rightBottom.getX() + points.finger.getX() * 2) / 3;
        points.crossH = new Point(midX, points.getHeight());
        points.crossV = new Point(points.getWidth(), Float.NaN);

		getQuadPoints(points);
	}

	private void getQuadPoints(DrawPoints points){
		Point az = points.finger.clone();
		// The stretched edge is clamped to x 0 here so the border points stay on the page, while
		// getAreas and getBackPagePoint use the unclamped value.
		float az_x = getFingerX(points);
        az.setX(Math.max(0, az_x));
        az.setY(points.getHeight());

        // downBorder and downLine are the midpoint of the clamped edge and crossH; with edge 500
        // and crossH 700 they sit at 600, and downCenter at 650, halfway on to crossH.
        points.downBorder = new Point((az.getX() + points.crossH.getX()) / 2, points.getHeight());
        points.downLine = points.downBorder.clone();

        points.downCenter = new Point((points.downLine.getX() + points.crossH.getX()) / 2, points.getHeight());

		// Each top point copies its bottom twin's x at y 0, so the border, fold and centre lines
		// are all vertical.
		points.upBorder = points.downBorder.clone();
		points.upBorder.setY(0);
		points.upLine = points.downLine.clone();
		points.upLine.setY(0);
		points.upCenter = points.downCenter.clone();
		points.upCenter.setY(0);
	}

	@Override
	public void limitFingerPoint(DrawPoints points){
        // Raises the finger, never lowers it, to the upper arc of a circle of radius width centred
        // on x 0 at the bottom edge, taken at the stretched x. With width 900, height 1600 and
        // finger.x 600 the stretched x is 500, the root about 748.3, so finger.y becomes at least
        // about 851.7.
        float oldCorner_y = points.finger.getY();
        float az_x = getFingerX(points);
        float fc_x = Math.abs(az_x);
        double az_y = points.getHeight() - (float) Math.sqrt(points.getWidth()*points.getWidth() - fc_x*fc_x);

		points.finger.setY(Math.max((float)az_y, oldCorner_y));
    }

	@Override
	public PageAreas getAreas(DrawPoints points) {
		PageAreas areas = new PageAreas();

		// The next page shows through the quad from the right edge in to the vertical line through
		// the centre points.
		areas.nextPath = new Path();
		areas.nextPath.moveTo(points.rightBottom.getX(), points.rightBottom.getY());
		areas.nextPath.lineTo(points.downCenter.getX(), points.downCenter.getY());
		areas.nextPath.lineTo(points.upCenter.getX(), points.upCenter.getY());
		areas.nextPath.lineTo(points.rightTop.getX(), points.rightTop.getY());
		areas.nextPath.close();

        // The back page strip spans the full height from the stretched finger x to the right edge;
        // c_x is not clamped to 0 here.
        Point pointC = points.finger.clone();
        float c_x = getFingerX(points);
        pointC.setX(c_x);
        pointC.setY(points.getHeight());
        Point pointD = points.finger.clone();
        pointD.setX(c_x);
        pointD.setY(0);
        areas.backPath = new Path();
        areas.backPath.moveTo(pointC.getX(), pointC.getY());
        areas.backPath.lineTo(points.rightBottom.getX(), points.rightBottom.getY());
        areas.backPath.lineTo(points.rightTop.getX(), points.rightTop.getY());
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
		// The back page is drawn unrotated, its left edge at the stretched finger x and its top at
		// 0.
		float x = getFingerX(points);
		float y = 0;
		return new Point(x, y);
	}

	@Override
	public ShadowObject getBackPageShadowObject(DrawPoints points) {
		ShadowObject object = new ShadowObject();
		object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightColors);
		object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        Point c = points.finger.clone();
        float c_x = getFingerX(points);
        c.setX(c_x);
        c.setY(points.getHeight());

        // width is measured from downLine to the upCenter–downCenter line and forced up to 20; the
        // shortfall dx widens the rectangle on its left side instead, e.g. 12 gives width 20 and
        // dx 8.
        LineEquation le = new LineEquation(points.upCenter, points.downCenter);
        float width = getLengthBetweenPointAndLine(points.downLine, le);
        float dx = 0;
        if (width < 20){
        	dx = 20 - width;
        	width = 20;
        }

        // ab, the length from downLine to the stretched edge point c, places rotatePoint to the
        // right of c on the bottom edge.
        float ab = getLengthBetweenPoints(points.downLine, c);
		object.rotatePoint = new Point(c.getX() + ab, points.getHeight());


        // Adding 0.5F before the int cast rounds non-negative values to the nearest pixel; the
        // extra 5 on the right and a bottom at twice the rotate point's y stretch the gradient
        // past the fold and below the page.
        int left = (int) (object.rotatePoint.getX() - dx + 0.5F);
        int top = 0;
        int right = (int) (object.rotatePoint.getX() + width + 0.5F) + 5;
        int bottom = (int) (object.rotatePoint.getY() * 2 + 0.5F);

        object.bounds = new Rect(left, top, right, bottom);
		object.drawable.setBounds(object.bounds);

		object.angle = 0;
		return object;
	}

	@Override
	public ShadowObject getNextPageShadowObject(DrawPoints points) {
		ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lightColors);
		object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		LineEquation le = new LineEquation(points.upCenter, points.downCenter);

		object.angle = 0;
        // The shadow starts where the centre line meets the bottom edge and runs width to the
        // right; its top reaches up by the leftTop–rightBottom length d and its bottom to twice
        // the height.
        float width = getLengthBetweenPointAndLine(points.crossH, le);
        float x = le.getXbyY(points.getHeight());
		object.rotatePoint = new Point(x, points.getHeight());
        int d = (int) getLengthBetweenPoints(points.leftTop, points.rightBottom);

        int left = (int) (object.rotatePoint.getX());
        int top = (int) (object.rotatePoint.getY() - d + 0.5F);
        int right = (int) (object.rotatePoint.getX() + width + 0.5F);
        int bottom = (int) (object.rotatePoint.getY() * 2 + 0.5F);

        object.bounds = new Rect(left, top, right, bottom);
		object.drawable.setBounds(object.bounds);
		return object;
	}

	@Override
	public ShadowObject getTopBorderShadowObject(DrawPoints points) {
        // Returns null when isCorner holds; otherwise a 25 pixel strip ending at the stretched
        // finger x over the full height, given both as bounds and as a closed path.
        if (isCorner(points))
        	return null;

        Point c = points.finger.clone();
        float c_x = getFingerX(points);
        c.setX(c_x);
        c.setY(points.getHeight());

        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		object.rotatePoint = new Point(c.getX(), points.getHeight());
        object.angle = 0;

        int left = (int) (c.getX() - 25 + 0.5F);
        int top = 0;
        int right = (int) (c.getX() + 0.5F);
        int bottom = (int) (points.getHeight() + 0.5F);
        object.bounds = new Rect(left, top, right, bottom);
        object.drawable.setBounds(object.bounds);

        float x = c.getX() - 25;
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
		// Without doFlip the end point lies off the left edge, e.g. -675 for rightBottom.x 900;
		// with doFlip it returns to rightBottom.
		if (!points.doFlip)
			return new Point(-points.rightBottom.getX() * 3 / 4, points.rightBottom.getY());
		else {
            return new Point(points.rightBottom.getX(), points.rightBottom.getY());
        }
	}

	@Override
	public void isFlipOrNot(DrawPoints points, float x, float y) {
        // fx_l <= ll_l holds when x is at or right of the previous x, so a first move, a rightward
        // or still move, or a move into the last tenth of the width sets doFlip; only a leftward
        // move elsewhere clears it, e.g. 400 then 380 with width 900.
        float fx_l = points.rightBottom.getX() - x;
        float ll_l = points.lastPoint == null ? 0 : points.rightBottom.getX() - points.lastPoint.getX();
		
		if (points.lastPoint == null)
			points.doFlip = true;
		else if (x > points.rightBottom.getX() * 9 / 10)
			points.doFlip = true;
		else if (fx_l <= ll_l)
			points.doFlip = true;
		else
			points.doFlip = false;
		// lastPoint is stored after the decision so the next call compares against this move.
		points.setLastPoint(x, y);
	}

	@Override
	public boolean isNearFlipBorder(DrawPoints points, float x, float y) {
        boolean ret;
        // Within 5 pixels of the right edge forces doFlip on; otherwise doFlip is left as it was.
        if (x > points.rightBottom.getX() - 5) {
            points.doFlip = true;
            ret = true;
        }
        else
            ret = false;
		return ret;
	}

	@Override
	public void getDrawFinger(DrawPoints points) {
        // The drawn finger is pinned to the bottom edge, so only its x moves the page.
        points.finger.setY(points.getHeight());
	}

	@Override
	public Point getCorner(DrawPoints points) {
        return points.leftBottom;
	}
	
	@Override
	public String toString() {
		return "LRCoordinates";
	}
	
	// x = width - (width - finger.x) * 4 / 3
	private float getFingerX(DrawPoints points){
        // With width 900, finger.x 600 gives 500; a finger.x below a quarter of the width goes
        // negative, e.g. 150 gives -100.
        float fc_x = points.getWidth() - points.finger.getX();
		fc_x = fc_x * 4 / 3;

		return points.getWidth() - fc_x;
	}
	
}
