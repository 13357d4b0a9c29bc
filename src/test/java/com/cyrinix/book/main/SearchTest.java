/*
 * Tests of SearchActivity opened from the reader's menu. The search text and results live in
 * static fields of the app's Config class, which survive the screen; setup clears them so no test
 * starts with another's results. expectedTitles counts hits straight from the chapter text assets,
 * and the list must match that count and order. tappingAHitShowsThePageThatHoldsIt returns every
 * hit's result to the reader and checks that the shown page spans the word. A separate test calls
 * KMP directly.
 */
package com.cyrinix.book.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.resource.BookAnalyzer;
import com.cyrinix.book.text.MatterContent;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.text.TextElement;
import com.cyrinix.book.text.TextPage;
import com.cyrinix.book.util.Global;
import com.cyrinix.book.util.KMP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Search through the reader's menu, on the words "lamp" and "winter" and a blank input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SearchTest {
	/**
	 * In asset order: chapter1.txt to chapter4.txt are chapters 0 to 3.
	 */
	private static final String[] TITLES = { "Arrival", "A Year at the Light", "The Winter Log", "Departure" };
	private FlipBookActivity __reader;
	private Intent __searchIntent;

	@Before
	public void startReader() {
		com.cyrinix.book.main.Config.setSearchText("");
		// Without this, results of an earlier test would show when the screen first opens.
		com.cyrinix.book.main.Config.__search = null;
		__reader = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		idle();
	}

	// runs what is posted and draws the reader as a person would see it
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		View screen = __reader.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private SearchActivity openSearch() {
		shadowOf(__reader).clickMenuItem(R.string.menu_search);
		__searchIntent = shadowOf(__reader).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, __searchIntent).setup().get();
		idle();
		return search;
	}

	private void search(SearchActivity search, String text) {
		((EditText) search.findViewById(R.id.text_search)).setText(text);
		search.findViewById(R.id.btn_search).performClick();
		idle();
	}

	// each listed hit as its two text views show it
	private static List<CharSequence[]> rows(SearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.result_content);
		List<CharSequence[]> rows = new ArrayList<CharSequence[]>();
		// The adapter is null before the first search; getView with null builds each row,
		// including off-screen ones.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(new CharSequence[] { ((TextView) row.findViewById(R.id.item_title)).getText(),
					((TextView) row.findViewById(R.id.item_text)).getText() });
		}
		return rows;
	}

	/**
	 * Turns the rows into one string, title | snippet per line, so two result lists can be
	 * compared.
	 */
	private static String text(List<CharSequence[]> rows) {
		StringBuilder s = new StringBuilder();
		for (CharSequence[] row : rows) {
			s.append(row[0]).append(" | ").append(row[1]).append('\n');
		}
		return s.toString();
	}

	// the chapter title of each occurrence of the word in the chapter files, in order
	private List<String> expectedTitles(String word) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (int c = 0; c < TITLES.length; c++) {
			InputStream in = __reader.getAssets().open("chapter" + (c + 1) + ".txt");
			// The \A delimiter makes the whole file one token; lowercasing matches the lowercase
			// search words.
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().toLowerCase();
			// Searching again from at + 1 also counts overlapping occurrences.
			for (int at = text.indexOf(word); at >= 0; at = text.indexOf(word, at + 1)) {
				titles.add(__reader.getString(R.string.search_title_format, TITLES[c]));
			}
		}
		return titles;
	}

	@Test
	public void listsEveryHitWithChapterTitleAndMarkedWord() throws Exception {
		SearchActivity search = openSearch();
		for (String word : new String[] { "lamp", "winter" }) {
			search(search, word);
			List<String> titles = new ArrayList<String>();
			for (CharSequence[] row : rows(search)) {
				titles.add(row[0].toString());
				Spanned snippet = (Spanned) row[1];
				boolean marked = false;
				// At least one coloured span must cover exactly the search word, in any case.
				for (ForegroundColorSpan span : snippet.getSpans(0, snippet.length(), ForegroundColorSpan.class)) {
					marked |= snippet.subSequence(snippet.getSpanStart(span), snippet.getSpanEnd(span)).toString()
							.equalsIgnoreCase(word);
				}
				assertTrue(word + " not marked in: " + snippet, marked);
			}
			// Order and count must match the assets, one formatted title per occurrence.
			assertEquals(expectedTitles(word), titles);
		}
	}

	@Test
	public void wordNotInTheBookListsNothing() {
		SearchActivity search = openSearch();
		search(search, "xylophone");
		assertEquals(0, rows(search).size());
	}

	@Test
	public void aWordIsFoundRightAfterALongerStartOfIt() {
		// In "aaaab" the first three a's match, then the pattern's b meets an a. The search must
		// fall back to a shorter prefix rather than skip ahead, and so finds "aaab" at offset 1.
		KMP kmp = new KMP("aaaab", "aaab");
		assertTrue(kmp.match());
		assertEquals(1, kmp.getIndex()[0]);
	}

	@Test
	public void blankInputChangesNothing() {
		SearchActivity search = openSearch();
		search(search, "lamp");
		String before = text(rows(search));
		// Spaces only: the earlier results and the stored text stay.
		search(search, "   ");
		assertEquals(before, text(rows(search)));
		assertEquals("lamp", com.cyrinix.book.main.Config.getSearchText());
	}

	@Test
	public void reopeningShowsTheLastTextAndResults() {
		SearchActivity search = openSearch();
		search(search, "winter");
		String before = text(rows(search));
		search.findViewById(R.id.btn_cancel_search).performClick();
		assertTrue(search.isFinishing());
		search = openSearch();
		assertEquals("winter", ((EditText) search.findViewById(R.id.text_search)).getText().toString());
		assertEquals(before, text(rows(search)));
	}

	@Test
	public void tappingAHitShowsThePageThatHoldsIt() {
		for (String word : new String[] { "lamp", "winter" }) {
			// One search fills Config.__search, and each reopened screen lists those same hits.
			search(openSearch(), word);
			int hits = com.cyrinix.book.main.Config.__search.size();
			for (int i = 0; i < hits; i++) {
				SearchActivity search = openSearch();
				ListView list = (ListView) search.findViewById(R.id.result_content);
				// Clicks position i with no row view; the click alone must end the screen with the
				// hit in the result.
				list.performItemClick(null, i, i);
				assertTrue(search.isFinishing());
				Intent hit = shadowOf(search).getResultIntent();
				shadowOf(__reader).receiveResult(__searchIntent, shadowOf(search).getResultCode(), hit);
				idle();
				// The chapter and offset come back as string extras.
				int chapter = Integer.parseInt(hit.getStringExtra("search_chapter"));
				int start = Integer.parseInt(hit.getStringExtra("search_start"));
				assertEquals(chapter, Global.bookConfig.getPageIndex());
				// The offset points at the word in the chapter's raw text, ignoring case.
				assertTrue(BookAnalyzer.Instance().getMatter(chapter).regionMatches(true, start, word, 0, word.length()));
				MatterContent matter = Global.mainView.painter().getMatterCache().currentMatter();
				TextPage page = matter.getPage(Global.bookConfig.getScrollY());
				TextElement first = element(matter, page.getStartIndex());
				TextElement last = element(matter, page.getEndIndex());
				// The word must lie between the first element's offset and the end of the last
				// element on the shown page.
				assertTrue(word + " " + i + " at " + start + " not on the shown page",
						first.getOffset() <= start && start + word.length() <= last.getOffset() + last.__length);
			}
		}
	}

	private static TextElement element(MatterContent matter, TextCursor cursor) {
		// The cursor's paragraph and word indexes lead to the element, which holds its text
		// offset.
		return matter.getParagraph(cursor.getParagraphIndex()).getElement(cursor.getWordIndex());
	}
}
