package com.cyrinix.book.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cyrinix.book.util.Global;

/**
 * Wraps the canvas of one page. The page is width x height pixels from x = left; the text area
 * lies inside it, PADDING_LEFT from each side and PADDING_TOP from the top, and the footer line
 * sits in the FOOTER_HEIGHT pixels below the text area. getWidth and getHeight give the text area,
 * which MatterContent.fillPages lays out into.
 * Text and bitmaps are drawn at page coordinates. The footer calls take their top and right from
 * the text area (TextPaint.drawFooter passes getHeight() and getWidth()) and their left from the
 * page.
 */
public class PaintContext {
	/**
	 * Applied on both sides: a page 480 wide has a text area 440 wide.
	 */
	private static final int PADDING_LEFT = 20;
	private static final int PADDING_TOP = 24;
	/**
	 * For example, a page 800 high has a text area 800 - 24 - 48 = 728 high.
	 */
	private static final int FOOTER_HEIGHT = 48;
	private static final String ELLIPSIS = "\u2026";

	private Canvas __canvas;
	private int __width;
	private int __left;
	private int __height;
	private int __lineSpace = 0;
	/**
	 * White until setColor is called; clear fills the page with this.
	 */
	private int __background = 0xFFFFFFFF;
	private Paint __paint = new Paint();
	/**
	 * Smooths bitmaps that are scaled while drawn.
	 */
	private Paint __bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PaintContext(Canvas canvas, int width, int left, int height) {
		__canvas = canvas;
		__width = width;
		__left = left;
		__height = height;

		__paint.setAntiAlias(true);
		__paint.setColor(0xFF000000);
	}

	public void initTypeface(int fontSize, int lineSpace) {
		__paint.setTypeface(Global.getTypeface());
		__paint.setTextSize(fontSize);
		__lineSpace = lineSpace;
	}

	public void setColor(int textColor, int background) {
		__paint.setColor(textColor);
		__background = background;
	}

	public int getStringWidth(String s) {
		// Rounded up, so the integer never falls short of the drawn width.
		return (int) Math.ceil(__paint.measureText(s));
	}

	public int getStringWidth(String s, int textSize) {
		return (int) Math.ceil(sizedPaint(textSize).measureText(s));
	}

	/**
	 * Height of a line of text from the top of its glyphs to their bottom; text is drawn with its
	 * baseline this far below the line's top.
	 */
	public int getStringHeight() {
		Paint.FontMetrics fm = __paint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full height; for example ascent -20.5 and
		// descent 5.2 give 26.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public int getLineHeight() {
		// The line space is added below each line: 26 + 6 = 32.
		return getStringHeight() + __lineSpace;
	}

	public int getCharArrayWidth(char[] chars, int start, int count) {
		return (int) Math.ceil(__paint.measureText(chars, start, count));
	}

	public int getWidth() {
		return __width - PADDING_LEFT * 2;
	}

	public int getHeight() {
		return __height - PADDING_TOP - FOOTER_HEIGHT;
	}

	public int getPaddingTop() {
		return PADDING_TOP;
	}

	public int getPaddingLeft() {
		// Adds the page's left so x is in page coordinates. There is no top offset, so
		// getPaddingTop has nothing to add.
		return __left + PADDING_LEFT;
	}

	public void drawString(int x, int y, String s) {
		// y is the baseline, as Canvas.drawText takes it.
		__canvas.drawText(s, x, y, __paint);
	}

	public void drawCharArray(int x, int y, char[] chars) {
		__canvas.drawText(chars, 0, chars.length, x, y, __paint);
	}

	/**
	 * Stretches the bitmap over the whole page.
	 */
	public void drawBitmap(Bitmap bitmap) {
		// A null source means the whole bitmap, scaled to the page without keeping its aspect
		// ratio.
		Rect dst = new Rect(__left, 0, __left + __width, __height);
		__canvas.drawBitmap(bitmap, null, dst, __bitmapPaint);
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
		__canvas.drawBitmap(bitmap, src, dst, __bitmapPaint);
	}

	/**
	 * Fills the whole page with the background colour.
	 */
	public void clear() {
		// A separate Paint, so __paint keeps the text colour.
		Paint paint = new Paint();
		paint.setColor(__background);
		__canvas.drawRect(__left, 0, __left + __width, __height, paint);
	}

	/**
	 * Draws the footer text from left, cut with an ellipsis where it would pass right; right to left
	 * text keeps its end and is aligned to right.
	 */
	public void drawStringOnLeft(int left, int top, int right, String text, int textSize, int textDirection) {
		Paint paint = sizedPaint(textSize);
		// right is counted from the text area's left edge and left from the page. For example,
		// with page left 0, right 440 ends at 460, and a left of 20 leaves a room of 440.
		int end = getPaddingLeft() + right;
		int room = end - left;
		String s = text;

		if (paint.measureText(s) > room) {
			// breakText counts from the start when true and from the end when false, so
			// right-to-left text keeps its last characters. The ellipsis width is taken off first,
			// floored at 0.
			int count = paint.breakText(text, textDirection == 0, Math.max(0, room - paint.measureText(ELLIPSIS)), null);
			if (textDirection == 0)
				s = text.substring(0, count) + ELLIPSIS;
			else
				s = ELLIPSIS + text.substring(text.length() - count);
		}

		int x = left;
		if (textDirection == 1)
			x = end - (int) Math.ceil(paint.measureText(s));
		__canvas.drawText(s, x, footerBaseline(top, textSize), paint);
	}

	/**
	 * Draws the footer text so that it ends at right.
	 */
	public void drawStringOnRight(int right, int top, String text, int textSize) {
		Paint paint = sizedPaint(textSize);
		int x = getPaddingLeft() + right - (int) Math.ceil(paint.measureText(text));
		__canvas.drawText(text, x, footerBaseline(top, textSize), paint);
	}

	// the footer line is centred in the footer band below the text area
	private int footerBaseline(int top, int textSize) {
		// For example, top 728 and textSize 20: the band runs from 752 to 800, and the baseline
		// lands at 752 + 34 = 786.
		return PADDING_TOP + top + (FOOTER_HEIGHT + textSize) / 2;
	}

	private Paint sizedPaint(int textSize) {
		// Copying __paint keeps the typeface, colour and antialiasing; only the size changes, and
		// __paint itself is left as it was.
		Paint paint = new Paint(__paint);
		paint.setTextSize(textSize);
		return paint;
	}
}
