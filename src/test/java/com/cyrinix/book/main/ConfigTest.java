/*
 * Tests that open the app's Config settings screen from the reader's menu, change values through
 * its edit dialogs and check both the list and the reader after back. The Robolectric Config
 * annotation is written out in full, because Config here names the settings activity in this
 * package. openConfig fills the intent and config fields that back() needs to return a result.
 * draw returns the screen bitmap, so colour changes can be counted pixel by pixel.
 */
package com.cyrinix.book.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.resource.BookOriginalInfo;
import com.cyrinix.book.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen as the reader's menu opens it, and the reader once it is closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
public class ConfigTest {
	/**
	 * Kept so tests can destroy the reader before building a new one.
	 */
	private ActivityController<FlipBookActivity> controller;
	private FlipBookActivity reader;
	private Intent intent;
	private Config config;

	@Before
	public void openTheFirstChapter() {
		controller = Robolectric.buildActivity(FlipBookActivity.class).setup();
		reader = controller.get();
		draw(reader);
		// Leaves the cover for chapter 1's first page, so text is on screen for the line-count and
		// colour checks.
		reader.openChapter(1, 0);
		draw(reader);
	}

	private static Bitmap draw(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private ListView openConfig() {
		shadowOf(reader).clickMenuItem(R.string.menu_config);
		intent = shadowOf(reader).getNextStartedActivity();
		// Runs posted work so the list has its seven rows laid out.
		config = Robolectric.buildActivity(Config.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) config.findViewById(R.id.result_config);
	}

	private static void enter(ListView list, int row, String text) {
		// Tapping a row opens an AlertDialog whose view is an EditText; the positive button
		// applies the typed text.
		list.performItemClick(list.getChildAt(row), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String value(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.config_value_text)).getText().toString();
	}

	// back key on the settings screen, then the reader takes the result
	private Bitmap back() {
		config.onBackPressed();
		// Only the result code is passed back, with null data, as the settings screen returns it
		// on back.
		shadowOf(reader).receiveResult(intent, shadowOf(config).getResultCode(), null);
		return draw(reader);
	}

	private static int count(Bitmap bitmap, int color) {
		// getPixels fills the array row by row; the loop then counts only exact ARGB matches.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int n = 0;
		for (int pixel : pixels)
			if (pixel == color)
				n++;
		return n;
	}

	@Test
	public void listsTheSevenSettingsWithTheirValues() {
		ListView list = openConfig();
		String[] labels = { "Font size", "Line space", "Stay screen", "Font colour (day)", "Font colour (night)",
				"Background (day)", "Background (night)" };
		// Defaults: the numbers are plain, and the colours are #AARRGGBB with FF alpha.
		String[] values = { "22", "6", "0", "#FF000000", "#FFC8C8C8", "#FFF5EEDC", "#FF202020" };
		assertEquals(7, list.getChildCount());
		for (int i = 0; i < 7; i++) {
			View row = list.getChildAt(i);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.config_title)).getText());
			assertEquals(values[i], value(list, i));
			View color = row.findViewById(R.id.config_value_color);
			// Only the four colour rows, 3 to 6, show a swatch.
			assertEquals(i >= 3 ? View.VISIBLE : View.GONE, color.getVisibility());
			if (i >= 3)
				assertEquals((int) Long.parseLong(values[i].substring(1), 16), ((ColorDrawable) color.getBackground()).getColor());
		}
	}

	@Test
	public void newFontSizeLaysThePageOutAgain() {
		// Line count of page 0 at the default size of 22.
		int lines = Global.mainView.painter().getMatterCache().currentMatter().getPage(0).lineCount();
		ListView list = openConfig();
		enter(list, 0, "36");
		assertEquals("36", value(list, 0));
		back();
		int relaid = Global.mainView.painter().getMatterCache().currentMatter().getPage(0).lineCount();
		// A larger font fits fewer lines on the same page.
		assertTrue(lines + " lines at 22, " + relaid + " at 36", relaid < lines);
		// After laying out again, the reader stays on page 0.
		assertEquals(0, Global.bookConfig.getScrollY());
	}

	@Test
	public void colourChangeShowsOnThePage() {
		// Before the change there is no pure red pixel on screen.
		assertEquals(0, count(draw(reader), 0xFFFF0000));
		// Row 3 is the day font colour; six hex digits are accepted, and row values are shown with
		// FF alpha added.
		enter(openConfig(), 3, "#FF0000");
		// More than 1000 pure red pixels means the page text was redrawn in the new colour.
		assertTrue(count(back(), 0xFFFF0000) > 1000);
	}

	@Test
	public void inputThatIsNotAValueChangesNothing() {
		ListView list = openConfig();
		// A word where a number is expected, and an empty colour; neither changes the list or
		// bookConfig.
		enter(list, 0, "big");
		enter(list, 4, "");
		assertEquals("22", value(list, 0));
		assertEquals("#FFC8C8C8", value(list, 4));
		assertEquals(22, Global.bookConfig.getFontSize());
		assertEquals(0xFFC8C8C8, Global.bookConfig.getNightFontColor());
	}

	@Test
	public void settingsAreStillTheNewOnesAfterARestart() {
		ListView list = openConfig();
		// Row 1 is line space, row 6 is the night background.
		enter(list, 1, "12");
		enter(list, 6, "#000080");
		back();
		controller.pause().stop().destroy();
		reader = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		draw(reader);
		list = openConfig();
		assertEquals("12", value(list, 1));
		// The six-digit input is shown with its FF alpha.
		assertEquals("#FF000080", value(list, 6));
	}

	@Test
	public void aSecondBookKeepsItsOwnSettingsBesideTheFirstOnes() {
		// The private field is read and set by reflection; the finally block puts the old value
		// back, because the BookOriginalInfo instance outlives this test.
		Object id = ReflectionHelpers.getField(BookOriginalInfo.Instance(), "__bookId");
		ReflectionHelpers.setField(BookOriginalInfo.Instance(), "__bookId", "another-book");
		try {
			controller.pause().stop().destroy();
			// A new reader that is built under the other book id.
			controller = Robolectric.buildActivity(FlipBookActivity.class).setup();
			reader = controller.get();
			draw(reader);
			enter(openConfig(), 0, "30");
			back();
			controller.pause().stop().destroy();
			reader = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
			draw(reader);
			// A reader built again under the same other id reads back its own value of 30.
			assertEquals("30", value(openConfig(), 0));
		} finally {
			ReflectionHelpers.setField(BookOriginalInfo.Instance(), "__bookId", id);
		}
	}

	@Test
	public void cancelButtonFinishesTheScreen() {
		openConfig();
		// The cancel button alone must finish the screen.
		config.findViewById(R.id.btn_cancel_config).performClick();
		assertTrue(config.isFinishing());
	}
}
