/*
 * Holds the geometry of one page-flip drag. Four fixed page corners come from the start x, final x
 * and height. It also holds the finger, start and last touch points, plus eight derived points
 * (cross, down and up) that are assigned from outside this class. The derived points start as
 * null, init() sets them to Point.NaP, and isReady() is true only once all eight hold real points.
 * The set* methods reuse an existing Point instead of allocating, and clone() copies every
 * non-null Point into a fresh object.
 */
package com.cyrinix.book.util;

import android.util.Log;

public class DrawPoints {
	/**
	 * The corners span x from startX to finalX and y from 0 to height. For example, (20, 500, 800)
	 * gives getWidth() 480, getHeight() 800, getStartX() 20 and getFinalX() 500.
	 */
	public DrawPoints(int startX, int finalX, int height  ) {
		leftTop = new Point(startX, 0.0F);
		leftBottom = new Point(startX, height);
		rightTop = new Point(finalX, 0.0F);
		rightBottom = new Point(finalX, height);
		
		finger = null;
		crossH = null;
		crossV = null;
		downBorder = null;
		downLine = null;
		downCenter = null;
		upBorder = null;
		upLine = null;
		upCenter = null;
		
		startPoint = null;
		lastPoint = null;
		
		doFlip = false;
	}
	
	/**
	 * Marks the derived, start and last points with the shared Point.NaP value. The finger, the
	 * corners and doFlip are left as they are.
	 */
	public void init() {
		crossH = Point.NaP;
		crossV = Point.NaP;
		downBorder = Point.NaP;
		downLine = Point.NaP;
		downCenter = Point.NaP;
		upBorder = Point.NaP;
		upLine = Point.NaP;
		upCenter = Point.NaP;
		
		startPoint = Point.NaP;
		lastPoint = Point.NaP;
	}
	
	/**
	 * Both null and NaP count as not ready. The finger, start and last points are not checked.
	 */
	public boolean isReady() {
		return ((crossH != null && !crossH.equals(Point.NaP)) && (crossV != null && !crossV.equals(Point.NaP))
				&& (downBorder != null && !downBorder.equals(Point.NaP))
				&& (downLine != null && !downLine.equals(Point.NaP)) && (downCenter != null && !downCenter
				.equals(Point.NaP))
				&& (upBorder != null && !upBorder.equals(Point.NaP))
				&& (upLine != null && !upLine.equals(Point.NaP))
				&& (upCenter != null && !upCenter.equals(Point.NaP)));
	}
	
	/**
	 * Shifts the finger one unit along x, and does nothing while no finger has been set.
	 */
	public void moveFingerLeft() {
		if(null !=finger)
			finger.setX(finger.getX() - 1);
	}

	public void moveFingerRight() {
		if(null !=finger)
			finger.setX(finger.getX() + 1);
	}
	
	public void moveFinger(float step_x, float step_y) {
		if(null !=finger) {
			finger.setX(finger.getX() + step_x);
			finger.setY(finger.getY() + step_y);
		}
		
	}
	
	/**
	 * Allocates the point on first use and afterwards updates it in place, so any holder of the
	 * earlier reference sees the new coordinates. setStartPoint and setFinger follow the same
	 * rule.
	 */
	public void setLastPoint(float x, float y) {
		if(null == lastPoint) {
			lastPoint = new Point(x, y);
		} else {
			lastPoint.setX(x);
			lastPoint.setY(y);
		}
	}
	
	public void setStartPoint(float x, float y) {
		if(null == startPoint) {
			startPoint = new Point(x, y);
		} else {
			startPoint.setX(x);
			startPoint.setY(y);
		}
	}

	public void setFinger(float x, float y) {
		if(null == finger) {
			finger = new Point(x, y);
		} else {
			finger.setX(x);
			finger.setY(y);
		}
	}

	/**
	 * Recomputed from the bottom corners on each call and truncated to int.
	 */
	public int getWidth() {
		return ((int) (rightBottom.getX() - leftBottom.getX()));
	}

	public int getHeight() {
		return ((int) (rightBottom.getY() - rightTop.getY()));
	}
	
	public int getStartX() {
		return (int) leftBottom.getX();
	}
	
	public int getFinalX() {
		return (int) rightBottom.getX();
	}
	
