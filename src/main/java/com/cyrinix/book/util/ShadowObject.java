package com.cyrinix.book.util;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A gradient shadow of a curl frame: drawn in bounds after the canvas is rotated by angle
 * (degrees) about rotatePoint, clipped to path when that is set.
 */
public class ShadowObject {
	public GradientDrawable drawable;
	public Point rotatePoint;
	/**
	 * In degrees; a positive angle turns clockwise on screen.
	 */
	public float angle;
	public Rect bounds;
	public Path path;
}
