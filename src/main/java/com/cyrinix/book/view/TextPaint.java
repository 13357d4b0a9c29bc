/*
 * Renders book pages onto a PaintContext, taking font size, line spacing and day or night colors
 * from the global BookConfig and page layout from a MatterCache. A page is chosen by flip
 * direction, by page index or by text cursor; paint then draws the page bitmap, each laid-out line
 * as text or a scaled asset image, and a footer with reading percentage, chapter title and clock.
 * The page position lives both in BookConfig's scrollY and in the cache's current page, and
 * savePageIndex and synCurrentIndex keep the two aligned. Page index -1 in chapter 0 stands for
 * the cover bitmap.
 */
package com.cyrinix.book.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.Log;

import com.cyrinix.book.db.BookConfig;
import com.cyrinix.book.resource.BookOriginalInfo;
import com.cyrinix.book.text.LineInfo;
import com.cyrinix.book.text.MatterCache;
import com.cyrinix.book.text.MatterCache.DrawedPage;
import com.cyrinix.book.text.MatterContent;
import com.cyrinix.book.text.MatterCursor;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.text.TextElement;
import com.cyrinix.book.text.TextPage;
import com.cyrinix.book.text.TextParagraph;
import com.cyrinix.book.util.Constants;
import com.cyrinix.book.util.Global;

import java.io.InputStream;
import java.util.Date;

public class TextPaint {

	/**
	 * Compared with BookOriginalInfo's text direction; only the value 1 triggers right alignment
	 * of lines and title-first footers.
	 */
	private static final int TEXT_LEFT_TO_RIGHT = 0;
	private static final int TEXT_RIGHT_TO_LEFT = 1;
	/**
	 * Static, so the flag is shared by every instance; paintNextPage sets it on each page it
	 * draws.
	 */
	private static boolean nextIsCover = false;
	
	public MatterCache __matterCache = new MatterCache();
	
	public TextPaint()
	{
		
	}
	
	public MatterCache getMatterCache()
	{
		return __matterCache;
	}
	//获得当前章节游标
	public TextCursor getCurrentCursor()
	{
		// Null when no chapter is loaded or there is no config; otherwise the cursor comes from
		// scrollY, which savePageIndex uses to store the current page index.
		if (__matterCache.currentMatter()==null || Global.bookConfig==null)
			return null;
		return __matterCache.currentMatter().getTextCursor(Global.bookConfig.getScrollY());
	}
	
	public boolean hasText()
	{
		return !__matterCache.isNull();
	}
	
	public boolean ready()
	{
		return __matterCache.completed();
	}
	
	//清空
	public void clear()
	{
		__matterCache.clear();
	}
	//刷新对齐
	public void refresh()
	{				
		// The value returned by getPageIndex is what selects the cache's current chapter here.
		BookConfig config = Global.bookConfig;
		if (config!=null)
			__matterCache.setCurrentMatter(config.getPageIndex());
	}
	
	private void initFont(PaintContext context)
	{
		BookConfig config = Global.bookConfig;			
		if (config!=null)
		{
			// Typeface is set before colors; day mode picks the day colors and any other mode the
			// night colors.
			context.initTypeface(config.getFontSize(),config.getLineSpace());
			if (config.getDayNightMode()==Constants.SHOW_MODE_DAY)
				context.setColor(config.getDayFontColor(), config.getDayBackground());
			else
				context.setColor(config.getNightFontColor(), config.getNightBackground());		
		}				
	}
	
	public boolean getNextIsCover()
	{
		return nextIsCover;
	}
	
	public void setNextIsCover(boolean isCover)
	{
		nextIsCover = isCover;
	}
	
	public void paintNextPage(PaintContext context,int scrollDirection)
	{
		
		Log.i(null,"paintNextPageStart:");
		initFont(context);
	    BookConfig config = Global.bookConfig;  
	    if (config!=null)
	    {
	    	// Config is refreshed before the cache is asked for the next page; a null result draws
	    	// nothing, and the COVER sentinel, compared by reference, draws the cover bitmap
	    	// instead of text.
	    	config.refresh();
	    	Log.i(null,"config != null:");
	    	DrawedPage drawedPage = __matterCache.getNextPage(context, scrollDirection);
	    	if (drawedPage!=null)
	    	{	    		
	    		if (drawedPage == DrawedPage.COVER)
	    		{
	    			nextIsCover = true;
	    			context.drawBitmap(Global.getCoverBitmap());
	    		}
	    		else
	    		{
	    			nextIsCover = false;
		    		paint(context,drawedPage);	    			    			
	    		}
	    	}
	    }
	}
	