	@Override
	public DrawPoints clone() {
		// The corners are rebuilt from the truncated int accessors, so fractional corner
		// coordinates are lost in the copy.
		DrawPoints clone = new DrawPoints(getStartX(), getFinalX(), getHeight());
		
		// Returns null when no finger has been set, so callers must check the result before using
		// it.
		if(null != this.finger) {
			clone.finger = this.finger.clone();
		} else {
			return null;
		}
		
		
		if(null != this.crossH)
			clone.crossH = this.crossH.clone();
		if(null != this.crossV)
			clone.crossV = this.crossV.clone();
		
		if(null != this.downBorder)
			clone.downBorder = this.downBorder.clone();
		if(null != this.downLine)
			clone.downLine = this.downLine.clone();
		if(null != this.downCenter)
			clone.downCenter = this.downCenter.clone();
		
		if(null != this.upBorder)
			clone.upBorder = this.upBorder.clone();
		if(null != this.upLine)
			clone.upLine = this.upLine.clone();
		if(null != this.upCenter)
			clone.upCenter = this.upCenter.clone();
		
		if(null != this.startPoint) 
			clone.startPoint = this.startPoint.clone();
		if(null != this.lastPoint)
			clone.lastPoint = this.lastPoint.clone();
		
		clone.doFlip = this.doFlip;
		
		return clone;
	}

	/**
	 * The current touch position, null until setFinger is first called.
	 */
	public Point finger;
	public Point crossH;
	
	public Point crossV;
	
	
	
	public Point downBorder;
	public Point downLine;
	public Point downCenter;
	
	public Point upBorder;
	public Point upLine;
	public Point upCenter;
	
	public Point startPoint;
	public Point lastPoint;
	
	public Point leftTop;
	public Point leftBottom;
	public Point rightTop;
	public Point rightBottom;
	
	public boolean doFlip;

	/**
	 * Requires the finger to be set, otherwise its log line throws NullPointerException. The width
	 * and height lines print the raw x and y of the bottom-right corner.
	 */
	public void log() {
		Log.i(null, "width:"+Float.toString(rightBottom.getX()));
		Log.i(null, "height:"+Float.toString(rightBottom.getY()));
		Log.i(null, "finger:"+Float.toString(finger.getX())+","+Float.toString(finger.getY()));
		if ((crossH != null && !crossH.equals(Point.NaP)))
			Log.i(null, "crossH:"+Float.toString(crossH.getX())+","+Float.toString(crossH.getY()));
		else
			Log.i(null,"crossH:NULL");
		if ((crossV != null && !crossV.equals(Point.NaP)))
			Log.i(null, "crossV:"+Float.toString(crossV.getX())+","+Float.toString(crossV.getY()));
		else
			Log.i(null, "crossV:NULL");
		if ((downBorder != null && !downBorder.equals(Point.NaP)))
			Log.i(null, "downBorder:"+Float.toString(downBorder.getX())+","+Float.toString(downBorder.getY()));
		else
			Log.i(null, "downBorder:NULL");
		if ((downLine != null && !downLine.equals(Point.NaP)))
			Log.i(null, "downLine:"+Float.toString(downLine.getX())+","+Float.toString(downLine.getY()));
		else
			Log.i(null, "downLine:NULL");
		if ((downCenter != null && !downCenter.equals(Point.NaP)))
			Log.i(null, "downCenter:"+Float.toString(downCenter.getX())+","+Float.toString(downCenter.getY()));
		else
			Log.i(null, "downCenter:NULL");
		if ((upBorder != null && !upBorder.equals(Point.NaP)))
			Log.i(null, "upBorder:"+Float.toString(upBorder.getX())+","+Float.toString(upBorder.getY()));
		else
			Log.i(null, "upBorder:NULL");
		if ((upLine != null && !upLine.equals(Point.NaP)))
			Log.i(null, "upLine:"+Float.toString(upLine.getX())+","+Float.toString(upLine.getY()));
		else
			Log.i(null, "upLine:NULL");
		if ((upCenter != null && !upCenter.equals(Point.NaP)))
			Log.i(null, "upCenter:"+Float.toString(upCenter.getX())+","+Float.toString(upCenter.getY()));
		else
			Log.i(null, "upCenter:NULL");
	}
}
