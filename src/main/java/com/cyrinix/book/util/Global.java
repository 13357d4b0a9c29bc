/*
 * Process-wide static state and helpers shared by the reader's activities and views. The main
 * activity, context, config, catalog, main view and bookmark analyzer are plain static fields
 * assigned from outside this class. The font, the page, border and cover bitmaps, and the
 * per-title file sizes are built lazily on first request and cached for the life of the process,
 * so they reflect the book info and resources at that first call. Most helpers dereference context
 * or mainActivity, which must be set before they are called.
 */
package com.cyrinix.book.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrinix.book.db.BookConfig;
import com.cyrinix.book.main.BookMarkActivity;
import com.cyrinix.book.main.Catalog;
import com.cyrinix.book.main.Config;
import com.cyrinix.book.main.FlipBookActivity;
import com.cyrinix.book.main.R;
import com.cyrinix.book.resource.BookAnalyzer;
import com.cyrinix.book.resource.BookOriginalInfo;
import com.cyrinix.book.text.MatterCursor;
import com.cyrinix.book.view.PaintContext;
import com.cyrinix.book.view.TextPageWidget;

import java.io.InputStream;

public class Global {
	public static Context context = null;
	public static FlipBookActivity mainActivity = null;
	public static BookConfig bookConfig = null;
	public static Config config = null;
	public static Catalog catalog = null;
	public static TextPageWidget mainView = null;
	public static BookMarkActivity bookmarkActivity = null;
	public static PaintContext paintContext = null;
	
	public static BookMarkAnalyzer bookmarkAnalyzer = null;
	
	public static int pageIndex = -1;
	

	private static Typeface DEFAULT_FONT = null;
	 