	public MatterCursor getNextMatter(int scrollDirection)
	{
		return __matterCache.getNextPagePosition(scrollDirection);
	}
	
	public void moveToNextPage(int direction)
	{
		BookConfig config = Global.bookConfig;			
	    if (config!=null)
	    {
	    	// A null cursor means no move happened, so the stored chapter and page stay unchanged.
	    	MatterCursor mCursor = __matterCache.moveToNextPage(direction);
	    	if (mCursor!=null)
				config.updatePosition(mCursor.chapterIndex(),mCursor.pageIndex());	
	    	
	    }
	}
	
	public boolean canFlip(int direction)
	{
		return __matterCache.canFlip(direction);
	}
	
	//是否封面
	public boolean isCover()
	{
		return __matterCache.isCover();
	}
	
	public boolean canFlip(int chapter,int page,int direction)
	{
		return __matterCache.canFlip(chapter, page, direction);
	}
	
	//保存当前页号
	public void savePageIndex(int page)
	{
		BookConfig config = Global.bookConfig;			
	    if (config!=null)
	    {
	    	// Writes scrollY and the cache page together so getCurrentCursor and the cache agree.
	    	config.setScrollY(page);
	    	__matterCache.setCurrentPage(page);
	    }
	}
	//同步当前游标
	public void synCurrentIndex()
	{
		BookConfig config = Global.bookConfig;			
	    if (config!=null)
	    	__matterCache.setCurrentPage(config.getScrollY());
	}
	//根据页号绘制
	public void paintByIndex(PaintContext context,int pageIndex)		
	{
	   // Clamps the index: for chapters above 0 the lowest page is 0, while chapter 0 allows -1
	   // for the cover. For example, chapter 2 with index -3 becomes 0 and is saved. The current
	   // chapter must already be set, as it is dereferenced without a check.
	   int currentMatterIndex = __matterCache.currentMatter().index();
	   if (currentMatterIndex>0)
	   {
		   //第一页
		   if (pageIndex<0)
		   {				   
			   pageIndex = 0;
			   savePageIndex(pageIndex);				   
		   }
	   }
	   else
	   {//第一章，第一页前一页是封面
		   if (pageIndex<-1)
		   {					 
			   pageIndex = -1;
			   savePageIndex(pageIndex);				   
		   }
	   }
	   // Runs before fillPages so the context already carries the configured size and spacing when
	   // pages are added.
	   initFont(context); 				    	    	
	   //剩余内容不够时候，填充
	   if (pageIndex>=__matterCache.currentMatter().pageCount())
	   {		
		   __matterCache.currentMatter().fillPages(context,pageIndex);
	   }	   
	   //最后一页
	   if (pageIndex>=__matterCache.currentMatter().pageCount())
	   {		  
		   // If fillPages could not reach the index, it falls back to the last page: asking for 7
		   // when only 6 pages exist after filling saves and draws page 5.
		   pageIndex = __matterCache.currentMatter().pageCount()-1;
		   savePageIndex(pageIndex);
	   }
       // Sets the cache page from scrollY, which equals pageIndex only when a clamp above saved
       // it.
       synCurrentIndex(); 	 			   
	   //第一章&第一页，封面
	   if (pageIndex == -1 && currentMatterIndex==0)			   
		   context.drawBitmap(Global.getCoverBitmap());
	   else	
	   {
		   MatterContent matter = __matterCache.currentMatter();
		   TextPage page = __matterCache.currentMatter().getPage(pageIndex);
		   DrawedPage drawedPage = new DrawedPage(matter,page);
		   paint(context,drawedPage);
	   }
		
	}
	//按游标绘制
	public void paintByCursor(PaintContext context,TextCursor cursor)
	{		
		     initFont(context);    
			 if (cursor == TextCursor.COVER)
			 {
				 savePageIndex(-1);
				 context.drawBitmap(Global.getCoverBitmap());
			 }
			 else
			 {
				 TextPage foundPage = null;
				 // The scan does not stop at a match, so if several laid-out pages include the
				 // cursor the last one is saved and drawn.
				 for(int k=0;k<__matterCache.currentMatter().pageCount();k++)
	             {
					 TextPage page = __matterCache.currentMatter().getPage(k);
		             if (page.include(cursor))
		             {
		            	 foundPage = page; 
		            	 
		            	 savePageIndex(k);
		             }
	             }
		         if (foundPage==null)
		         {		        	 
		         		// Each pass asks fillPages for the position equal to the current page
		         		// count, one past the last page, then checks whether the newest last page
		         		// holds the cursor.
		         		do
		         		{ 
		         			int pos = __matterCache.currentMatter().pageCount();				         	
		         			__matterCache.currentMatter().fillPages(context,pos);
		         			int last = __matterCache.currentMatter().pageCount()-1;
		         			foundPage = __matterCache.currentMatter().getPage(last);
		         			
		         		}
		         		while (!foundPage.include(cursor));
		         		//新的页号
		         		savePageIndex(foundPage.index());
		                
		         }	
		         synCurrentIndex();     	 
		         MatterContent matter = __matterCache.currentMatter();
		         DrawedPage drawedPage = new DrawedPage(matter,foundPage);         
		         paint(context,drawedPage);
			 }
		
	}
	
