/*
 * Tests of the reading screen on the sample book, driven through taps on Global.mainView, the
 * options menu and the results of the other screens. The helpers wait in real time, because
 * neighbour chapters load and page curls run off the main looper. show blocks until the matter
 * cache has the neighbours of the current chapter, then draws. tap adds a wait for a page turn
 * only when x is greater than 400. The shown menu is read from WindowManagerGlobal's root views,
 * not from the activity, so the checks see the panel that is actually on screen.
 */
package com.cyrinix.book.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.resource.BookOriginalInfo;
import com.cyrinix.book.resource.International;
import com.cyrinix.book.text.MatterCache;
import com.cyrinix.book.text.MatterContent;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.util.Constants;
import com.cyrinix.book.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading screen on the sample book, driven as a user would: taps on the page,
 * the options menu, its dialogs and the results the other screens hand back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ReadingScreenTest {

	@Before
	public void freshProcess() {
		// a new process starts with the widget's page sentinel unset
		Global.pageIndex = -1;
	}

	@Test
	public void startShowsCoverThenTheSavedPageWithStayScreen() throws Exception {
		// The controller is kept so this reader can be destroyed before the second one starts.
		ActivityController<FlipBookActivity> first = Robolectric.buildActivity(FlipBookActivity.class).setup();
		show(first.get());
		// A fresh start shows the cover, with the scroll at -1.
		assertTrue(Global.mainView.painter().isCover());
		assertEquals(-1, Global.bookConfig.getScrollY());
		assertFalse(keepsScreenOn(first.get()));
		// (460, 780) is near the bottom-right corner; the two flips go from cover to page 0, then
		// to page 1.
		tap(first.get(), 460, 780);
		tap(first.get(), 460, 780);
		assertEquals(0, Global.bookConfig.getPageIndex());
		assertEquals(1, Global.bookConfig.getScrollY());
		Bitmap before = show(first.get());
		// Set before destroy, so the next reader starts with the wake setting.
		Global.bookConfig.setStayScreen(Constants.SCREEN_WAKE_LOCK);
		first.pause().stop().destroy();

		FlipBookActivity second = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		Bitmap after = show(second);
		assertFalse(Global.mainView.painter().isCover());
		assertEquals(0, Global.bookConfig.getPageIndex());
		assertEquals(1, Global.bookConfig.getScrollY());
		// the same page, above the footer with its clock
		assertTrue(Bitmap.createBitmap(before, 0, 0, 480, 700).sameAs(Bitmap.createBitmap(after, 0, 0, 480, 700)));
		assertTrue(keepsScreenOn(second));
	}

	@Test
	public void tapInTheMiddleOpensTheTenItemMenu() throws Exception {
		FlipBookActivity a = start();
		a.openChapter(1, 2);
		show(a);
		// The centre of the screen opens the menu and turns no page.
		tap(a, 240, 400);
		List<MenuItem> items = shownMenu();
		int[] labels = { R.string.button_previous, R.string.menu_catalog, R.string.button_next, R.string.menu_dn,
				R.string.menu_config, R.string.menu_add_bookmark, R.string.menu_list_bookmark, R.string.menu_search,
				R.string.menu_about, R.string.menu_exit };
		int[] icons = { R.drawable.ic_menu_previous, R.drawable.ic_menu_toc, R.drawable.ic_menu_next,
				R.drawable.ic_menu_night, R.drawable.ic_menu_preferences, R.drawable.addbookmark, R.drawable.bookmark,
				R.drawable.search, R.drawable.ic_menu_bookinfo, R.drawable.cancel };
		assertEquals(10, items.size());
		for (int i = 0; i < 10; i++) {
			assertEquals(labels[i], items.get(i).getItemId());
			assertEquals(International.Instance().getValue(labels[i]), items.get(i).getTitle().toString());
			// Icons are compared by pixels, since drawables of the same resource are separate
			// objects; getCurrent takes the drawable that is actually in use.
			assertTrue(pixels(items.get(i).getIcon().getCurrent()).sameAs(pixels(a.getDrawable(icons[i]))));
		}
		a.closeOptionsMenu();
		// Gives the menu time to close before checking that no panel is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shownMenu().isEmpty());
		tap(a, 240, 400);
		assertEquals(10, shownMenu().size());
	}

	@Test
	public void previousAndNextChapterOpenFirstPagesWithinTheBook() throws Exception {
		FlipBookActivity a = start();
		shadowOf(a).clickMenuItem(R.string.button_previous);
		show(a);
		assertTrue(Global.mainView.painter().isCover());
		// Starting from the cover, Next moves through chapters 1 to 3; the fourth press stays on
		// 3, the last chapter.
		int[] next = { 1, 2, 3, 3 };
		for (int chapter : next) {
			shadowOf(a).clickMenuItem(R.string.button_next);
			show(a);
			assertPage(chapter, 0);
		}
		// From chapter 1 page 4, Previous opens chapter 0 at page 0, not its last page.
		a.openChapter(1, 4);
		shadowOf(a).clickMenuItem(R.string.button_previous);
		show(a);
		assertPage(0, 0);
	}

	@Test
	public void dayNightRepaintsInTheOtherColours() throws Exception {
		FlipBookActivity a = start();
		a.openChapter(1, 0);
		// Pixel (240, 5) at the top edge, compared across day and night.
		int day = show(a).getPixel(240, 5);
		shadowOf(a).clickMenuItem(R.string.menu_dn);
		assertEquals(Constants.SHOW_MODE_NIGHT, Global.bookConfig.getDayNightMode());
		Bitmap night = show(a);
		assertNotEquals(day, night.getPixel(240, 5));
		shadowOf(a).clickMenuItem(R.string.menu_dn);
		assertEquals(day, show(a).getPixel(240, 5));
	}

	@Test
	public void settingsCatalogBookmarksAndSearchStartTheirScreens() throws Exception {
		FlipBookActivity a = start();
		int[] items = { R.string.menu_config, R.string.menu_catalog, R.string.menu_list_bookmark, R.string.menu_search };
		// The full name is needed because Config is also imported as the Robolectric annotation.
		Class<?>[] screens = { com.cyrinix.book.main.Config.class, Catalog.class, BookMarkActivity.class, SearchActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(a).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void addBookmarkNeedsATitleThenHidesForThatPage() throws Exception {
		FlipBookActivity a = start();
		// On the cover, add bookmark is not offered.
		assertFalse(titles(a).contains(R.string.menu_add_bookmark));
		a.openChapter(1, 3);
		show(a);
		assertTrue(titles(a).contains(R.string.menu_add_bookmark));

		// A blank title brings the need_title hint; both the database and the analyzer's list stay
		// empty.
		addBookmark(a, " ");
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(International.Instance().getValue(R.string.need_title), shadowOf(hint).getTitle().toString());
		assertEquals(0, a.__bookmarkdb.bookmarkCount());
		assertTrue(Global.bookmarkAnalyzer.__bookmarkInfos.isEmpty());
		assertTrue(titles(a).contains(R.string.menu_add_bookmark));

		addBookmark(a, "Birds");
		assertEquals(1, a.__bookmarkdb.bookmarkCount());
		assertEquals("Birds", Global.bookmarkAnalyzer.__bookmarkInfos.get(0).getText());
		assertEquals(1, Global.bookmarkAnalyzer.__bookmarkInfos.get(0).getChapter());
		assertEquals(3, Global.bookmarkAnalyzer.__bookmarkInfos.get(0).getIndex());
		// Now that this page has a bookmark, the item hides.
		assertFalse(titles(a).contains(R.string.menu_add_bookmark));
	}

	@Test
	public void aboutShowsTheFiveRowsAndCloses() throws Exception {
		FlipBookActivity a = start();
		shadowOf(a).clickMenuItem(R.string.menu_about);
		Dialog dialog = ShadowDialog.getLatestDialog();
		BookOriginalInfo info = BookOriginalInfo.Instance();
		assertEquals(info.getBookName(), ((TextView) dialog.findViewById(R.id.author_title)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.author_content);
		int[] labels = { R.string.inf_Bookname, R.string.inf_Author, R.string.inf_Category, R.string.inf_Website, R.string.inf_Desc };
		String[] values = { info.getBookName(), info.getAuthor(), info.getCategory(), info.getWebsite(), info.getDescription() };
		assertEquals(5, list.getCount());
		for (int i = 0; i < 5; i++) {
			// getView with a null convert view builds each row, even one that is not on screen.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(International.Instance().getValue(labels[i]), text(row, R.id.author_info_title));
			assertEquals(values[i], text(row, R.id.author_info_content));
		}
		dialog.findViewById(R.id.btn_cancel_bookmark).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitFinishes() throws Exception {
		FlipBookActivity a = start();
		shadowOf(a).clickMenuItem(R.string.menu_exit);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backFromConfigWithANewFontSizeKeepsThePlace() throws Exception {
		FlipBookActivity a = start();
		a.openChapter(1, 4);
		show(a);
		MatterContent matter = Global.mainView.painter().getMatterCache().currentMatter();
		TextCursor first = matter.getPage(4).getStartIndex();
		// The font size is changed directly, then Config returns CANCELED; the reader must still
		// lay the page out again and clear the changed flag.
		Global.bookConfig.setFontSize(Global.bookConfig.getFontSize() + 8);
		shadowOf(a).clickMenuItem(R.string.menu_config);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		show(a);
		assertFalse(Global.bookConfig.isFontSizeChanged());
		// A larger font spreads the same text over more pages, so the place moves past page 4, to
		// a page that still holds the old first word.
		assertTrue(Global.bookConfig.getScrollY() > 4);
		assertTrue(matter.getPage(Global.bookConfig.getScrollY()).include(first));
	}

	private static FlipBookActivity start() throws Exception {
		FlipBookActivity a = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		show(a);
		return a;
	}

	// Waits for the neighbour chapters the cache loads on a thread, then draws the screen.
	private static Bitmap show(Activity a) throws Exception {
		// Waits up to 500 x 10 ms. Chapter 0 has no previous and chapter 3 no next, so those ends
		// count as loaded; if loading never ends the loop just stops.
		MatterCache cache = Global.mainView.painter().getMatterCache();
		for (int i = 0; i < 500; i++) {
			int c = cache.currentMatter().index();
			if ((c == 0 || cache.previousMatter() != null) && (c == 3 || cache.nextMatter() != null))
				break;
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	// A tap; an edge tap flips on a thread, waited for until the page is drawn again.
	private static void tap(Activity a, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		Global.mainView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Global.mainView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the tap's delayed tasks before the turn is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		int page = Global.bookConfig.getScrollY();
		// Only a tap with x above 400 turns a page, so other taps skip the wait of up to 3 s.
		for (int i = 0; i < 300 && x > 400 && page == Global.bookConfig.getScrollY(); i++)
			Thread.sleep(10);
		// A short margin for the curl thread to finish drawing.
		Thread.sleep(50);
		show(a);
	}

	private static void assertPage(int chapter, int page) {
		assertEquals(chapter, Global.mainView.painter().getMatterCache().currentMatter().index());
		assertEquals(chapter, Global.bookConfig.getPageIndex());
		assertEquals(page, Global.bookConfig.getScrollY());
	}

	private static void addBookmark(FlipBookActivity a, String title) {
		shadowOf(a).clickMenuItem(R.string.menu_add_bookmark);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(title);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The ids of the menu the middle of the page opens.
	private static List<Integer> titles(FlipBookActivity a) {
		// Opens the same menu a centre tap opens; the ids are collected, then it is closed again.
		a.openMenusByClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> ids = new ArrayList<Integer>();
		for (MenuItem item : shownMenu())
			ids.add(item.getItemId());
		a.closeOptionsMenu();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ids;
	}

	private static View menuPanel() {
		// The options panel is the root view whose first child is a ListView; null if no such
		// window is open.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root instanceof ViewGroup && ((ViewGroup) root).getChildAt(0) instanceof ListView)
				return root;
		}
		return null;
	}

	private static List<MenuItem> shownMenu() {
		List<MenuItem> items = new ArrayList<MenuItem>();
		View panel = menuPanel();
		if (panel != null) {
			// Adapter items are the MenuItems themselves, in the order they are shown.
			ListAdapter adapter = ((ListView) ((ViewGroup) panel).getChildAt(0)).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				items.add((MenuItem) adapter.getItem(i));
		}
		return items;
	}

	private static boolean keepsScreenOn(Activity a) {
		// Stay-screen shows as the window flag FLAG_KEEP_SCREEN_ON.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	private static Bitmap pixels(Drawable d) {
		return ((BitmapDrawable) d).getBitmap();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

}
