package com.cyrinix.book.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cyrinix.book.main.FlipBookActivity;
import com.cyrinix.book.main.R;
import com.cyrinix.book.resource.BookOriginalInfo;
import com.cyrinix.book.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader as the README starts it: taps and drags on the page widget turn
 * pages with the curl, and no turn goes back past the cover or on past the last page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PageTurnTest {
	private FlipBookActivity activity;

	@Before
	public void startReader() {
		activity = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		// Posted work runs before the first frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		screen();
	}

	@Test
	public void tapInACornerFifthTurnsThePageWithTheAnimatedCurl() throws Exception {
		Bitmap cover = screen();
		tap(470, 790);
		List<Bitmap> frames = new ArrayList<>();
		// The flip runs on its own thread, so frames are sampled by sleeping while the flag is
		// set.
		while (flipping()) {
			Thread.sleep(20);
			frames.add(screen());
		}
		done();
		assertEquals("0:0", position());
		// A frame drawn while the flip thread ran showed part of the cover and part of page 0.
		Bitmap page = screen();
		boolean curled = false;
		for (Bitmap frame : frames) {
			// A frame counts as a curl only if some pixels are the cover's and not page 0's, and
			// others are page 0's and not the cover's.
			curled |= shows(frame, cover, page) && shows(frame, page, cover);
		}
		assertTrue(curled);

		tap(10, 10);
		done();
		assertEquals("0:-1", position());
		assertTrue(screen().sameAs(cover));
	}

	@Test
	public void aDragCurlsThePageAndCompletesOrUndoesTheTurnAsReleased() throws Exception {
		// Both pages are captured going forward twice, then the test returns to page 0 so the
		// drags start there with known pixels.
		tap(470, 790);
		done();
		Bitmap page0 = screen();
		tap(470, 790);
		done();
		Bitmap page1 = screen();
		tap(10, 790);
		done();

		// TR, moved back towards the corner before release: under the curl the corner shows the
		// next page, the rest still this one; undone.
		Bitmap frame = drag(460, 60, 400, 120, 250, 250, 300, 200);
		// The 50×50 block near the top right shows the next page. The block at the left still
		// shows this one.
		assertTrue(sameBlock(frame, page1, 390, 10));
		assertTrue(sameBlock(frame, page0, 20, 320));
		assertEquals("0:0", position());

		// BR, still moving on when released: turns.
		drag(460, 700, 400, 620, 300, 560, 200, 500);
		assertEquals("0:1", position());

		// CL: the previous page comes back.
		drag(20, 400, 80, 400, 220, 410);
		assertEquals("0:0", position());
	}

	@Test
	public void noTurnGoesBackPastTheCoverOrOnPastTheLastPage() throws Exception {
		// At the cover neither a tap nor a drag on the left starts a curl.
		Bitmap cover = screen();
		tap(10, 790);
		assertTrue(screen().sameAs(cover));
		assertTrue(drag(20, 400, 80, 400, 220, 410).sameAs(cover));
		assertEquals("0:-1", position());

		// "Departure", the last chapter, at a page past its end: the reader shows its last page.
		activity.openChapter(3, 99);
		screen();
		String last = position();
		tap(470, 790);
		done();
		assertEquals(last, position());
		// A tap on the last page opens no dialog. Only the drag below shows the hint.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		drag(460, 700, 400, 620, 300, 560);
		assertEquals(last, position());
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals(activity.getString(R.string.inf_lastPage), shadowOf(hint).getTitle());
	}

	@Test
	public void aRightToLeftBookTurnsOnFromTheBottomLeftCornerAndBackFromTheRightEdge() throws Exception {
		rightToLeft(1);
		// Every exit from the test resets the direction and the cover, since both are static and
		// would carry into other tests.
		try {
			startReader();
			// The cover, with its spine shade on the right.
			Bitmap cover = screen();
			assertEquals("0:-1", position());
			// The spine shade darkens the right edge against the middle.
			assertTrue(Color.red(cover.getPixel(470, 400)) < Color.red(cover.getPixel(240, 400)));

			drag(20, 700, 80, 620, 180, 560, 280, 500);
			assertEquals("0:0", position());
			drag(460, 400, 400, 400, 260, 410);
			assertEquals("0:-1", position());
			assertTrue(screen().sameAs(cover));
		} finally {
			rightToLeft(0);
		}
	}

	// As if book.xml set this text direction; the cover with its shade is drawn anew.
	private void rightToLeft(int direction) {
		ReflectionHelpers.setField(BookOriginalInfo.Instance(), "__textDirection", direction);
		// The cached cover is cleared so it is drawn again with the new shade side.
		ReflectionHelpers.setStaticField(Global.class, "__bmpCover", null);
	}

	private String position() {
		return Global.bookConfig.getPageIndex() + ":" + Global.bookConfig.getScrollY();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		Global.mainView.dispatchTouchEvent(event);
		// The event goes back to the pool once it has been dispatched.
		event.recycle();
	}

	// The gesture detector confirms a single tap once the double-tap timeout has passed.
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The extra 50 ms takes the clock past the double-tap timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
	}

	// Presses at the first point, moves through the others and lifts there; returns the frame
	// drawn just before the release.
	private Bitmap drag(float... xy) throws Exception {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		// The frame is drawn while the finger is still down, showing the curl before the release.
		Bitmap frame = screen();
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		done();
		return frame;
	}

	private boolean flipping() {
		return ReflectionHelpers.<Boolean>getField(Global.mainView, "__isAutoFlipping");
	}

	// Waits for autoFlip's thread, then lets the main looper run what it posted and draws.
	private void done() throws Exception {
		// Waits at most about 5 s for the flip thread to finish.
		for (int i = 0; i < 250 && flipping(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		screen();
	}

	private Bitmap screen() {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// Some pixel of the middle row is the page's and not the other's.
	private static boolean shows(Bitmap frame, Bitmap page, Bitmap other) {
		for (int x = 0; x < frame.getWidth(); x++) {
			int pixel = frame.getPixel(x, 400);
			if (pixel == page.getPixel(x, 400) && pixel != other.getPixel(x, 400)) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameBlock(Bitmap a, Bitmap b, int left, int top) {
		for (int y = top; y < top + 50; y++) {
			for (int x = left; x < left + 50; x++) {
				if (a.getPixel(x, y) != b.getPixel(x, y)) {
					return false;
				}
			}
		}
		return true;
	}
}
