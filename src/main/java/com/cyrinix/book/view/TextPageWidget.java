/*
 * Draws the pages of a book and animates turning them with a curling corner. A TextPaint renders
 * page content into off-screen bitmaps: the main page, the neighbouring page for the current page
 * step, and mirrored, faded copies that serve as the curled back side. Drags and taps pick a
 * Coordinates strategy and a page step, then queue DrawPoints snapshots that onDraw drains to
 * paint one flip frame; a background thread generates the frames that finish an automatic flip.
 * The __flipList lock guards that queue, and the __flipping lock keeps a finished flip's page move
 * and state reset from interleaving with a flip frame being drawn.
 */
package com.cyrinix.book.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyrinix.book.coordinate.BLCoordinates;
import com.cyrinix.book.coordinate.BRCoordinates;
import com.cyrinix.book.coordinate.CLCoordinates;
import com.cyrinix.book.coordinate.CRCoordinates;
import com.cyrinix.book.coordinate.Coordinates;
import com.cyrinix.book.coordinate.TLCoordinates;
import com.cyrinix.book.coordinate.TRCoordinates;
import com.cyrinix.book.main.R;
import com.cyrinix.book.resource.BookOriginalInfo;
import com.cyrinix.book.resource.International;
import com.cyrinix.book.text.MatterCursor;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.util.Constants;
import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.DrawState;
import com.cyrinix.book.util.Global;
import com.cyrinix.book.util.PageAreas;
import com.cyrinix.book.util.Point;
import com.cyrinix.book.util.ShadowObject;

import java.util.LinkedList;

public class TextPageWidget extends View {

	/**
	 * Day and night fills for the view. onDraw reloads both from Global.bookConfig on every frame,
	 * so these initial values hold only until the first draw.
	 */
	private static int BACK_PAGE_BACKGROUND = 0xFFD1C3AF;
	private static int BACK_PAGE_BACKGROUND_NIGHT = 0xFF5B5B5B;

	private TextPaint __textPaint = new TextPaint();

	/**
	 * Live touch geometry, mutated in place by touch handling and cloned into __flipList as
	 * snapshots. initRect and drawMainBitmap replace it with one spanning the current page area.
	 */
	private DrawPoints __points;
	/**
	 * Current page, rendered at getBackgroundWidth() wide; __backBitmap is its mirrored, faded
	 * copy, and the two are reallocated together whenever that size changes.
	 */
	private Bitmap __mainBitmap;
	/**
	 * Neighbour page for the current __pageStep, with __nextBackBitmap as its back side.
	 */
	private Bitmap __nextBitmap;
	/**
	 * Full-view buffer that each flip frame is composed into before being copied to the screen.
	 */
	private Bitmap __flipBitmap;
	private Bitmap __backBitmap;
	private Bitmap __nextBackBitmap;
	/**
	 * Snapshots queued by touch moves and by the auto-flip thread; onDraw draws only the newest
	 * and discards the rest.
	 */
	private LinkedList<DrawPoints> __flipList;
	/**
	 * Lock shared by onDraw while it draws a flip frame and by the auto-flip code when it starts
	 * and when it ends a flip.
	 */
	private Object __flipping;
	/**
	 * Last snapshot drawn, reused when onDraw finds the queue empty, for example when the system
	 * asks for a redraw with no new movement.
	 */
	private DrawPoints __flipCache;

	/**
	 * Volatile because the auto-flip thread reads __drawState in its loop and resets both fields
	 * when it ends, while the UI thread reads and writes them too.
	 */
	private volatile DrawState __drawState;
	private volatile boolean __isAutoFlipping;
	private Paint __paint = new Paint();
	private Coordinates __coordinates;
	/**
	 * Dirty flags: drawMainBitmap and drawNextBitmap repaint only while their flag is set and
	 * clear it once they have painted.
	 */
	private boolean __needUpdateMain, __needUpdateNext;
	/**
	 * Paint context of the latest main-page render, replaced each time drawMainBitmap paints.
	 */
	public PaintContext __context;
	private int __viewWidth, __viewHeight;

	private TextCursor __currentCursor;

	public TextPageWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TextPageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextPageWidget(Context context) {
		super(context);
		init();
	}

	public TextCursor getCurrentCursor() {
		return __currentCursor;
	}

	public TextPaint getTextPaint() {
		return __textPaint;
	}

	/**
	 * The cursor is consumed by the next main-page render, which paints from it and then sets it
	 * back to null.
	 */
	public void setCurrentCursor(int iParagraphIndex, int iEndAt) {
		__currentCursor = new TextCursor(iParagraphIndex, iEndAt);
	}

	/**
	 * Captures the TextPaint's position so that, after a resize, the next render restarts at the
	 * same text.
	 */
	public void maintainCursor() {
		__currentCursor = __textPaint.getCurrentCursor();
	}

