package com.cyrinix.book.util;

/**
 * What the page widget draws: the still page, or a curl from one of the four sides.
 */
public enum DrawState {
	/**
	 * Each value other than DRAW_STATIC names the corner the curl starts from.
	 */
	DRAW_STATIC, DRAW_LEFT_BOTTOM, DRAW_LEFT_TOP, DRAW_RIGHT_BOTTOM, DRAW_RIGHT_TOP
}