	//画载入页面
	public void paintLoading(PaintContext context,Bitmap logoBitmap)
	{  		 	
		// initFont applies the configured colors, then the typeface is overridden with fixed size
		// 20 and spacing 2 for the loading text.
		initFont(context); 		
		context.initTypeface(20,2);
		context.clear();
		String sLoading = "Loading,please wait...";
		int width = context.getStringWidth(sLoading);
		int height = context.getStringHeight();
		
		int logoHeight = logoBitmap.getHeight(); 
		int logoWidth = logoBitmap.getWidth();
		int logoLeft =(context.getWidth()-logoWidth)/2;		
		
		int left = (context.getWidth()-width)/2;
		int top = (context.getHeight()-height)/2;
		Rect orig = new Rect(0,0,logoWidth,logoHeight);//原始图形
		// The logo sits one logo height above the text: on an 800-high context with text height
		// 20, top is 390, so a 100-high logo spans 190 to 290.
		Rect dest = new Rect(logoLeft,top-2*logoHeight,logoLeft+logoWidth,top-logoHeight);//目标图形
		context.drawBitmap(logoBitmap, orig, dest);
		context.drawString(left, top, sLoading);	
		
	}
	
	//根据绘制对象绘制
	public void paint(PaintContext context,DrawedPage drawedPage) 
	{				           	     
			    // Returns before clearing, so nothing is drawn when either part is missing.
			    if (drawedPage.Matter()==null || drawedPage.Page()==null)        	
			    	return;
			    context.clear();		         		
				int day_night_mode = Global.bookConfig.getDayNightMode();
				//背景图
				if (day_night_mode == Constants.SHOW_MODE_DAY)
					Global.bookConfig.getDayBackground();
				else
					Global.bookConfig.getNightBackground();		
				
				// The page background comes from this bitmap, drawn before any line.
				Bitmap bitmap = Global.getPageBitmap();
				context.drawBitmap(bitmap);			
		        TextPage page = drawedPage.Page();
		        int lineCount = page.lineCount();
		        int top = context.getPaddingTop();
		        int left = context.getPaddingLeft();	        
		        for(int i=0;i<lineCount;i++)
		        {
			         int lineHeight = context.getStringHeight();
			         LineInfo lineInfo = page.getLineInfo(i);
			         // Type 1 marks an image line: it is drawn at top itself, while text lines are
			         // drawn one string height lower. Each line advances top by the height
			         // drawLine returns.
			         if (lineInfo.getType()==1)
			        	 lineHeight = 0;
	     			 int line_height = drawLine(context,drawedPage,lineInfo,left,top+lineHeight);	    	     
	     			 top+=line_height;
		        }      
		        // The footer uses the context's full height as its top and its full width as its
		        // right edge.
		        int footTop = context.getHeight();	         
		        int footLeft = context.getPaddingLeft();
		        int footRight = context.getWidth();
		        drawFooter(context,drawedPage,footLeft, footTop, footRight);	       
		    
	}
	//画一行
	public int drawLine(PaintContext context,DrawedPage drawedPage,LineInfo lineInfo,int left,int top)		
	{
		 TextCursor start_cursor = lineInfo.getStartCursor();
		 TextCursor end_cursor = lineInfo.getEndCursor();		 
		 
		 MatterContent matter = drawedPage.Matter();
		 
		 StringBuffer lineText = new StringBuffer();					 
		 // Text lines join the character arrays of the elements between the start and end cursors.
		 // Any exception from a missing paragraph or element is swallowed, so that element is
		 // simply left out of the line.
		 if (lineInfo.getType()!=1)
		 {
			 for (int i=start_cursor.getParagraphIndex();i<=end_cursor.getParagraphIndex();i++)
        			{
        				 
        				 for (int j=start_cursor.getWordIndex();j<=end_cursor.getWordIndex();j++)
        				 {
        					 try
        					 {
	        					 TextParagraph paragraph = matter.getParagraph(i);
	        					 TextElement element = paragraph.getElement(j);
	  	            		     if (element!=null)
	  	            		    	lineText.append(element.charArray());		            		    	 
        					 }
        					 catch(Exception ex)
        					 {        						 
        					 }
        				 }		 		            		 		
        			}		            		 		
					    
					 char[] chars = new char[lineText.length()];
					 lineText.getChars(0, lineText.length(), chars, 0);					 
	 				int lineDots = context.getCharArrayWidth(chars, 0, chars.length);
	 				//从右到左时靠右对齐
	 				int text_direction = BookOriginalInfo.Instance().getTextDirection();
	 				int offset = 0;					 				
	 				if (text_direction==TEXT_RIGHT_TO_LEFT)
	 				{						 					
	 					// Right alignment: on a 480-wide context a 300-wide line gets offset 180.
	 					offset = context.getWidth() - lineDots;
	 				}
	 				context.drawCharArray(left+offset,top,chars);						
	 				chars=null;
	 				// The returned advance is the context's line height whatever the text.
	 				return context.getLineHeight();
		}			
		else
		{
			//画图方式绘制
			int p_index = start_cursor.getParagraphIndex();
			int w_index = start_cursor.getWordIndex();
			TextParagraph paragraph = matter.getParagraph(p_index);
			TextElement element = paragraph.getElement(w_index);
			String filename = element.toString();				
			return drawImage(context,filename,element.getZoom(),left,top);
		}			
	}
	