	/**
	 * Shared by all constructors. Taps reach __doubleTap through the gesture detector created
	 * here.
	 */
	private void init() {
		__drawState = DrawState.DRAW_STATIC;
		__isAutoFlipping = false;

		__mainBitmap = null;
		__nextBitmap = null;
		__coordinates = null;
		__points = null;
		__needUpdateMain = __needUpdateNext = true;

		__paint.setLinearText(false);
		__paint.setAntiAlias(true);
		__paint.setSubpixelText(false);

		__flipList = new LinkedList<DrawPoints>();
		__flipping = new Object();
		__gesture = new GestureDetector(new ImageGestureListener());
		__gesture.setOnDoubleTapListener(__doubleTap);
	}

	/**
	 * DrawPoints spans only the book area, SHOW_BOOK_RANGE of the width. For example, with a range
	 * of 0.9 and a width of 1000, direction 1 spans 100 to 1000 and any other direction spans 0 to
	 * 900.
	 */
	public void initRect(int width, int height) {
		__viewWidth = width;
		__viewHeight = height;
		float pointsWidth = width * Constants.SHOW_BOOK_RANGE;
		if (BookOriginalInfo.Instance().getTextDirection() == 1) {
			__points = new DrawPoints((int) (width - pointsWidth), width, height);
		} else {
			__points = new DrawPoints(0, (int) pointsWidth, height);
		}
	}

