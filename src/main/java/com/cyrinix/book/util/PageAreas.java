package com.cyrinix.book.util;

import android.graphics.Path;

/**
 * Clip areas of a curl frame: where the next page shows and where the turning page's back lies.
 */
public class PageAreas {
	public Path nextPath;
	public Path backPath;
}