	//绘制图片
	public int drawImage(PaintContext context,String filename,int percent,int left,int top)
	{          
        Bitmap src = getBitmap(filename);
        Rect srcRect = new Rect(0,0,src.getWidth(),src.getHeight());                         	        	
        // A 200x100 image at 50 percent becomes 100x50, and on a 480-wide context it is centred at
        // left plus 190. The source is recycled after drawing, and the scaled height is returned
        // for paint to add to top.
        int width = src.getWidth()*percent/100;
        int height = src.getHeight()*percent/100;         
        left = left + (context.getWidth()-width)/2;
        Rect dstRect = new Rect(left, top, left+width, top+height);                 
        context.drawBitmap(src,srcRect,dstRect);
        src.recycle();
        return height;
	}
	//获得图片
	private Bitmap getBitmap(String filename)
	{
		// The name is reduced by extractFileName before loading from assets, and the stream is
		// closed once decoded.
		filename = Global.extractFileName(filename);
		InputStream is = Global.LoadAssetFile(filename);				
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		Global.closeStream(is);
		return bitmap;
	}
	//绘制脚注
	public void drawFooter(PaintContext context,DrawedPage drawedPage,int left,int top,int right)
	{
	     MatterContent matter = drawedPage.Matter();	     
	     StringBuffer percentBuffer = new StringBuffer();
	     StringBuffer footBuffer = new StringBuffer();	        
		 // The position is in hundredths of a percent: 1234 prints as 12.34% and 705 as 7.05%, the
		 // zero padding coming from the p<10 check.
		 int percent = getTextPosition(drawedPage);
		 percentBuffer.append(percent/100).append(".");
		 int p = percent%100;
		 if (p<10) percentBuffer.append("0");
		 percentBuffer.append(p).append("%");			 

		 BookConfig config = Global.bookConfig;			
		 //当前章节
		 String footText = matter.getTitle();
		 
		 int text_direction = BookOriginalInfo.Instance().getTextDirection();
		 // Left-to-right books show percent then title, others title then percent, separated by a
		 // bar.
		 if (text_direction==TEXT_LEFT_TO_RIGHT)
		 {
			 footBuffer.append(percentBuffer);
			 footBuffer.append("|").append(footText);
		 }
		 else
		 {
			 footBuffer.append(footText);
			 footBuffer.append("|").append(percentBuffer);
		 }		        		
			//脚注字号
	        int foot_text_size = config.getFontSize()-5;
	        if (foot_text_size<5) foot_text_size = 5;
		 //时间
		 String timeFooter = getCurrentTimeString();
		 int timeLength = context.getStringWidth(timeFooter,foot_text_size);
		 // The title area ends 20 pixels left of the time string.
		 int rightTitle = right - timeLength-20;
		 context.drawStringOnLeft(left, top, rightTitle, footBuffer.toString(),foot_text_size,text_direction);
		 
		 context.drawStringOnRight(right, top, timeFooter, foot_text_size);

		
	}
	