	public TextPaint painter() {
		return __textPaint;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The order matters here: the geometry is rebuilt first, and the reading position is saved
		// before clear() is called on the TextPaint. refresh() then marks both pages dirty, so the
		// next onDraw repaints from the saved cursor.
		Log.i(null, "widget:on size changed");

		initRect(w, h);
		maintainCursor();

		// Any drag or automatic flip in progress is abandoned; a running auto-flip loop exits once
		// it sees the static state.
		__isAutoFlipping = false;

		__points.startPoint = null;
		__drawState = DrawState.DRAW_STATIC;

		clear();

		refresh();

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Splits the view into a five-by-five grid. Taps in the middle three rows return 0. Taps in
	 * the top or bottom row return -1 in the left column, 1 in the right column and 0 in between.
	 * For example, with width 500 and height 1000, a tap at (50, 100) is above 200 and left of
	 * 100, so it returns -1. A y of exactly 200 counts as the top row because the test is strict.
	 */
	public int clickToFlip(float x, float y, float width, float height) {
		int result = 0;
		float leftBorder = width / 5;
		float rightBorder = leftBorder * 4;

		float topBorder = height / 5;
		float bottomBorder = topBorder * 4;
		if (y > topBorder && y < bottomBorder) {
			return 0;
		} else {
			if (x <= leftBorder) {
				return -1;
			} else if (x >= rightBorder) {
				return 1;
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		BACK_PAGE_BACKGROUND = Global.bookConfig.getDayBackground();
		BACK_PAGE_BACKGROUND_NIGHT = Global.bookConfig.getNightBackground();
		int dayNightMode = Global.bookConfig.getDayNightMode();
		if (dayNightMode == Constants.SHOW_MODE_DAY) {
			canvas.drawColor(BACK_PAGE_BACKGROUND);
		} else {
			canvas.drawColor(BACK_PAGE_BACKGROUND_NIGHT);
		}
		super.onDraw(canvas);
		// A null __coordinates forces static drawing even mid-drag, for example before the finger
		// has moved far enough for getDrawState to pick a corner.
		DrawState state = __drawState;
		if (__coordinates == null) {
			state = DrawState.DRAW_STATIC;
		}
		if (state == DrawState.DRAW_STATIC) {
			if (__textPaint.ready()) {
				drawStatic(canvas);
			} else {
				drawLoading(canvas);
			}
		} else {
			// Flip frames are built off-screen and copied in one drawBitmap. If drawOnFlipping
			// throws, the exception is caught and nothing from this frame reaches the screen.
			InitFlipBitmap();
			Canvas bufferCanvas = new Canvas(__flipBitmap);
			if (dayNightMode == Constants.SHOW_MODE_DAY) {
				bufferCanvas.drawColor(BACK_PAGE_BACKGROUND);
			} else {
				bufferCanvas.drawColor(BACK_PAGE_BACKGROUND_NIGHT);
			}
			try {
				synchronized (__flipping) {
					drawOnFlipping(bufferCanvas);
					// The spine shadow is skipped when either the current page or the next page is
					// a cover.
					if (!__textPaint.isCover() && !__textPaint.getNextIsCover())
					{
						drawBookShadow(bufferCanvas, __viewHeight);
					}
				}
				canvas.drawBitmap(__flipBitmap, 0, 0, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the loading image on every call and hands it to the TextPaint with a context
	 * spanning the full view width.
	 */
	private void drawLoading(Canvas canvas) {
		PaintContext context = new PaintContext(canvas, __viewWidth, 0, __viewHeight);
		Bitmap image = BitmapFactory.decodeResource(Global.mainActivity.getResources(), R.drawable.load);
		__textPaint.paintLoading(context, image);
	}

	private void drawStatic(Canvas canvas) {
		// Repaints the main bitmap only if it is flagged dirty. In direction 1 the page is aligned
		// to the right, so the border strip falls on the left.
		drawMainBitmap();

		if (BookOriginalInfo.Instance().getTextDirection() == 1) {
			canvas.drawBitmap(__mainBitmap, __viewWidth - getBackgroundWidth(), 0, __paint);
		} else {
			canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
		}

		drawBookBorder(canvas, getBackgroundWidth());
		if (!__textPaint.isCover())
		{
			drawBookShadow(canvas, __viewHeight);
		}
	}

	/**
	 * Composes a flip frame in layers. First comes the curled back of the turning page, clipped to
	 * the back path and rotated about the finger, with its shadow. Next comes the page revealed
	 * underneath, clipped to the next path, with its shadow. Last comes the turning page outside
	 * the back path, with top and bottom border shadows. Between layers, a newer touch snapshot
	 * aborts the frame by throwing; the move that queued it has already called invalidate, so a
	 * fresh frame follows.
	 */
	private void drawOnFlipping(Canvas canvas) throws Exception {
		if (__coordinates == null) {
			return;
		}
		Log.i(null, "" + __coordinates.toString());
		DrawPoints points = null;
		synchronized (__flipList) {
			if (__flipList.size() > 0) {
				points = __flipList.getLast();
			}
			__flipList.clear();
		}
		// With no new snapshot and no earlier one, there is nothing to draw, so the frame is
		// aborted.
		if (points == null) {
			if (__flipCache == null) {
				throw new Exception("points is null.");
			} else {
				points = __flipCache;
			}
		} else {
			__flipCache = points;
		}

		// When the Coordinates report the points as a corner, the plain page is drawn in place of
		// a curl.
		if (__coordinates.isCorner(points)) {
			if (__mainBitmap != null) {
				drawStatic(canvas);
			}
			return;
		}

		Bitmap front, back, next;
		// Step 1 turns the current page away to reveal the neighbour; step -1 brings the neighbour
		// page back over the current one, so the front and underneath roles swap.
		if (__pageStep == 1) {
			front = __mainBitmap;
			back = __backBitmap;
			next = __nextBitmap;
		} else {
			front = __nextBitmap;
			back = __nextBackBitmap;
			next = __mainBitmap;
		}
		PageAreas areas = __coordinates.getAreas(points);
		ShadowObject shadow;
		float data;

		if (hasNewEvent()) {
			throw new Exception("new event.");
		}
		// This save is restored only after the back-page shadow, so that shadow is clipped to the
		// back path as well.
		canvas.save();
		canvas.clipPath(areas.backPath, Region.Op.INTERSECT);
		data = __coordinates.getBackPageRotation(points);
		canvas.rotate(data, points.finger.getX(), points.finger.getY());
		canvas.drawColor(BACK_PAGE_BACKGCOLOR);
		drawBackBitmap(canvas, back, points);

		if (hasNewEvent()) {
			throw new Exception("new event.");
		}
		canvas.save();
		shadow = __coordinates.getBackPageShadowObject(points);
		canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
		shadow.drawable.draw(canvas);
		canvas.restore();
		canvas.restore();

		if (hasNewEvent()) {
			throw new Exception("new event.");
		}
		canvas.save();
		canvas.clipPath(areas.nextPath, Region.Op.INTERSECT);
		if (BookOriginalInfo.Instance().getTextDirection() == 1) {
			if (next != null) {
				canvas.drawBitmap(next, __viewWidth - getBackgroundWidth(), 0, __paint);
			}
		} else if (next != null) {
			canvas.drawBitmap(next, 0, 0, __paint);
		}

		drawBookBorder(canvas, getBackgroundWidth());

		if (hasNewEvent()) {
			throw new Exception("new event.");
		}
		canvas.save();
		shadow = __coordinates.getNextPageShadowObject(points);
		canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
		shadow.drawable.draw(canvas);
		canvas.restore();

		// Ends the clip to the next path before the front page is drawn.
		canvas.restore();
		if (hasNewEvent()) {
			throw new Exception("new event.");
		}
		// DIFFERENCE with the back path leaves the front page visible everywhere except the curled part.
		// This save stays open until the final restore.
		canvas.save();
		canvas.clipPath(areas.backPath, Region.Op.DIFFERENCE);
		if (front != null) {
			if (BookOriginalInfo.Instance().getTextDirection() == 1) {
				canvas.drawBitmap(front, __viewWidth - getBackgroundWidth(), 0, __paint);
			} else {
				canvas.drawBitmap(front, 0, 0, __paint);
			}
		}

		drawBookBorder(canvas, getBackgroundWidth());

		if (hasNewEvent()) {
			throw new Exception("new event.");
		}
		canvas.save();
		shadow = __coordinates.getTopBorderShadowObject(points);
		if (shadow != null) {
			if (shadow.path != null) {
				canvas.clipPath(shadow.path);
			}
			canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
			shadow.drawable.draw(canvas);
		}
		canvas.restore();

		if (hasNewEvent()) {
			throw new Exception("new event.");
		}
		canvas.save();
		shadow = __coordinates.getBottomBorderShadowObject(points);
		if (shadow != null) {
			if (shadow.path != null) {
				canvas.clipPath(shadow.path);
			}
			canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
			shadow.drawable.draw(canvas);
		}
		canvas.restore();

		canvas.restore();
	}

	/**
	 * Auto flips always return false, so every generated frame is drawn to the end even though the
	 * thread keeps queuing snapshots.
	 */
	private boolean hasNewEvent() {
		return (!__isAutoFlipping) && (!__flipList.isEmpty());
	}

	/**
	 * Reallocates the buffer only when the view size changes. RGB_565 has no alpha channel; each
	 * frame fills it with a background colour first.
	 */
	private void InitFlipBitmap() {
		if (__flipBitmap != null) {
			if (__flipBitmap.getWidth() != __viewWidth || __flipBitmap.getHeight() != __viewHeight) {
				__flipBitmap = null;
			}
		}
		if (__flipBitmap == null) {
			__flipBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);
		}
	}

	/**
	 * The position comes from the Coordinates; the caller has already rotated and clipped the
	 * canvas.
	 */
	private void drawBackBitmap(Canvas canvas, Bitmap backBitmap, DrawPoints points) {
		Point draw = __coordinates.getBackPagePoint(points);
		canvas.drawBitmap(backBitmap, draw.getX(), draw.getY(), null);
	}

	private void drawMainBitmap() {
		// Nothing is painted while the TextPaint has no text, and the dirty flag stays set so the
		// next draw tries again.
		if (__needUpdateMain) {
			int iWidth = getBackgroundWidth();
			if (__mainBitmap != null) {
				if (__mainBitmap.getWidth() != iWidth || __mainBitmap.getHeight() != __viewHeight) {
					__mainBitmap = null;
					__backBitmap = null;
				}
			}
			if (__mainBitmap == null) {
				__mainBitmap = Bitmap.createBitmap(iWidth, __viewHeight, Bitmap.Config.RGB_565);
				__backBitmap = Bitmap.createBitmap(iWidth, __viewHeight, Bitmap.Config.RGB_565);
			}

			if (__textPaint.hasText()) {
				// __points is rebuilt to match the current page width, which changes with
				// getBackgroundWidth.
				PaintContext context = new PaintContext(new Canvas(__mainBitmap), iWidth, 0, __viewHeight);
				__context = context;
				if (BookOriginalInfo.Instance().getTextDirection() == 1) {
					__points = new DrawPoints(__viewWidth - iWidth, __viewWidth, __viewHeight);
				} else {
					__points = new DrawPoints(0, iWidth, __viewHeight);
				}

				// Without a cursor, the page index saved in the config is painted and
				// Global.pageIndex is set to -1. With a cursor and a pageIndex of -1, the config
				// index is stored in Global.pageIndex and the page is painted from the cursor.
				// Otherwise Global.pageIndex is painted and then reset to -1.
				if (__currentCursor == null) {
					__textPaint.paintByIndex(context, Global.bookConfig.getScrollY());
					Global.pageIndex = -1;
				} else {
					if (Global.pageIndex == -1) {
						Global.pageIndex = Global.bookConfig.getScrollY();
						__textPaint.paintByCursor(context, __currentCursor);
					} else {
						__textPaint.paintByIndex(context, Global.pageIndex);
						Global.pageIndex = -1;
					}
					__currentCursor = null;
				}

				// The back side of the page is a mirrored, faded copy of the front.
				Canvas canvas = new Canvas(__backBitmap);
				canvas.drawColor(BACK_PAGE_BACKGCOLOR);

				ColorMatrix cm = new ColorMatrix();
				cm.set(new float[] { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f, 0, 0, 0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0
				});
				ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColorFilter(grayFilter);

				Matrix mtx = new Matrix();
				mtx.reset();
				// The -1 x scale mirrors the page about x = 0, and translating by the width brings
				// it back into view. For a width of 600, a pixel at x = 10 lands at 590.
				mtx.setScale(-1, 1);
				mtx.postTranslate(__mainBitmap.getWidth(), 0);

				canvas.drawBitmap(__mainBitmap, mtx, paint);
				__needUpdateMain = false;

				// When the matter cursor's page index is -1, the forward neighbour is rendered at
				// once, provided __needUpdateNext is still set.
				MatterCursor cursor = Global.getCurrentMatter();
				if (cursor.pageIndex() == -1) {
					drawNextBitmap(1);
				}
			}
		}
	}

	/**
	 * Renders the neighbour page in the direction of step. A mirrored back image is needed only
	 * for step -1, where the neighbour page is the one that curls; see drawOnFlipping.
	 */
	private void drawNextBitmap(int step) {
		// Does nothing unless __needUpdateNext is set. A touch down from the static state sets it,
		// as do autoFlip(int), refresh, refreshText, moveToPage and init.
		if (__needUpdateNext) {
			int iWidth = getBackgroundWidth();
			if (__nextBitmap != null) {
				if (__nextBitmap.getWidth() != iWidth || __nextBitmap.getHeight() != __viewHeight) {
					__nextBitmap = null;
					__nextBackBitmap = null;
				}
			}
			if (__nextBitmap == null) {
				__nextBitmap = Bitmap.createBitmap(iWidth, __viewHeight, Bitmap.Config.RGB_565);
				__nextBackBitmap = Bitmap.createBitmap(iWidth, __viewHeight, Bitmap.Config.RGB_565);
			}
			PaintContext context = new PaintContext(new Canvas(__nextBitmap), iWidth, 0, __viewHeight);
			// The TextPaint renders the page that lies step away from the current one.
			__textPaint.paintNextPage(context, step);

			if (step == -1) {
				Canvas canvas = new Canvas(__nextBackBitmap);
				canvas.drawColor(BACK_PAGE_BACKGCOLOR);

				ColorMatrix cm = new ColorMatrix();
				cm.set(new float[] { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f, 0, 0, 0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0
				});
				ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColorFilter(grayFilter);

				Matrix mtx = new Matrix();
				mtx.reset();
				mtx.setScale(-1, 1);
				mtx.postTranslate(__nextBitmap.getWidth(), 0);

				canvas.drawBitmap(__nextBitmap, mtx, paint);
			}
			__needUpdateNext = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Input is ignored, and true is returned, while an auto flip runs or the text is not
		// ready. Down records the start point only from the static state. Move turns the finger
		// into geometry and queues a snapshot. Up finishes the flip automatically, or cancels it.
		// The gesture detector sees every event, so taps are handled after this.
		boolean bResult = true;
		if (__isAutoFlipping == false) {
			if (__textPaint.ready()) {
				float finger_x = event.getX();
				float finger_y = event.getY();

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.i(null, "finger down ");
						// Reset for each touch. getDrawState sets it when there is no page in the
						// drag direction, and moves are then ignored for the rest of the touch.
						isLastPage = false;
						if (__drawState == DrawState.DRAW_STATIC) {
							__needUpdateNext = true;
							// Cleared so that getDrawState picks a corner afresh from the new
							// start point.
							__coordinates = null;
							__points.setStartPoint(finger_x, finger_y);
							__points.setLastPoint(finger_x, finger_y);
						}
						break;

					case MotionEvent.ACTION_UP:
						// An up with no corner chosen, such as a plain tap, only resets the state.
						if (__drawState != DrawState.DRAW_STATIC && __coordinates != null) {
							autoFlip(finger_x, finger_y);
						} else {
							__points.startPoint = null;
							__drawState = DrawState.DRAW_STATIC;
						}
						break;

					case MotionEvent.ACTION_MOVE:
						if (!isLastPage) {
							try {
								getPoints(finger_x, finger_y);
								synchronized (__flipList) {
									DrawPoints temp = __points.clone();
									if (temp != null) {
										__flipList.add(temp);
										invalidate();
									}
								}
							} catch (Exception exception) {
							}
						}
						break;
				}
				bResult = __gesture.onTouchEvent(event);
			}
		}
		return bResult;
	}

	/**
	 * Each move reruns getDrawState, so the chosen corner follows the finger relative to the start
	 * point. Once the finger nears the flip border, the rest of the turn is animated by autoFlip.
	 */
	public void getPoints(float finger_x, float finger_y) throws Exception {
		if (__points.startPoint != null) {
			__points.setFinger(finger_x, finger_y);

			getDrawState(finger_x, finger_y);
			if (__coordinates != null) {
				if (__coordinates.isNearFlipBorder(__points, finger_x, finger_y)) {
					autoFlip(finger_x, finger_y);
				} else {
					__coordinates.isFlipOrNot(__points, finger_x, finger_y);
					__points.setLastPoint(finger_x, finger_y);
					__coordinates.getDrawFinger(__points);
					__coordinates.getCoordinates(__points);
				}
			}
		}
	}

	private boolean isLastPage;

	/**
	 * Divides the width into thirds using integer division, so a width of 1000 gives 333. A drag
	 * that starts in the left or right third picks a corner; a drag from the middle picks none. In
	 * direction 0, the left side turns back a page with the centre-left strategy and step -1, and
	 * the right side turns forward with a top or bottom strategy and step 1. Direction 1 mirrors
	 * this. For example, starting at x 100 with the finger at 103 moves only 3, so it returns with
	 * no corner.
	 */
	public void getDrawState(float finger_x, float finger_y) {
		__coordinates = null;
		float lastOfLeft = __viewWidth / 3;
		if (__points.startPoint != null) {
			float startX = __points.startPoint.getX();
			float startY = __points.startPoint.getY();

			// Ignore drags that have not yet moved inwards from the starting edge.
			if ((startX <= lastOfLeft && (finger_x - startX) < 5) || (startX > lastOfLeft * 2 && (startX - finger_x) < 5)) {
				return;
			}

			if (startX <= lastOfLeft) {
				// A forward drag with no following page shows the last-page hint and blocks moves
				// for the rest of this touch. A backward drag with no earlier page returns
				// silently.
				if (BookOriginalInfo.Instance().getTextDirection() == 1
						&& __textPaint.canFlip(1) == false) {
					__canFlip = false;
					isLastPage = true;

					Global.showHint(International.Instance().getValue(R.string.inf_lastPage));

					Log.i(null, "inf_lastPage");

					return;
				}
				__canFlip = true;
				if (BookOriginalInfo.Instance().getTextDirection() == 0
						&& __textPaint.canFlip(-1) == false) {
					return;
				}

				// A finger level with or above the start point selects the bottom-corner variant;
				// a finger below it selects the top one.
				if (finger_y <= startY) {
					__drawState = DrawState.DRAW_LEFT_BOTTOM;
					if (BookOriginalInfo.Instance().getTextDirection() == 1) {
						__coordinates = CoordinatesFactory.BOTTOM_LEFT;
						__pageStep = 1;
					} else {
						__coordinates = CoordinatesFactory.CENTER_LEFT;
						__pageStep = -1;
					}
				} else if (finger_y > startY) {
					__drawState = DrawState.DRAW_LEFT_TOP;
					if (BookOriginalInfo.Instance().getTextDirection() == 1) {
						__coordinates = CoordinatesFactory.TOP_LEFT;
						__pageStep = 1;
					} else {
						__coordinates = CoordinatesFactory.CENTER_LEFT;
						__pageStep = -1;
					}
				}
			}

			if (startX >= lastOfLeft * 2) {
				if (BookOriginalInfo.Instance().getTextDirection() == 0
						&& __textPaint.canFlip(1) == false) {
					__canFlip = false;
					isLastPage = true;

					Global.showHint(International.Instance().getValue(R.string.inf_lastPage));

					Log.i(null, "inf_lastPage");

					return;
				}
				__canFlip = true;
				if (BookOriginalInfo.Instance().getTextDirection() == 1
						&& __textPaint.canFlip(-1) == false) {
					return;
				}

				if (finger_y <= startY) {
					__drawState = DrawState.DRAW_RIGHT_BOTTOM;
					if (BookOriginalInfo.Instance().getTextDirection() == 1) {
						__coordinates = CoordinatesFactory.CENTER_RIGHT;
						__pageStep = -1;
					} else {
						__coordinates = CoordinatesFactory.BOTTOM_RIGHT;
						__pageStep = 1;
					}
				} else if (finger_y > startY) {
					__drawState = DrawState.DRAW_RIGHT_TOP;
					if (BookOriginalInfo.Instance().getTextDirection() == 1) {
						__coordinates = CoordinatesFactory.CENTER_RIGHT;
						__pageStep = -1;
					} else {
						__coordinates = CoordinatesFactory.TOP_RIGHT;
						__pageStep = 1;
					}
				}
			}
			// Because the neighbour page repaints only while flagged, the first corner chosen
			// during a touch does the rendering.
			if (__coordinates != null) {
				drawNextBitmap(__pageStep);
			}
		}
	}

	/**
	 * 1 turns forward and -1 turns back. Set by getDrawState or autoFlip(int), and read by
	 * drawOnFlipping and the auto-flip thread.
	 */
	private int __pageStep;
	private boolean __canFlip = true;

	/**
	 * Starts a flip from a tap, with no drag. It resets the points, renders the neighbour page,
	 * picks a bottom strategy forward or a centre strategy backward, and puts the finger just
	 * inside the corner. For example, step 1 with the corner at (600, 1000) puts the finger at
	 * (550, 980), while step -1 shifts it 50 the other way. doFlip is set, so the page index moves
	 * when the animation ends.
	 */
	public void autoFlip(int step) {
		if (step == 0) {
			return;
		}
		__points.init();

		__pageStep = step;
		__needUpdateNext = true;
		drawNextBitmap(__pageStep);
		if (step > 0) {
			__drawState = DrawState.DRAW_RIGHT_BOTTOM;
			if (BookOriginalInfo.Instance().getTextDirection() == 1) {
				__coordinates = CoordinatesFactory.BOTTOM_LEFT;
			} else {
				__coordinates = CoordinatesFactory.BOTTOM_RIGHT;
			}
		} else {
			__drawState = DrawState.DRAW_LEFT_BOTTOM;
			if (BookOriginalInfo.Instance().getTextDirection() == 1) {
				__coordinates = CoordinatesFactory.CENTER_RIGHT;
			} else {
				__coordinates = CoordinatesFactory.CENTER_LEFT;
			}
		}

		__points.startPoint = __coordinates.getCorner(__points);
		float x = __points.startPoint.getX() - (step / Math.abs(step)) * 50;
		float y = __points.startPoint.getY() - 20;

		__points.finger = new Point(x, y);
		__points.doFlip = true;
		autoFlip(x, y);
	}

	/**
	 * The flag is set under the __flipping lock, so it cannot change while onDraw is composing a
	 * frame. Touch input is ignored until the thread clears it.
	 */
	public void autoFlip(float finger_x, float finger_y) {
		synchronized (__flipping) {
			__isAutoFlipping = true;
		}

		Thread flip_thread = new Thread() {
			@Override
			public void run() {
				// Animating a clone leaves __points unchanged while the finger moves frame by
				// frame.
				DrawPoints points = __points.clone();
				if (points == null) {
					return;
				}
				Point corner = __coordinates.getFlipEndPoint(points);
				float distance_x = corner.getX() - points.finger.getX();
				float distance_y = corner.getY() - points.finger.getY();
				// The number of frames is about ten per page width travelled. For example, a
				// distance of 300 on a width of 600 gives round(5.0) = 5, so the loop runs 6 times
				// at 20 ms each. A distance that rounds to no frame still takes one.
				int step = Math.max(1, Math.abs((int) (0.5f + (10.0f * distance_x / points.getWidth()))));
				float x_mov = distance_x / step;
				float y_mov = distance_y / step;

				int index = 0;
				// Ends early if another caller resets the state to static, as refreshText and
				// onSizeChanged do.
				while (index <= step && __drawState != DrawState.DRAW_STATIC) {
					try {
						Thread.sleep(20);
					} catch (Exception e) {
					}
					points.moveFinger(x_mov, y_mov);
					Log.i(null, "points.finger.getX()" + Float.toString(points.finger.getX()));
					Log.i(null, "endPoint.getX()" + Float.toString(corner.getX()));
					// Each frame clamps the finger and recomputes the geometry before queuing a
					// copy. postInvalidate is used because this runs off the UI thread.
					__coordinates.limitFingerPoint(points);
					__coordinates.getCoordinates(points);
					synchronized (__flipList) {
						DrawPoints temp = points.clone();
						if (temp != null) {
							__flipList.add(temp);
							postInvalidate();
						}
					}
					index++;
				}
				// The page index moves only if the flip was completed. The static state that
				// follows makes the next onDraw repaint the new main page. All of it changes under
				// the lock that onDraw holds while it draws a flip frame.
				synchronized (__flipping) {
					if (__points.doFlip) {
						__textPaint.moveToNextPage(__pageStep);
						__needUpdateMain = true;
					}
					__points.startPoint = null;
					__drawState = DrawState.DRAW_STATIC;
					__isAutoFlipping = false;
				}

				postInvalidate();
			}
		};
		flip_thread.start();
	}

	/**
	 * Uses postInvalidate, so it may be called from any thread; both pages are repainted on the
	 * next draw.
	 */
	public void refreshText() {
		__textPaint.refresh();

		clear();

		__drawState = DrawState.DRAW_STATIC;
		__needUpdateMain = __needUpdateNext = true;
		postInvalidate();
	}

	/**
	 * Uses invalidate, so it must run on the UI thread, where Android requires it.
	 */
	public void moveToPage(int pageIndex) {
		__textPaint.savePageIndex(pageIndex);

		__drawState = DrawState.DRAW_STATIC;
		__needUpdateMain = __needUpdateNext = true;

		invalidate();
	}

	public void clear() {
		__textPaint.clear();
	}

	public boolean hasText() {
		return __textPaint.hasText();
	}

	public void refresh() {
		__needUpdateMain = true;
		__needUpdateNext = true;
		postInvalidate();
	}

	/**
	 * The page width runs from SHOW_BOOK_RANGE of the view up to the full width as the border
	 * range falls. For example, with a width of 1000 and a range of 0.9, the border is 100; a
	 * border range of 0.4 gives 900 + 100 - 40 = 960. With no matter cursor, the width stays at
	 * the book fraction.
	 */
	private int getBackgroundWidth() {
		float fMainWidth = __viewWidth * Constants.SHOW_BOOK_RANGE;
		float borderWidth = __viewWidth - fMainWidth;
		int mainWidth;

		MatterCursor cursor = Global.getCurrentMatter();
		if (cursor == null) {
			mainWidth = (int) fMainWidth;
		} else {
			float fRange = getBorderRange(cursor, true);
			fRange = borderWidth - fRange * borderWidth;
			mainWidth = (int) (fMainWidth + fRange);
		}
		return mainWidth;
	}

	/**
	 * Maps the text position into bands of 0.2, returning the share of the border strip to keep. A
	 * position below 0.2 keeps the full strip at 1.0, a position of 0.5 gives 0.6, and 0.8 up to 1
	 * gives 0.2. A position of 1 or more, a negative position, or no forward page returns 0, so
	 * the page takes the whole width.
	 */
	private float getBorderRange(MatterCursor cursor, boolean bStart) {
		float position = 0.0f;
		if (__textPaint.canFlip(cursor.chapterIndex(), cursor.pageIndex(), 1) == false) {
			return position;
		}
		position = __textPaint.getTextPosition(cursor, bStart);
		if (position < 1.0f && position >= 0.8f) {
			return 0.2f;
		}
		if (position < 0.8f && position >= 0.6f) {
			return 0.4f;
		}
		if (position < 0.6f && position >= 0.4f) {
			return 0.6f;
		}
		if (position < 0.4f && position >= 0.2f) {
			return 0.8f;
		}
		if (position < 0.2f && position >= 0.0f) {
			return 1.0f;
		}
		return 0.0f;
	}

	/**
	 * One instance of each corner strategy, shared by every use in getDrawState and autoFlip.
	 */
	private static class CoordinatesFactory {
		public static final Coordinates TOP_LEFT = new TLCoordinates();
		public static final Coordinates TOP_RIGHT = new TRCoordinates();

		public static final Coordinates BOTTOM_LEFT = new BLCoordinates();
		public static final Coordinates BOTTOM_RIGHT = new BRCoordinates();

		public static final Coordinates CENTER_LEFT = new CLCoordinates();
		public static final Coordinates CENTER_RIGHT = new CRCoordinates();
	}

	GestureDetector __gesture;
	/**
	 * Fill behind the back-page images and the curled area, fixed regardless of day or night mode.
	 */
	private final int BACK_PAGE_BACKGCOLOR = 0xFFD1C3AF;

	/**
	 * A confirmed single tap in the middle opens the menus, and a tap at an edge flips if the
	 * TextPaint allows it. Double taps are consumed and do nothing.
	 */
	GestureDetector.OnDoubleTapListener __doubleTap = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			final float x = e.getX();
			final float y = e.getY();
			final int result = clickToFlip(x, y, __viewWidth, __viewHeight);
			if (result == 0) {
				Global.mainActivity.openMenusByClick();
				__canFlip = true;
			} else if (!__textPaint.canFlip(result)) {
				if (result == 1) {
					__canFlip = false;
				}
			} else {
				autoFlip(result);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	};

	/**
	 * Stretches the leading part of the border image over the strip between the page and the view
	 * edge, in proportion to that strip's share of the widest border. For example, with a view of
	 * 1000, a border of 100 and a page of 960, the range is 0.4, so the first 40% of the image
	 * fills x 960 to 1000. Direction 1 takes the same source part from a mirrored copy and places
	 * it on the left.
	 */
	private void drawBookBorder(Canvas canvas, int backgroundWidth) {
		if (canvas == null) {
			return;
		}
		float borderWidth = __viewWidth * (1 - Constants.SHOW_BOOK_RANGE);
		float range = (__viewWidth - backgroundWidth) / borderWidth;
		Bitmap bitmap = Global.getBorderBitmap();
		int bitmapStopX = (int) (bitmap.getWidth() * range);
		Rect src = new Rect(0, 0, bitmapStopX, bitmap.getHeight());
		Rect dst;
		if (BookOriginalInfo.Instance().getTextDirection() == 1) {
			dst = new Rect(0, 0, __viewWidth - backgroundWidth, __viewHeight);
		} else {
			dst = new Rect(backgroundWidth, 0, __viewWidth, __viewHeight);
		}
		if (BookOriginalInfo.Instance().getTextDirection() == 1) {
			Bitmap middle = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas tempcanvas = new Canvas(middle);
			Matrix mtx = new Matrix();
			mtx.reset();
			mtx.setScale(-1, 1);
			mtx.postTranslate(bitmap.getWidth(), 0);
			tempcanvas.drawBitmap(bitmap, mtx, __paint);
			canvas.drawBitmap(middle, src, dst, __paint);
			middle.recycle();
		} else {
			canvas.drawBitmap(bitmap, src, dst, __paint);
		}
	}

	/**
	 * Decodes the shadow image on each call and stretches it to the given height, keeping its
	 * width. It is drawn at the left edge, or at the right edge in direction 1, and the scaled
	 * copy is recycled after drawing.
	 */
	private void drawBookShadow(Canvas canvas, int height) {
		Paint fPaint = new Paint();
		Resources res = Global.mainActivity.getResources();
		Bitmap bmShadow;
		if (BookOriginalInfo.Instance().getTextDirection() == 1) {
			bmShadow = BitmapFactory.decodeResource(res, R.drawable.page_right_shadow);
		} else {
			bmShadow = BitmapFactory.decodeResource(res, R.drawable.page_left_shadow);
		}
		bmShadow = Bitmap.createScaledBitmap(bmShadow, bmShadow.getWidth(), height, true);

		if (BookOriginalInfo.Instance().getTextDirection() == 1) {
			canvas.drawBitmap(bmShadow, __viewWidth - bmShadow.getWidth(), 0, fPaint);
		} else {
			canvas.drawBitmap(bmShadow, 0, 0, fPaint);
		}
		bmShadow.recycle();
	}

}
