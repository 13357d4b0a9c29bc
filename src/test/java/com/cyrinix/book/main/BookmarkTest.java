/*
 * Tests that drive FlipBookActivity's options menu to add bookmarks through a title dialog, then
 * open BookMarkActivity from the intent the reader started and read its rows. The helpers share
 * three fields: the controller, the current reader and the last intent sent to the list. openList
 * must run before a list's result is handed back, because receiveResult pairs the result with that
 * intent. flip and addTwo read Global.bookConfig and Global.mainView, which the running reader
 * fills. flip also waits in real time, because the page turn runs off the main looper.
 */
package com.cyrinix.book.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.util.BookMarkAnalyzer.BookMarkInfo;
import com.cyrinix.book.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bookmarks through the reader's menu: bookmarks added on two pages are listed, open their page,
 * can be deleted and come back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BookmarkTest {
	/**
	 * Kept so bookmarksSurviveARestart can take the first reader through pause, stop and destroy
	 * before it builds a second one.
	 */
	private ActivityController<FlipBookActivity> __controller;
	private FlipBookActivity __reader;
	/**
	 * Set by openList; receiveResult needs this intent to route the list's result back to the
	 * reader.
	 */
	private Intent __listIntent;

	@Before
	public void startReader() {
		__controller = Robolectric.buildActivity(FlipBookActivity.class).setup();
		__reader = __controller.get();
		// Lets posted setup work and the first layout and drawing finish before any test reads
		// page state.
		idle();
	}

	// runs what is posted and draws the reader as a person would see it
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		View screen = __reader.getWindow().getDecorView();
		// The bitmap is thrown away; only the work draw does on the view matters here.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	// taps the bottom right corner and waits for the curl's thread to turn the page
	private void flip() throws InterruptedException {
		// Scroll position before the tap; the wait loop below ends as soon as it changes.
		int page = Global.bookConfig.getScrollY();
		long t = SystemClock.uptimeMillis();
		// (470, 790) lies just inside the bottom-right corner of the 480x800 screen the qualifiers
		// set. DOWN and UP share a down time, and UP comes 50 ms later, so the pair reads as a
		// short tap.
		Global.mainView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 470, 790, 0));
		Global.mainView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 470, 790, 0));
		// Moves the looper clock 400 ms ahead so tasks the tap posted with a delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Polls at most 100 times at 50 ms each, about 5 s of real time, because the curl turns
		// the page on its own thread. If the page never changes the loop just ends, and the
		// caller's later assertions fail instead.
		for (int i = 0; i < 100 && Global.bookConfig.getScrollY() == page; i++) {
			Thread.sleep(50);
		}
		// Extra real time so the curl thread can finish after the scroll value has already
		// changed.
		Thread.sleep(200);
		idle();
	}

	private void addBookmark(String title) {
		// The menu items use the string resource ids as their item ids, so the label id selects
		// the item.
		shadowOf(__reader).clickMenuItem(R.string.menu_add_bookmark);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(title);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// "Lamp room" on chapter 0 page 0, "Storm night" on chapter 1 page 1, where the reader stays
	private void addTwo() throws InterruptedException {
		// From the cover, one flip lands on chapter 0, page 0.
		flip();
		addBookmark("Lamp room");
		// Next opens chapter 1 at page 0; the flip after it moves to page 1.
		shadowOf(__reader).clickMenuItem(R.string.button_next);
		idle();
		flip();
		addBookmark("Storm night");
		// Checks that the second flip really turned, so the second bookmark is on page 1 and not
		// page 0.
		assertEquals(1, Global.bookConfig.getScrollY());
	}

	private BookMarkActivity openList() {
		shadowOf(__reader).clickMenuItem(R.string.menu_list_bookmark);
		// getNextStartedActivity takes the intent off the reader's started queue; keeping it lets
		// a result be returned to it later.
		__listIntent = shadowOf(__reader).getNextStartedActivity();
		BookMarkActivity list = Robolectric.buildActivity(BookMarkActivity.class, __listIntent).setup().get();
		idle();
		return list;
	}

	// each shown row: its text and the position it keeps
	private List<String> rows(BookMarkActivity list) {
		ListView view = (ListView) list.findViewById(R.id.result_content);
		List<String> rows = new ArrayList<String>();
		// Only rows that have been laid out are children; with two bookmarks both rows are on
		// screen once idle has drawn.
		for (int i = 0; i < view.getChildCount(); i++) {
			BookMarkInfo info = (BookMarkInfo) view.getItemAtPosition(i);
			// For example, a row showing "Lamp room" whose item is chapter 0, index 0 becomes
			// "Lamp room 0/0".
			rows.add(((TextView) view.getChildAt(i).findViewById(R.id.item_text)).getText() + " "
					+ info.getChapter() + "/" + info.getIndex());
		}
		return rows;
	}

	private boolean addShown() {
		// A fresh RoboMenu is built and then prepared, as the framework does before showing it.
		// After addTwo the reader sits on a bookmarked page and the add item is hidden; once that
		// bookmark is deleted it shows again.
		RoboMenu menu = new RoboMenu(__reader);
		__reader.onCreateOptionsMenu(menu);
		__reader.onPrepareOptionsMenu(menu);
		return menu.findItem(R.string.menu_add_bookmark).isVisible();
	}

	@Test
	public void twoBookmarksAreListedWithTheirTitles() throws Exception {
		addTwo();
		assertEquals(Arrays.asList("Lamp room 0/0", "Storm night 1/1"), rows(openList()));
	}

	@Test
	public void eachBookmarkOpensItsOwnPage() throws Exception {
		addTwo();
		// Expected chapter and page for row i, in the list's order.
		int[][] pages = { { 0, 0 }, { 1, 1 } };
		for (int i = 0; i < 2; i++) {
			BookMarkActivity list = openList();
			ListView view = (ListView) list.findViewById(R.id.result_content);
			// Clicks row i with its view, position i and id i; the list should finish with a
			// result at once.
			view.performItemClick(view.getChildAt(i), i, i);
			assertTrue(list.isFinishing());
			// Hands the list's result back to the reader, as the framework would when the list
			// closes.
			shadowOf(__reader).receiveResult(__listIntent, shadowOf(list).getResultCode(),
					shadowOf(list).getResultIntent());
			idle();
			assertEquals(pages[i][0], Global.bookConfig.getPageIndex());
			assertEquals(pages[i][1], Global.bookConfig.getScrollY());
			// Besides the saved position, the matter cache must now hold the chosen chapter.
			assertEquals(pages[i][0], Global.mainView.painter().getMatterCache().currentMatter().index());
		}
	}

	@Test
	public void deletingOneLeavesTheOtherAndAddShowsAgain() throws Exception {
		addTwo();
		// The reader is still on Storm night's page, so adding is hidden.
		assertFalse(addShown());
		BookMarkActivity list = openList();
		ListView view = (ListView) list.findViewById(R.id.result_content);
		// Child 1 is Storm night; each tap on its trash opens a confirmation dialog.
		view.getChildAt(1).findViewById(R.id.item_trash).performClick();
		// The first dialog is kept; the second tap opens another one, which is confirmed first.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		view.getChildAt(1).findViewById(R.id.item_trash).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Lamp room 0/0"), rows(list));
		// The current page is no longer bookmarked, so the add item returns.
		assertTrue(addShown());

		// the dialog of the first of two taps on that trash, confirmed last, deletes nothing more
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Lamp room 0/0"), rows(list));
	}

	@Test
	public void bookmarksSurviveARestart() throws Exception {
		addTwo();
		List<String> before = rows(openList());
		// The second reader is a new instance; equal rows show the bookmarks outlive the first
		// one.
		__controller.pause().stop().destroy();
		__controller = Robolectric.buildActivity(FlipBookActivity.class).setup();
		__reader = __controller.get();
		idle();
		assertEquals(before, rows(openList()));
	}
}