	//脚注大同比例
	public int getTextPosition(DrawedPage drawedPage)
	{
		MatterContent matter = drawedPage.Matter();
		TextPage page = drawedPage.Page();			
		//开始位置
		TextCursor cursor = page.getStartIndex();
		TextParagraph paragraph = matter.getParagraph(cursor.getParagraphIndex());
		TextElement element = paragraph.getElement(cursor.getWordIndex());
		int offset = element.getOffset();
			
		//当前进度
		int text_pos = (int) (offset*10000L/matter.dataLength());	
			
		//所有内容字节数
		long[] dataSizes = Global.getFileSizes();
		//叠加已读
		int index = matter.index();
		long share = dataSizes[index];
		long pre = 0;
		long total = 0;
		for (int i=0;i<index;i++)
		{
			pre += dataSizes[i];
		}
		for (int i=0;i<dataSizes.length;i++)
			total += dataSizes[i];
		// Preceding chapters' sizes plus this chapter's share, weighted by file size: sizes
		// {1000,3000}, chapter 1, offset 1500 of 3000 gives 5000 within the chapter, 2500 for the
		// preceding chapter and 3750 for this one's share, so 6250, shown as 62.50%.
		int pre_pos = (int) (10000*pre/total);
		int share_pos = (int) (text_pos*share/total);
		return pre_pos + share_pos;		
	}
	
	/**
	 * Same weighting as the int version but as a 0..1 fraction; the cover returns 0, and a false
	 * flag measures from the page's end instead of its start.
	 */
	public float getTextPosition(MatterCursor matterCursor,boolean isStartCursor)
	{
		int index = matterCursor.chapterIndex();
		if (index==0  && matterCursor.pageIndex()==-1)
			return 0;
		//所有内容字节数
		long[] dataSizes = Global.getFileSizes();
		//叠加已读
		long share = dataSizes[index];
		long pre = 0;
		long total = 0;
		for (int i=0;i<index;i++)
		{
			pre += dataSizes[i];			
		}
		
		for (int i=0;i<dataSizes.length;i++)
			total += dataSizes[i];
		float pre_pos = (float)pre/total;
		float share_pos = (float)share/total;
		
		float text_pos = 0;
		MatterContent content = __matterCache.getMatterContent(index);
		// If the chapter is not cached or the page is missing, only the preceding chapters'
		// fraction is returned; with the sizes above and offset 1500, chapter 1 gives 0.25 + 0.75
		// * 0.5 = 0.625.
		if (content!=null)
		{
			    TextPage page = content.getPage(matterCursor.pageIndex());
				if (page!=null)
				{
					TextCursor start = page.getStartIndex();
					if (!isStartCursor)
						start = page.getEndIndex();							
					TextParagraph paragraph = content.getParagraph(start.getParagraphIndex());
					TextElement element = paragraph.getElement(start.getWordIndex());		
					int offset = element.getOffset();
					float share_offset = (float)offset/content.dataLength();
					text_pos = share_pos * share_offset;
				}
		}
		return pre_pos + text_pos;
		
	}
	
	
	
	
	//当前时间
	public String getCurrentTimeString(){
	    // Uses the device's time format for Global.context, so the 12- or 24-hour style follows
	    // the user's setting.
	    return DateFormat.getTimeFormat(Global.context).format(new Date());
	}

		
}
