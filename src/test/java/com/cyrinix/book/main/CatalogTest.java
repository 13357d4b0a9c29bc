/*
 * Tests that open the Catalog screen from the reader's menu over the sample book's four chapters.
 * The setup keeps the intent the reader started, so that choosing a chapter can be handed back to
 * the reader with receiveResult. rows turns every laid-out row into left padding, title and icon
 * resource id, so one string compare checks indent, text and expand state together.
 */
package com.cyrinix.book.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The catalog as the reader's menu opens it, over the sample book's chapters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CatalogTest {
	private FlipBookActivity reader;
	private Intent intent;
	private Catalog catalog;
	private ListView list;

	@Before
	public void openCatalogFromTheMenu() {
		reader = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		// The reader is drawn before the menu click so it is laid out and its book loaded.
		draw(reader);
		shadowOf(reader).clickMenuItem(R.string.menu_catalog);
		intent = shadowOf(reader).getNextStartedActivity();
		catalog = Robolectric.buildActivity(Catalog.class, intent).setup().get();
		list = (ListView) catalog.findViewById(R.id.title_content);
		// Runs posted work so the list has laid out its rows before tests read children.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void draw(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private String rows() {
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Child 2 holds the title and child 0 the icon; getCreatedFromResId gives the drawable
			// id. For example, the indented child row reads "50:The Winter Log:" followed by the
			// id of menu_blank.
			rows += row.getPaddingLeft() + ":" + ((TextView) row.getChildAt(2)).getText() + ":"
					+ shadowOf(row.getChildAt(0).getBackground()).getCreatedFromResId() + " ";
		}
		return rows;
	}

	private void tap(int row) {
		list.getChildAt(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTheTopLevelChaptersUnderTheBookName() {
		assertEquals("A Year at the Light", ((TextView) catalog.findViewById(R.id.catalog_bookname)).getText());
		// Closed, there are three top-level rows; only the middle one has a child, so only it
		// shows unexpand.
		assertEquals("0:Arrival:" + R.drawable.menu_blank + " 0:A Year at the Light:" + R.drawable.unexpand
				+ " 0:Departure:" + R.drawable.menu_blank + " ", rows());
	}

	@Test
	public void aParentChapterOpensToShowItsChildAndClosesAgain() {
		String closed = rows();
		tap(1);
		// After opening, the parent shows expand, and its child is inserted below it with a left
		// padding of 50.
		assertEquals("0:Arrival:" + R.drawable.menu_blank + " 0:A Year at the Light:" + R.drawable.expand
				+ " 50:The Winter Log:" + R.drawable.menu_blank + " 0:Departure:" + R.drawable.menu_blank + " ", rows());
		tap(1);
		assertEquals(closed, rows());
	}

	@Test
	public void choosingAChapterShowsItsFirstPage() {
		// With the parent closed, row 2 is Departure.
		tap(2);
		assertTrue(catalog.isFinishing());
		assertEquals("Departure", shadowOf(catalog).getResultIntent().getStringExtra("SEL_TITLE"));
		shadowOf(reader).receiveResult(intent, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
		draw(reader);
		// Departure is chapter index 3 (Arrival 0, A Year at the Light 1, The Winter Log 2), shown
		// from page 0.
		assertEquals(3, Global.bookConfig.getPageIndex());
		assertEquals(0, Global.bookConfig.getScrollY());
		assertEquals("Departure", Global.mainView.painter().getMatterCache().currentMatter().getTitle());
	}
}
