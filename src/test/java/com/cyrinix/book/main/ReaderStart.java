/*
 * Builds the reader with the app's manifest and resources, runs its posted work and writes the
 * screen to target/reader.png under the working directory. writeScreen draws any laid-out view
 * into a PNG and prints the absolute path of the file.
 */
package com.cyrinix.book.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric hosts the real FlipBookActivity with the real manifest,
 * resources and sample book, lets it draw, and writes its screen to target/reader.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ReaderStart {

	@Test
	public void start() throws Exception {
		FlipBookActivity activity = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		writeScreen(activity.getWindow().getDecorView(), new File("target/reader.png"));
	}

	static void writeScreen(View view, File file) throws Exception {
		// Uses the view's current size; a view that is not laid out has width 0, and createBitmap
		// throws for that.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Creates target if it is missing; the result of mkdirs is not checked.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect on it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("reader screen written to " + file.getAbsolutePath());
	}
}
