/*
 * Computes page-curl geometry for a drag from the bottom-left corner. The finger is clamped, the
 * fold line is taken as the perpendicular bisector between that corner and the finger, and its
 * crossings with the bottom and left edges feed the control points for the flap path, the
 * uncovered path, the shadows and the rotations. Every result is written into or read from the
 * shared DrawPoints, so getCoordinates must run before getAreas and the shadow methods, which read
 * the crosses, line points and centers it sets. getCoordinates, getAreas and getBackPageRotation
 * hand the horizontal case to a fresh LCoordinates.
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

public class BLCoordinates extends Coordinates {

	@Override
	public void getCoordinates(DrawPoints points) 
	{
		if (isHorizontal(points)) {
			// The finger is pinned to the corner's Y, so the drag becomes a straight sideways pull
			// before LCoordinates does the rest.
			points.finger.setY(getCorner(points).getY());
			LCoordinates lCoor = new LCoordinates();
			lCoor.getCoordinates(points);
		}
		else {
			float fHeight = points.getHeight();
			float fXX = 0;
			float fYY = 0;
			
			// 以左下角点到手指位置的直线,记为L1:b1x+c1y+d1 = 0
			LineEquation fingerLine = new LineEquation(points.leftBottom, points.finger);
			// 手指与左下角的中点
			Point middlePoint = new Point(
					(points.leftBottom.getX() + points.finger.getX()) / 2, 
					(points.leftBottom.getY() + points.finger.getY()) / 2);
			// L1的垂直平分线,记为L2:b2x+c2y+d2 = 0
			LineEquation verticalLine = fingerLine.getPBLine(middlePoint);
			
	     	// crossH is where the fold line meets the bottom edge, and crossV where it meets the
	     	// left edge. Example: leftBottom (0,800) and finger (300,700) give midpoint (150,750);
	     	// the bisector meets y=800 at x≈166.7 and x=0 at y=300, so crossH=(166.7,800) and
	     	// crossV=(0,300).
	     	fXX = verticalLine.getXbyY(fHeight); 
			// 判断取得的X值的合法性
			fXX = Math.max(points.leftBottom.getX(), fXX);
			points.crossH = new Point(fXX, fHeight);
			
			
			fYY = verticalLine.getYbyX(points.leftBottom.getX()); 
			points.crossV = new Point(points.leftBottom.getX(), fYY);			
			
			getQuadPoints(points);
		}
	}
	private void getQuadPoints(DrawPoints points){
		float fWidth = points.rightBottom.getX();
		float fHeight = points.getHeight();
		
		// downLine and upLine are the midpoints of finger–crossH and finger–crossV; in the example
		// above they are (233.3,750) and (150,500).
		points.downLine = new Point(
				(points.finger.getX() + points.crossH.getX()) / 2, 
				(points.finger.getY() + points.crossH.getY()) / 2);
		points.upLine = new Point(
				(points.finger.getX() + points.crossV.getX()) / 2, 
				(points.finger.getY() + points.crossV.getY()) / 2);
		
		LineEquation middleLine = new LineEquation(points.upLine, points.downLine);
		// down border
		float downBorderX = middleLine.getXbyY(fHeight);
		// If the midpoint line would cut the bottom edge past the right edge, the border point is
		// clamped to the width. downLine then moves to where a parallel through rightBottom
		// crosses finger–crossH, which keeps that curve end on the page.
		if (downBorderX > fWidth) {
			// need correct point
			downBorderX = fWidth;

			LineEquation axisLine = middleLine.parallelLine(points.rightBottom);
			LineEquation downLine = new LineEquation(points.finger, points.crossH);
			points.downLine = axisLine.getCross(downLine);				
		}
		points.downBorder = new Point(downBorderX, fHeight);
		// up border
		float upBorderY = middleLine.getYbyX(points.leftBottom.getX());				
		points.upBorder = new Point(points.leftBottom.getX(), upBorderY);

		// centers of page
		points.downCenter = new Point(
				((points.downLine.getX() + points.downBorder.getX()) / 2 + points.crossH.getX()) / 2, 
				((points.downLine.getY() + points.downBorder.getY()) / 2 + points.crossH.getY()) / 2);
		// Each center is (chord midpoint + cross point)/2, which equals the t=0.5 point of the
		// quadratic curve from the border point through the cross point to the line point, so both
		// centers lie on the drawn fold curves.
		points.upCenter = new Point(
				((points.upLine.getX() + points.upBorder.getX()) / 2 + points.crossV.getX()) / 2, 
				((points.upLine.getY() + points.upBorder.getY()) / 2 + points.crossV.getY()) / 2);
	}
	
	@Override
	public void limitFingerPoint(DrawPoints points) 
	{
		
		// X may range from the left edge to two page widths beyond it, and Y over the page height.
		float fMinX = points.leftBottom.getX();
		float fMaxX = points.getWidth() * 2 +points.leftBottom.getX();
		points.finger.setX(Math.max(fMinX, points.finger.getX()));
		points.finger.setX(Math.min(fMaxX, points.finger.getX()));
		
		float fMinY = 0;
		float fMaxY = points.getHeight();
		points.finger.setY(Math.max(fMinY, points.finger.getY()));
		points.finger.setY(Math.min(fMaxY, points.finger.getY()));
		
		
		
		// After the box clamp, Y is forced to at least height − sqrt(width² − d²), where d is the
		// finger's horizontal distance from rightBottom.x. Example with width 480 and
		// rightBottom.x 480: finger X 480 allows Y down to height−480, while X 0 gives d=480 and
		// pins Y to height; the negative case is clamped to zero.
		float origY = points.finger.getY();
		
		//新的Y值
		float fDistance = Math.abs(points.rightBottom.getX() - points.finger.getX());			
		double fYY = points.getWidth() * points.getWidth() - fDistance * fDistance;
		fYY = Math.max(0, fYY);
		fMinY = points.getHeight() - (float)Math.sqrt(fYY);

		points.finger.setY(Math.max(fMinY, origY));
	}

	@Override
	public PageAreas getAreas(DrawPoints points)
	{
		PageAreas areas;
		if (isHorizontal(points)) {
			LCoordinates lCoor = new LCoordinates();
			areas = lCoor.getAreas(points);
		}
		else {		
			areas = new PageAreas();
			
			// The uncovered region runs from the corner along the bottom to downBorder, across the
			// fold centers, to upBorder and back. downCenter is skipped when it equals downBorder,
			// so no zero-length edge is added.
			areas.nextPath = new Path();
			areas.nextPath.moveTo(points.leftBottom.getX(), points.leftBottom.getY());
			areas.nextPath.lineTo(points.downBorder.getX(), points.downBorder.getY());	
			if (!points.downBorder.equals(points.downCenter))
				areas.nextPath.lineTo(points.downCenter.getX(), points.downCenter.getY());
			areas.nextPath.lineTo(points.upCenter.getX(), points.upCenter.getY());
			areas.nextPath.lineTo(points.upBorder.getX(), points.upBorder.getY());
			areas.nextPath.close();
			
			// The flap outline uses quadratic curves with crossH and crossV as control points,
			// joined through the finger; the bottom curve is dropped when downBorder equals
			// crossH.
			areas.backPath = new Path();
			areas.backPath.moveTo(points.downBorder.getX(), points.downBorder.getY());
			if (!points.downBorder.equals(points.crossH)) {
				areas.backPath.quadTo(
					points.crossH.getX(), points.crossH.getY(),
					points.downLine.getX(), points.downLine.getY());
			}
			areas.backPath.lineTo(points.finger.getX(), points.finger.getY());
			areas.backPath.lineTo(points.upLine.getX(), points.upLine.getY());
			areas.backPath.quadTo(
					points.crossV.getX(), points.crossV.getY(),
					points.upBorder.getX(), points.upBorder.getY());
			areas.backPath.lineTo(points.leftBottom.getX(), points.leftBottom.getY()); 
			areas.backPath.close();
		}
		return areas;	
	}

	@Override
	public float getBackPageRotation(DrawPoints points) 
	{
		float fDegree;
		if (isHorizontal(points)) {
			LCoordinates lCoor = new LCoordinates();
			fDegree = lCoor.getBackPageRotation(points);
		}
		else {
			// The flap's rotation follows the finger–crossH edge, with non-negative angles moved
			// down by 180.
			LineEquation line = new LineEquation(points.finger, points.crossH);			
			fDegree = line.getAngle();
			if (!(fDegree < 0)) {
				fDegree = fDegree - 180;
			}
		}
		return fDegree;
	}

	@Override
	public Point getBackPagePoint(DrawPoints points) 
	{
			// Places the flap one page width left of the finger and offset by rightBottom's Y;
			// there is no horizontal branch here.
			float fX = points.finger.getX() - points.getWidth();
			float fY = points.finger.getY() - points.rightBottom.getY();

		return new Point(fX, fY);
	}

	private float getShadowRotation(DrawPoints points){
		LineEquation upLine = new LineEquation(points.finger, points.crossV);
		LineEquation centerLine = new LineEquation(points.upCenter, points.downCenter);
		
		return upLine.getAngleBetween(centerLine);
	}
	
	@Override
	public ShadowObject getBackPageShadowObject(DrawPoints points) 
	{
		ShadowObject object = new ShadowObject();
		
		object.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lightColors);
		object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		LineEquation pageBorderLine = new LineEquation(points.upCenter, points.downCenter);
		// The shadow width is the distance from downLine to the fold center line, at least 20, and
		// any shortfall goes to fRightExtra. Example: a distance of 12 gives width 20 and 8 extra
		// on the right.
		float fSWidth = getLengthBetweenPointAndLine(points.downLine, pageBorderLine);
		float fRightExtra = fSWidth >= 20 ? 0 : 20 - fSWidth;
		fSWidth = Math.max(20, fSWidth);
		
 		// The rotation point sits left of the finger by the finger–downLine distance, at the
 		// finger's height.
 		float fAB = getLengthBetweenPoints(points.downLine, points.finger);
		object.rotatePoint = new Point(points.finger.getX() - fAB, points.finger.getY());
	
		// The height is the leftTop–rightBottom diagonal, the longest straight span of the page.
		int iHeight = (int) getLengthBetweenPoints(points.leftTop, points.rightBottom);
		int iLeft = (int) (object.rotatePoint.getX() - fSWidth + 0.5f);		
		
		int iTop = (int) (points.finger.getY() - iHeight + 0.5f); 
		int iRight= (int) (object.rotatePoint.getX() + fRightExtra+ 0.5f)+5; 
		int iBottom= (int) (object.rotatePoint.getY() * 2 + 0.5f); 
	
		object.bounds = new Rect(iLeft, iTop, iRight, iBottom);
		object.drawable.setBounds(object.bounds);
		
		object.angle = getShadowRotation(points);
		
		return object;
	}

	@Override
	public ShadowObject getNextPageShadowObject(DrawPoints points) 
	{
		ShadowObject object = new ShadowObject();
		
		// 产生一个渐变对象
		object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, deepColors);
		object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		// 翻页线中心线
		LineEquation pageBorderLine = new LineEquation(points.upCenter, points.downCenter);
		
		// rotate
		object.angle = Math.abs(pageBorderLine.getAngle()) - 90;
		
		// The shadow edge runs parallel to the fold center line through upBorder and pivots where
		// that edge meets the bottom. Its width is crossH's distance from the edge, but never less
		// than downCenter's distance plus 20.
		LineEquation borderLine = pageBorderLine.parallelLine(points.upBorder);
		float fSWidth = getLengthBetweenPointAndLine(points.crossH, borderLine);
		float fMinWidth = getLengthBetweenPointAndLine(points.downCenter, borderLine) + 20;
		fSWidth = Math.max(fMinWidth, fSWidth);
		
		float crossX = borderLine.getXbyY(points.getHeight());		
		object.rotatePoint = new Point(crossX, points.getHeight());		
		
		int iHeight = (int) getLengthBetweenPoints(points.leftTop, points.rightBottom);		
		
		int iLeft = (int) (object.rotatePoint.getX() - fSWidth);
		int iTop = (int) (object.rotatePoint.getY() - iHeight + 0.5f); 
		int iRight= (int) (object.rotatePoint.getX() + 0.5f); 
		int iBottom= (int) (object.rotatePoint.getY() * 2 + 0.5f); 
		
		// 设置阴影位置大小
		object.bounds = new Rect(iLeft, iTop, iRight, iBottom);
		object.drawable.setBounds(object.bounds);
		
		return object;
	}

	@Override
	public Point getFlipEndPoint(DrawPoints points) 
	{	
		// A finished flip sends the corner to the mirror of leftBottom about the right edge, e.g.
		// leftBottom.x 0 and rightBottom.x 480 give X 960; otherwise it returns to leftBottom.
		if (points.doFlip) {
			return new Point(
				points.rightBottom.getX() * 2 - points.leftBottom.getX(), 
				points.rightBottom.getY());
		}			
		else {
			return new Point(points.leftBottom.getX(), points.rightBottom.getY());
		}
	}

	@Override
	public void isFlipOrNot(DrawPoints points, float x, float y) 
	{
		
		// 得到当前点
		float newPoint = x;
		
		// 得到最后点
		float oldPoint = points.lastPoint == null ? 0 : points.lastPoint.getX();
		
		// With no earlier point, or with X beyond 90% of rightBottom.x (above 432 for 480), the
		// page flips. Otherwise it flips only if X did not decrease since the last move. The point
		// is stored for the next call.
		if (points.lastPoint == null) {
			points.doFlip = true;
		}
		else if (x > points.rightBottom.getX()* 9 / 10) {
			points.doFlip = true;
		}
		// 比较最后点与当前点的位置，判断是否翻页
		else if (newPoint >= oldPoint) {
			points.doFlip = true;
		}
		else {
			points.doFlip = false;
		}
		
		points.setLastPoint(x, y);
	}

	@Override
	public boolean isNearFlipBorder(DrawPoints points, float x, float y) 
	{
		// A touch within 5 of the right edge counts as near the border and also sets doFlip.
		if (x > points.rightBottom.getX()- 5) {			
			points.doFlip = true;
			return true;
		}
		return false;
	}

	@Override
	public ShadowObject getTopBorderShadowObject(DrawPoints points) 
	{
		ShadowObject object = new ShadowObject();
		// 产生一个渐变对象
		object.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lightColors);
		object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		// 作为旋转点
		object.rotatePoint = points.finger;
		
		// 旋转角度			
		object.angle = getAngleOfPoints(points.finger, points.crossV) - 90;
		
		// A 25-wide strip hangs from the finger along the finger–crossV edge; its length is that
		// edge plus 25.
		float fShadowLen = getLengthBetweenPoints(points.finger, points.crossV) + 25;
		
		int iLeft = (int) (points.finger.getX() + 0.5f);		
		int iTop = (int) (points.finger.getY() - fShadowLen + 25 + 0.5f); 
		int iRight= (int) (points.finger.getX() + 25 + 0.5f); 
		int iBottom= (int) (points.finger.getY() + 25 + 0.5f); 
	
		// 设置阴影位置大小
		object.bounds = new Rect(iLeft, iTop, iRight, iBottom);
		object.drawable.setBounds(object.bounds);

		// 下面设置翻页阴影区域
		
		double fBorderDegree = Math.PI / 4 
				- Math.atan2(points.crossH.getY() - points.finger.getY(), points.finger.getX() 
						- points.crossH.getX());
		// The clip starts 25·1.414 from the finger in the direction π/4 minus the atan2 angle of
		// the finger–crossH edge. It then runs through the finger, crossV and upBorder, which
		// limits the shadow to the flap's top side.
		double dX = 25 * 1.414 * Math.cos(fBorderDegree);
		double dY = 25 * 1.414 * Math.sin(fBorderDegree);
		float fX = (float)(points.finger.getX() + dX);
		float fY = (float)(points.finger.getY() + dY);
		// 截取部分
		object.path = new Path();
		object.path.moveTo(fX, fY);		
		object.path.lineTo(points.finger.getX(), points.finger.getY());		
		object.path.lineTo(points.crossV.getX(), points.crossV.getY());		
		object.path.lineTo(points.upBorder.getX(), points.upBorder.getY());		
		object.path.close();
	
		return object;
	}

	@Override
	public ShadowObject getBottomBorderShadowObject(DrawPoints points) 
	{
		ShadowObject object = new ShadowObject();
		// 产生一个渐变对象
		object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightColors);
		object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		// 作为旋转点
		object.rotatePoint = points.finger;												
		
		// 旋转角度			
		object.angle = getAngleOfPoints(points.finger, points.crossV) - 180;
		
		// Mirrors the top border shadow: the strip lies left of the finger, its length follows
		// finger–crossH, and the clip runs through crossH and downBorder.
		float fShadowLen = getLengthBetweenPoints(points.finger, points.crossH) + 25;
		
		int iLeft = (int) (points.finger.getX() - 25 + 0.5f);		
		int iTop = (int) (points.finger.getY() - fShadowLen + 25 + 0.5f); 
		int iRight= (int) (points.finger.getX() + 0.5f); 
		int iBottom= (int) (points.finger.getY() + 25 + 0.5f); 

		
		
		// 设置阴影位置大小
		object.bounds = new Rect(iLeft, iTop, iRight, iBottom);
		object.drawable.setBounds(object.bounds);

		// 下面设置翻页阴影区域
		
		double fBorderDegree = Math.PI / 4 
				- Math.atan2(points.crossH.getY() - points.finger.getY(), points.finger.getX() 
						- points.crossH.getX());
		double dX = 25 * 1.414 * Math.cos(fBorderDegree);
		double dY = 25 * 1.414 * Math.sin(fBorderDegree);
		float fX = (float)(points.finger.getX() + dX);
		float fY = (float)(points.finger.getY() + dY);
		// 截取部分
		object.path = new Path();
		object.path.moveTo(fX, fY);		
		object.path.lineTo(points.finger.getX(), points.finger.getY());		
		object.path.lineTo(points.crossH.getX(), points.crossH.getY());		
		object.path.lineTo(points.downBorder.getX(), points.downBorder.getY());		
		object.path.close();
	
		return object;
	}

	@Override
	public void getDrawFinger(DrawPoints points) 
	{
		LineEquation line = new LineEquation(points.finger, points.startPoint);

		float fStartX = points.leftBottom.getX();
						
		// A start point not on the left edge is slid along the finger–start line onto that edge,
		// with its Y capped at the bottom.
		if (points.startPoint.getX() != fStartX) {
			float fStartY = line.getYbyX(fStartX);
			if (fStartY > points.rightBottom.getY()){
				fStartY = points.rightBottom.getY();
				
			}
			points.setStartPoint(fStartX, fStartY);			
		}		
		
		// The corner is mirrored across the perpendicular bisector of finger–start: cross is the
		// foot of the perpendicular from leftBottom, and doubling that offset lands on the
		// reflection. X past the right edge is capped, and Y is taken from the parallel through
		// the corner.
		if (points.startPoint.getY() < points.rightBottom.getY()) {
			// 求出L的中垂线,记为L2
			float fX = (points.finger.getX() + points.startPoint.getX()) / 2;
			float fY = (points.finger.getY() + points.startPoint.getY()) / 2;
			LineEquation crossLine = line.getPBLine(fX, fY);			
			// 过左下角且平行于L的直线,记为L1
			LineEquation vertexLine = line.parallelLine(points.leftBottom);
			
			Point cross = crossLine.getCross(vertexLine);
			
			float fMinusX = cross.getX() - points.leftBottom.getX();
			float fMinusY = cross.getY() - points.leftBottom.getY();
	
			float fingerX = points.leftBottom.getX() + 2 * fMinusX;
			float fingerY = points.leftBottom.getY() + 2 * fMinusY;
			
			float fWidth = points.rightBottom.getX();
			if (fingerX > fWidth) {
				fingerX = fWidth;
				fingerY = vertexLine.getYbyX(fingerX);
			}
			points.setFinger(fingerX, fingerY);
		}
		// The clamp runs on both branches, so the finger ends within limitFingerPoint's bounds.
		limitFingerPoint(points);
	}

	@Override
	public Point getCorner(DrawPoints points) 
	{
		return points.leftBottom;
	}
	
	@Override
	public String toString()
	{		
		return "Bottom left coordinates";
	}
}
