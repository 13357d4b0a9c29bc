/*
 * Robolectric tests that start FlipBookActivity on a 480x800 screen and check how chapters are
 * laid out into pages, how taps turn them, what the footer shows, where an image keyword is drawn,
 * the order of catalog entries and which cursors a page covers. Before each test, start() builds
 * the activity, takes Global.mainView and its painter's MatterCache, and draws one frame. The
 * helpers share one order: screen() waits for the neighbour chapters and runs the main looper
 * before drawing; turn() draws, taps, waits for the stored position to change, then draws again.
 * position() reads Global.bookConfig, so any test that replaces it restores it.
 */
package com.cyrinix.book.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrinix.book.embedded.KeywordList;
import com.cyrinix.book.main.CatalogInfo;
import com.cyrinix.book.main.FlipBookActivity;
import com.cyrinix.book.resource.BookAnalyzer;
import com.cyrinix.book.text.MatterCache.DrawedPage;
import com.cyrinix.book.util.Global;
import com.cyrinix.book.view.PaintContext;
import com.cyrinix.book.view.TextPageWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The reader opens, lays out and turns the sample book's pages (480x800, default settings).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BookReadingTest {
	/**
	 * Rebuilt for each test by start(); footer() and imageKeywordShowsTheImageOnItsOwnLine open
	 * chapters through it.
	 */
	private FlipBookActivity __activity;
	private TextPageWidget __view;
	/**
	 * The painter's cache; currentMatter() on it gives the chapter the reader is showing.
	 */
	private MatterCache __cache;

	// A new process, as the README starts it, and the first frame a device draws after layout.
	@Before
	public void start() throws Exception {
		// Global's fields are static and can outlast a test, so the page index is set before the
		// activity is built.
		Global.pageIndex = -1;
		__activity = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		__view = Global.mainView;
		__cache = __view.painter().getMatterCache();
		// Waits for the neighbour chapters so that the first turn has them.
		screen();
	}

	/**
	 * fillPages is given Integer.MAX_VALUE so the whole chapter gets pages, which the checks on
	 * the last page need.
	 */
	@Test
	public void eachChapterIsLaidOutIntoContinuingPages() throws Exception {
		BookAnalyzer book = BookAnalyzer.Instance();
		for (int c = 0; c < book.titleCount(); c++) {
			MatterContent matter = new MatterContent(book.titleList().get(c), book.getMatter(c), c);
			matter.fillPages(__view.__context, Integer.MAX_VALUE);
			int n = matter.pageCount();
			// Only chapter 1 is required to have more than two pages.
			assertTrue(c != 1 || n > 2);
			for (int k = 1; k < n; k++) {
				TextCursor end = matter.getPage(k - 1).getEndIndex(), start = matter.getPage(k).getStartIndex();
				// The cursor one word after the previous page's end; if that runs past the
				// paragraph, it wraps to the next paragraph's word 0, so an end at 4/9 in a
				// 10-element paragraph gives 5/0.
				int p = end.getParagraphIndex(), w = end.getWordIndex() + 1;
				if (w == matter.getParagraph(p).elementCount()) {
					p++;
					w = 0;
				}
				// a blank line at the top of a page is not shown
				while (w == 0 && p < start.getParagraphIndex()
						&& matter.getParagraph(p).getElement(0).getType() == TextElement.ELEMENT_BREAKLINE)
					p++;
				// Compared as "p/w" strings so that a failure shows both parts.
				assertEquals(p + "/" + w, start.getParagraphIndex() + "/" + start.getWordIndex());
			}
			// The last page must end on the last element of the last paragraph.
			TextCursor last = matter.getPage(n - 1).getEndIndex();
			int lastParagraph = matter.__paragraphs.size() - 1;
			assertEquals(lastParagraph + "/" + (matter.getParagraph(lastParagraph).elementCount() - 1),
					last.getParagraphIndex() + "/" + last.getWordIndex());
			assertTrue(matter.isLastPage(n - 1));
			assertFalse(matter.isLastPage(n - 2));
		}
	}

	/**
	 * Each entry is the "chapter/page" position after one turn: three forward from the cover
	 * (0/-1), then three back. The first character is the chapter, which the cache's current
	 * matter must match.
	 */
	@Test
	public void turningMovesPageByPageAndAcrossChapters() throws Exception {
		String[] after = { "0/0", "0/1", "1/0", "0/1", "0/0", "0/-1" };
		for (int i = 0; i < after.length; i++) {
			turn(i < 3 ? 1 : -1);
			assertEquals(after[i], position());
			assertEquals(after[i].charAt(0) - '0', __cache.currentMatter().index());
		}
		assertTrue(__view.painter().isCover());
	}

	@Test
	public void footerShowsProgressTitleAndTime() throws Exception {
		long[] sizes = Global.getFileSizes();
		// Chapter 0's share of the four file sizes in hundredths of a percent; sizes of 2500 out
		// of 10000 give 2500, shown as "25.00%". Chapter 1's first page shows exactly this share.
		int percent = (int) (10000 * sizes[0] / (sizes[0] + sizes[1] + sizes[2] + sizes[3]));
		// Only the first string drawn on chapter 0's first page is checked.
		assertEquals("0.00%|Arrival", footer(0).get(0));
		List<String> footer = footer(1);
		assertEquals(Arrays.asList(String.format("%d.%02d%%|A Year at the Light", percent / 100, percent % 100),
				__view.painter().getCurrentTimeString()), footer);

		// a page that starts 240000 characters into a chapter of 300000
		MatterContent matter = new MatterContent("Arrival", "a ".repeat(150000), 0);
		// A page with one line starting at paragraph 0, word 240000.
		TextPage page = new TextPage(0);
		LineInfo line = new LineInfo();
		line.setStartCursor(0, 240000);
		page.addLine(line);
		long total = sizes[0] + sizes[1] + sizes[2] + sizes[3];
		// Expected 8000 * sizes[0] / total: 80% of chapter 0's share, as 240000 of 300000 gives;
		// with 2500 of 10000 that is 2000, i.e. 20.00%.
		assertEquals((int) (8000 * sizes[0] / total), __view.painter().getTextPosition(new DrawedPage(matter, page)));
	}

	@Test
	public void theLastPageIsTheOneThatHoldsTheEndOfTheText() {
		PaintContext context = __view.__context;
		MatterContent full = new MatterContent("", "ab ".repeat(2000), 1);
		// The second argument is 0 here and 1 below; only that count of pages differs between the
		// calls.
		full.fillPages(context, 0);
		// the words of a full first page; the next word opens a line that no longer fits
		String page = "ab ".repeat((full.getPage(0).getEndIndex().getWordIndex() + 1) / 2);

		// One word more than a full page, so the text spills onto a second page.
		MatterContent wrapped = new MatterContent("", page + "ab", 1);
		wrapped.fillPages(context, 0);
		// With only page 0 laid out, that page is not the last.
		assertFalse(wrapped.isLastPage(0));
		wrapped.fillPages(context, 1);
		assertTrue(wrapped.isLastPage(1));

		// a blank line after the full page is not shown, so that page is the last
		MatterContent blank = new MatterContent("", page + "\n\n", 1);
		blank.fillPages(context, 1);
		assertEquals(1, blank.pageCount());
		assertTrue(blank.isLastPage(0));
	}

	@Test
	public void eachBuiltPageGivesItsStartCursorAndNoOtherDoes() {
		MatterContent matter = __cache.currentMatter();
		matter.fillPages(__view.__context, 1);
		for (int k = 0; k < matter.pageCount(); k++)
			assertSame(matter.getPage(k).getStartIndex(), matter.getTextCursor(k));
		assertNull(matter.getTextCursor(matter.pageCount()));
	}

	@Test
	public void theNextPageIsNotPaintedBeforeTheSettingsAreLoaded() {
		com.cyrinix.book.db.BookConfig config = Global.bookConfig;
		// Stands for settings that have not been read yet; paintNextPage must not throw.
		Global.bookConfig = null;
		try {
			__view.painter().paintNextPage(__view.__context, 1);
		} finally {
			// Restored even if paintNextPage throws, since position() in other tests reads it.
			Global.bookConfig = config;
		}
	}

	@Test
	public void imageKeywordShowsTheImageOnItsOwnLine() throws Exception {
		__activity.openChapter(2, 0);
		Bitmap screen = screen();
		MatterContent matter = __cache.currentMatter();
		TextPage page = matter.getPage(0);
		int i = 0;
		// Finds the first line of type 1 on the page.
		while (page.getLineInfo(i).getType() != 1)
			i++;
		TextCursor start = page.getLineInfo(i).getStartCursor(), end = page.getLineInfo(i).getEndCursor();
		TextElement image = matter.getParagraph(start.getParagraphIndex()).getElement(start.getWordIndex());
		// Equal start and end cursors: the line holds one element.
		assertEquals(start.getParagraphIndex() + "/" + start.getWordIndex(), end.getParagraphIndex() + "/" + end.getWordIndex());
		assertEquals(TextElement.ELEMENT_IMAGE, image.getType());
		assertEquals("lighthouse.png", image.toString());

		Bitmap asset = BitmapFactory.decodeStream(Global.LoadAssetFile("lighthouse.png"));
		PaintContext context = __view.__context;
		// Centred between the paddings: with width 460, a 200-wide image and padding 10, left is
		// 10 + 130 = 140; top counts i line heights from the top padding.
		int left = context.getPaddingLeft() + (context.getWidth() - asset.getWidth()) / 2;
		int top = context.getPaddingTop() + i * context.getLineHeight();
		// Compares one pixel 10 in from the image's corner, within assertNear's tolerance.
		assertNear(asset.getPixel(10, 10), screen.getPixel(left + 10, top + 10));
	}

	@Test
	public void readingOrderPutsChildrenAfterTheirParent() throws Exception {
		BookAnalyzer book = BookAnalyzer.Instance();
		assertEquals(Arrays.asList("Arrival", "A Year at the Light", "The Winter Log", "Departure"), book.titleList());
		assertEquals("The Winter Log", book.catalogList().get(1).getChild().get(0).getTitle());
		assertTrue(book.getMatter(2).startsWith("The winter log"));

		// depth first; an entry without content has no page but its children do
		Constructor<BookAnalyzer> constructor = BookAnalyzer.class.getDeclaredConstructor();
		// The constructor is private; a fresh instance keeps the test's entries out of Instance().
		constructor.setAccessible(true);
		BookAnalyzer other = constructor.newInstance();
		// Titles the fresh analyzer already holds are skipped below.
		int count = other.titleCount();
		// Root{A{A1}, B(empty content){B1}}: the new titles must be A, A1, B1, so A1 comes before
		// B's child and neither Root nor B appears.
		CatalogInfo root = entry(null, "Root", "r.txt"), a = entry(root, "A", "a.txt");
		entry(a, "A1", "a1.txt");
		entry(entry(root, "B", ""), "B1", "b1.txt");
		other.addChild(root);
		assertEquals(Arrays.asList("A", "A1", "B1"), other.titleList().subList(count, other.titleCount()));
	}

	@Test
	public void keywordMatchesAnImageAndNothingElse() {
		// One keyword at offset 2, one broken by a newline, one with an empty name and one never
		// closed.
		char[] text = "a [img=x.png] b [img=y.png\n] [img=] [img".toCharArray();
		String s = new String(text);
		KeywordList.MatchResult hit = KeywordList.match(text, 2);
		assertEquals(TextElement.ELEMENT_IMAGE, hit.getElement().getType());
		assertEquals("x.png", hit.getElement().toString());
		// The match ends at the first ']', the one closing the keyword at offset 2.
		assertEquals(s.indexOf(']'), hit.getEndOffset());
		assertNull(KeywordList.match(text, 0).getElement());
		assertNull(KeywordList.match(text, s.indexOf("[img=y")).getElement());
		assertNull(KeywordList.match(text, s.indexOf("[img=]")).getElement());
		assertNull(KeywordList.match(text, s.lastIndexOf('[')).getElement());
	}

	@Test
	public void pageIncludesTheCursorsFromItsStartToItsEnd() {
		TextPage page = new TextPage(0);
		// Two lines, 1/3 to 1/9 and 2/0 to 3/4; the page covers everything from the first start to
		// the last end, so 2/50 counts even past its line's words.
		for (int[] l : new int[][] { { 1, 3, 1, 9 }, { 2, 0, 3, 4 } }) {
			LineInfo line = new LineInfo();
			line.setStartCursor(l[0], l[1]);
			line.setEndCursor(l[2], l[3]);
			page.addLine(line);
		}
		assertTrue(page.include(new TextCursor(1, 3)));
		assertTrue(page.include(new TextCursor(2, 50)));
		assertTrue(page.include(new TextCursor(3, 4)));
		assertFalse(page.include(new TextCursor(1, 2)));
		assertFalse(page.include(new TextCursor(3, 5)));
		assertFalse(page.include(new TextCursor(0, 20)));
	}

	/**
	 * A catalog node hung under parent; null makes it a root.
	 */
	private static CatalogInfo entry(CatalogInfo parent, String title, String content) {
		CatalogInfo entry = new CatalogInfo();
		entry.setTitle(title);
		entry.setContent(content);
		if (parent != null)
			parent.addChild(entry);
		return entry;
	}

	// What paint draws into the footer on the first page of the chapter.
	private List<String> footer(int chapter) throws Exception {
		__activity.openChapter(chapter, 0);
		screen();
		final List<String> drawn = new ArrayList<String>();
		// Records each footer string handed to the left and right draw calls instead of drawing
		// it.
		PaintContext context = new PaintContext(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), 460, 0, 800) {
			@Override
			public void drawStringOnLeft(int left, int top, int right, String text, int size, int direction) {
				drawn.add(text);
			}

			@Override
			public void drawStringOnRight(int right, int top, String text, int size) {
				drawn.add(text);
			}
		};
		// Paints the chapter's first page straight into the recording context.
		__view.painter().paint(context, new DrawedPage(__cache.currentMatter(), __cache.currentMatter().getPage(0)));
		return drawn;
	}

	private static String position() {
		// "chapter/page"; page -1 is the cover.
		return Global.bookConfig.getPageIndex() + "/" + Global.bookConfig.getScrollY();
	}

	// Draws the screen once the neighbour chapters are loaded, as turning needs them.
	private Bitmap screen() throws Exception {
		// Polls until the chapters before and after the current one are loaded; at the first or
		// last chapter that side is skipped.
		final int c = __cache.currentMatter().index(), last = BookAnalyzer.Instance().titleCount() - 1;
		await(() -> (c == 0 || __cache.getMatterContent(c - 1) != null) && (c == last || __cache.getMatterContent(c + 1) != null));
		// Runs what was posted to the main looper, so the drawn frame is current.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = __activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	// A tap in the bottom band, at the left or right edge.
	private void tap(float x) {
		// Both events are at y 790, near the bottom of the 800-pixel screen.
		long t = SystemClock.uptimeMillis();
		__view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 790, 0));
		__view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 790, 0));
		// Advances the main looper's clock by a second so delayed work from the tap runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void turn(int step) throws Exception {
		screen();
		final String before = position();
		// 470 is at the right edge and turns forward; 5 is at the left edge and turns back.
		tap(step > 0 ? 470 : 5);
		await(() -> !before.equals(position()));
		// the flip thread leaves its animation right after it moves the position
		Thread.sleep(200);
		// Waits for the new neighbour chapters and draws the turned page.
		screen();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 250 polls 20 ms apart, about five seconds; the final assert fails the test on
		// timeout.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	// RGB_565 page bitmaps keep 5 or 6 bits of each channel.
	private static void assertNear(int expected, int actual) {
		// The largest per-channel difference; cutting 8 bits to 5 loses at most 7, so 10 leaves
		// room.
		int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(
				Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
		assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), d <= 10);
	}
}