	/**
	 * Picks the face from the book's font code: 0 serif, 1 sans serif, 2 monospace, and 3 an asset
	 * file named by getFontFile, which falls back to serif if loading throws. Any other code
	 * leaves DEFAULT_FONT null, so null is returned and the lookup runs again on the next call.
	 */
	public static Typeface getTypeface() {
		if(DEFAULT_FONT != null)
			return DEFAULT_FONT;
		
		int fontName = BookOriginalInfo.Instance().getFontName();
		
		switch(fontName) {
		case 0: 
			DEFAULT_FONT = Typeface.create(Typeface.SERIF, Typeface.NORMAL); 
			break;
		case 1:
			DEFAULT_FONT = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			break;
		case 2: 
			DEFAULT_FONT = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL); 
			break;
		case 3:
			// font file bundled in the assets
			String fontFile = BookOriginalInfo.Instance().getFontFile();
			AssetManager am = context.getAssets();
			try {
				DEFAULT_FONT = Typeface.createFromAsset(am, fontFile);
			} catch(Exception ex) {
				DEFAULT_FONT = Typeface.create(Typeface.SERIF, Typeface.NORMAL);  
			}
			break;
		}
		return DEFAULT_FONT;
	}
	
	/**
	 * Shows the text as a dialog title with one OK button that only dismisses, and needs
	 * mainActivity. The int overload instead shows a long, centred toast of that string resource
	 * through context.
	 */
	public static void showHint(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(text);
		builder.setPositiveButton(R.string.button_ok, null);
		builder.show();
	}
	public static void showHint(int id) {
		Toast mToast = Toast.makeText(context, id, Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}

	/**
	 * Android requires requestWindowFeature before the activity sets its content view, so call
	 * this early in onCreate.
	 */
	public static void setFullScreen(Activity act) {
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Returns null when the asset cannot be opened, because every exception is swallowed. The
	 * caller owns the stream and should release it with closeStream.
	 */
	public static InputStream LoadAssetFile(String file) {
		InputStream is = null;
   		try {
   			AssetManager am = context.getAssets();
   			is = am.open(file);
   		} catch(Exception e) {
   		}
   		
   		return is;
	}

	/**
	 * Closes a stream from LoadAssetFile; a null stream or a failed close is ignored.
	 */
	public static void closeStream(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch(Exception e) {
		}
	}

	
	/**
	 * Turns backslashes into slashes, then keeps the text after the last slash. For example,
	 * "a\\b/c.txt" gives "c.txt". A path with no separator comes back whole, because lastIndexOf
	 * returns -1 and substring(0) follows.
	 */
	public static String extractFileName (String path) {
		String file = path.replaceAll("\\\\", "/");
		int pos = file.lastIndexOf("/");
		
		return file.substring(pos+1);
	}
	
	public static String getStringFromResource(int id) {
		Resources res = context.getResources();
		return res.getText(id).toString();
	}
	
	private static Bitmap __bmpPage = null;
	/**
	 * Decoded from resources once and then shared. getBorderBitmap works the same way.
	 */
	public static Bitmap getPageBitmap() {
		if(null == __bmpPage) {
			__bmpPage = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.pagebg);
		}
		
		return __bmpPage;
	}
	
	private static Bitmap __bmpBorder = null;
	public static Bitmap getBorderBitmap() {
		if(null == __bmpBorder) {
			__bmpBorder = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.pagebd);
		}
		
		return __bmpBorder;
	}
	
	private static Bitmap __bmpCover = null;
	/**
	 * Decodes the cover as a mutable ARGB_8888 copy so a shadow strip can be drawn onto it, at the
	 * right edge when the text direction is 1 and at the left edge otherwise. The shadow is scaled
	 * to the cover height before drawing, which makes the source rectangle's height match it.
	 */
	public static Bitmap getCoverBitmap() {
		if(null == __bmpCover) {
			Paint cvb = new Paint();
			Resources res = mainActivity.getResources();
			__bmpCover = BitmapFactory.decodeResource(res, R.drawable.cover).copy(Bitmap.Config.ARGB_8888, true);
			
			Bitmap cvBitmap = null;
			if(BookOriginalInfo.Instance().getTextDirection() == 1) {
				cvBitmap = BitmapFactory.decodeResource(res, R.drawable.cover_right_shadow);
			} else {
				cvBitmap = BitmapFactory.decodeResource(res, R.drawable.cover_left_shadow);
			}
			
			Canvas cvs = new Canvas(__bmpCover);
			Rect src = new Rect(0, 0, cvBitmap.getWidth(), __bmpCover.getHeight());
			
			RectF dst = null;
			if(BookOriginalInfo.Instance().getTextDirection() == 1) {
				dst = new RectF((__bmpCover.getWidth()-cvBitmap.getWidth()), 0, __bmpCover.getWidth(), __bmpCover.getHeight());
			} else {
				dst = new RectF(0, 0, cvBitmap.getWidth(), __bmpCover.getHeight());
			}

			cvBitmap = Bitmap.createScaledBitmap(cvBitmap, cvBitmap.getWidth(), __bmpCover.getHeight(), true);
			
			cvs.drawBitmap(cvBitmap, src, dst, cvb);
			// Only the scaled temporary is recycled here. The cover keeps the pixels already drawn
			// into it.
			cvBitmap.recycle();
			cvBitmap = null;
		}
		
		return __bmpCover;
	}
	
	private static long[] __sizes = null;
	/**
	 * Holds one size per title from BookAnalyzer, filled on the first call. The cached array
	 * itself is returned, so a caller's changes to it persist.
	 */
	public static long[] getFileSizes() {
		if(null == __sizes) {
			int count = BookAnalyzer.Instance().titleCount();
			
			__sizes = new long[count];
			for(int i = 0;i < count;i++) {
				__sizes[i] = BookAnalyzer.Instance().getFileSize(i);
			}
		}
		
		return __sizes;
	}

	/**
	 * Builds a new cursor from bookConfig's page index and scroll y on each call, or returns null
	 * before bookConfig is set.
	 */
	public static MatterCursor getCurrentMatter() {
		return bookConfig == null ? null : new MatterCursor(bookConfig.getPageIndex(), bookConfig.getScrollY());
	}

	/**
	 * The screen width and height methods read the default display's metrics afresh on each call.
	 */
	public static int getScreenWidth(Activity act) {
		DisplayMetrics dm = new DisplayMetrics(); 
		act.getWindowManager().getDefaultDisplay().getMetrics(dm); 		
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Activity act) {
		DisplayMetrics dm = new DisplayMetrics(); 
		act.getWindowManager().getDefaultDisplay().getMetrics(dm); 		
		return dm.heightPixels;
	}
}
