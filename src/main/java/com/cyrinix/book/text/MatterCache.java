/*
 * Keeps three chapter slots (previous, current, next) around the reader's position, plus a page
 * index inside the current chapter. setCurrentMatter loads the current chapter on the calling
 * thread and starts a thread that loads both neighbours. moveToNextChapter instead rotates the
 * slots and starts a thread that loads only the newly emptied far slot. Loading threads write
 * through setNeighbour, which drops results for a chapter that is no longer current. getNextPage
 * and getNextPagePosition only look one page ahead or back, while moveToNextPage and
 * moveToNextChapter commit the step.
 */
package com.cyrinix.book.text;

import android.util.Log;

import com.cyrinix.book.resource.BookAnalyzer;
import com.cyrinix.book.view.PaintContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatterCache
{
    /**
     * Slot positions in __cache; moveToNextChapter picks the slot to refill as direction + 1,
     * which is 2 (next) for +1 and 0 (previous) for -1, so these values must stay 0, 1 and 2.
     */
    private final int ID_PREVIOUS = 0;
    private final int ID_CURRENT = 1;
    private final int ID_NEXT = 2;


    // Synchronized: the loading threads fill the neighbour slots while the reader uses them.
    private List<MatterContent> __cache;
    /**
     * -1 marks the cover before chapter 0, and Integer.MAX_VALUE stands for the last page of a
     * chapter entered from its end before its pages are counted.
     */
    private int __currentPage = -1;

    public void clear()
    {
        if (previousMatter() != null)
        {
            previousMatter().clearPages();
        }
        if (currentMatter() != null)
        {
            currentMatter().clearPages();
        }
        if (nextMatter() != null)
        {
            nextMatter().clearPages();
        }
    }

    public MatterCache()
    {

        __cache = Collections.synchronizedList(new ArrayList<MatterContent>());

        // Three null slots make set() on indices 0 to 2 valid; afterwards the list is only read
        // and overwritten, never resized.
        __cache.add(null);
        __cache.add(null);
        __cache.add(null);
    }

    public void setCurrentMatter(final int chapterIndex)
    {
        // Under the lock, so that no loading thread of the chapter before fills a slot meanwhile.
        synchronized (__cache)
        {
            // Both neighbours are nulled before the new chapter is placed, so no reader sees the
            // old position's neighbours around the new chapter.
            __cache.set(ID_PREVIOUS, null);
            __cache.set(ID_NEXT, null);

            String title = BookAnalyzer.Instance().titleList().get(chapterIndex);
            String text = BookAnalyzer.Instance().getMatter(chapterIndex);

            __cache.set(ID_CURRENT, new MatterContent(title, text, chapterIndex));
        }

        // A newly set chapter opens at page 0; its neighbours stay null until the thread below
        // fills them.
        __currentPage = 0;

        {
            new Thread()
            {
                @Override
                public void run()
                {
                    // Each side is stored as null when no chapter exists there, that is before
                    // chapter 0 or after the last title.
                    if (chapterIndex > 0)
                    {
                        String title = BookAnalyzer.Instance().titleList().get(chapterIndex - 1);
                        String text = BookAnalyzer.Instance().getMatter(chapterIndex - 1);
                        setNeighbour(chapterIndex, ID_PREVIOUS, new MatterContent(title, text, chapterIndex - 1));
                    }
                    else
                    {
                        setNeighbour(chapterIndex, ID_PREVIOUS, null);
                    }

                    if (chapterIndex < (BookAnalyzer.Instance().titleCount() - 1))
                    {
                        String title = BookAnalyzer.Instance().titleList().get(chapterIndex + 1);
                        String text = BookAnalyzer.Instance().getMatter(chapterIndex + 1);
                        setNeighbour(chapterIndex, ID_NEXT, new MatterContent(title, text, chapterIndex + 1));
                    }
                    else
                    {
                        setNeighbour(chapterIndex, ID_NEXT, null);
                    }
                }
            }.start();

        }

    }

    // A loading thread fills a neighbour slot only while its chapter is still the current one.
    private void setNeighbour(int chapterIndex, int id, MatterContent matter)
    {
        synchronized (__cache)
        {
            // For example, a thread started for chapter 6 that finishes after the reader jumped to
            // chapter 9 finds index 9 here and leaves the slots untouched.
            if (currentMatter() != null && currentMatter().index() == chapterIndex)
            {
                __cache.set(id, matter);
            }
        }
    }


    /**
     * Builds the page one step away without changing __currentPage or the slots; only direction 1
     * or -1 can produce a page. Stepping back from page 0 of chapter 0 returns the shared COVER
     * object. Null comes back at the end of the book, or when the needed neighbour is not loaded
     * yet.
     */
    public DrawedPage getNextPage(PaintContext paintContext, int direction)
    {
        DrawedPage value = null;
        MatterContent nextMatter = null;
        int nextPage = __currentPage;

        Log.i(null, "page index:" + Integer.toString(nextPage));

        if (direction == 1)
        {
            if (currentMatter().isLastPage(nextPage))
            {
                if (nextMatter() != null)
                {
                    nextMatter = nextMatter();
                    nextPage = 0;
                }
            }
            else
            {
                nextMatter = currentMatter();
                nextPage = nextPage + direction;
            }
        }

        if (direction == -1)
        {
            if (nextPage == 0)
            {
                if (previousMatter() != null)
                {
                    nextMatter = previousMatter();
                    // Integer.MAX_VALUE asks for the previous chapter's last page; the checks
                    // below turn it into a real index.
                    nextPage = Integer.MAX_VALUE;
                }

                if (currentMatter().index() == 0)
                {
                    return DrawedPage.COVER;
                }
            }
            else
            {
                nextMatter = currentMatter();
                nextPage = nextPage + direction;
            }
        }

        if (nextMatter != null)
        {
            // Pages are laid out lazily: fillPages is called only when the wanted index is past
            // what exists. The clamp after it handles an index the chapter cannot reach, e.g. a
            // 12-page chapter asked for MAX_VALUE yields page 11.
            if (nextPage >= nextMatter.pageCount())
            {
                nextMatter.fillPages(paintContext, nextPage);
            }

            if (nextPage >= nextMatter.pageCount())
            {
                nextPage = nextMatter.pageCount() - 1;
            }

            TextPage tp = nextMatter.getPage(nextPage);

            value = new DrawedPage(nextMatter, tp);
        }

        return value;
    }


    /**
     * Same step rules as getNextPage, but returns only the chapter and page index, triggers no
     * layout and has no cover case, so stepping back from page 0 with no previous chapter gives
     * null.
     */
    public MatterCursor getNextPagePosition(int direction)
    {
        MatterCursor value = null;

        MatterContent nextMatter = null;
        int nextPage = __currentPage;

        if (direction == 1)
        {
            if (currentMatter().isLastPage(nextPage))
            {
                if (nextMatter() != null)
                {
                    nextMatter = nextMatter();
                    nextPage = 0;
                }
            }
            else
            {
                nextMatter = currentMatter();
                nextPage = nextPage + direction;
            }
        }

        if (direction == -1)
        {
            if (nextPage == 0)
            {
                if (previousMatter() != null)
                {
                    nextMatter = previousMatter();
                    nextPage = Integer.MAX_VALUE;
                }
            }
            else
            {
                nextMatter = currentMatter();
                nextPage = nextPage + direction;
            }
        }

        if (nextMatter == null)
        {
            value = null;
        }
        else
        {

            // With no layout done here, MAX_VALUE is clamped to pageCount() - 1 as the chapter
            // currently stands.
            if (nextPage >= nextMatter.pageCount())
            {
                nextPage = nextMatter.pageCount() - 1;
            }

            value = new MatterCursor(nextMatter.index(), nextPage);
        }

        return value;
    }

    /**
     * Looks only in the three slots, previous first; any other chapter gives null.
     */
    public MatterContent getMatterContent(int matterIndex)
    {
        MatterContent value = null;

        if (previousMatter() != null && previousMatter().index() == matterIndex)
        {
            value = previousMatter();
        }
        else if (currentMatter() != null && currentMatter().index() == matterIndex)
        {
            value = currentMatter();
        }
        else if (nextMatter() != null && nextMatter().index() == matterIndex)
        {
            value = nextMatter();
        }

        return value;
    }

    public boolean isLastPage()
    {
        return currentMatter().isLastPage(__currentPage);
    }

    public boolean isLastPage(int pageIndex)
    {
        return currentMatter().isLastPage(pageIndex);
    }


    public boolean isCover(int pageIndex)
    {
        // -1 counts as the cover only in chapter 0.
        return (currentMatter().index() == 0 && pageIndex == -1);
    }

    /**
     * Commits one step and returns the new position. When the step is impossible, such as the last
     * page with no loaded next chapter, the result is the current chapter at page 0 while
     * __currentPage keeps its value.
     */
    public MatterCursor moveToNextPage(int direction)
    {
        int chapterIndex = currentMatter().index();
        MatterCursor value = new MatterCursor(chapterIndex, 0);
        int pageIndex = __currentPage;
        if (direction == 1)
        {

            if (currentMatter().isLastPage(pageIndex))
            {
                if (nextMatter() != null)
                {
                    value = moveToNextChapter(chapterIndex, direction);
                }
            }
            else
            {
                value.setPageIndex(pageIndex + direction);
                __currentPage = pageIndex + direction;
            }
        }

        if (direction == -1)
        {
            // Chapter 0 is tested before the previous slot, so backing off its first page always
            // goes to the cover.
            if (pageIndex == 0)
            {
                if (currentMatter().index() == 0)
                {
                    // page -1 marks the cover
                    value.setPageIndex(-1);
                    __currentPage = -1;
                }
                else if (previousMatter() != null)
                {
                    value = moveToNextChapter(chapterIndex, direction);
                }
            }
            else
            {
                value.setPageIndex(pageIndex + direction);
                __currentPage = pageIndex + direction;
            }
        }

        return value;
    }

    /**
     * Directions 1 and -1 rotate the cached slots without reloading and return null when the
     * needed neighbour is not loaded. Any other direction jumps through setCurrentMatter, e.g.
     * direction 3 from chapter 5 loads chapter 8 and its neighbours.
     */
    public MatterCursor moveToNextChapter(final int chapterIndex, final int direction)
    {
        MatterCursor value = new MatterCursor(chapterIndex, 0);
        if (Math.abs(direction) == 1)
        {
            // 当前页,同步当前缓存
            if (direction == 1)
            {
                if (nextMatter() != null)
                {
                    synchronized (__cache)
                    {
                        __cache.set(ID_PREVIOUS, __cache.get(ID_CURRENT));
                        __cache.set(ID_CURRENT, __cache.get(ID_NEXT));
                        __cache.set(ID_NEXT, null);
                    }
                    __currentPage = 0;
                }
                else
                {
                    value = null;
                }
            }
            else if (direction == -1)
            {
                if (previousMatter() != null)
                {
                    synchronized (__cache)
                    {
                        __cache.set(ID_NEXT, __cache.get(ID_CURRENT));
                        __cache.set(ID_CURRENT, __cache.get(ID_PREVIOUS));
                        __cache.set(ID_PREVIOUS, null);
                    }
                    // Entering the previous chapter backwards lands on its last page, marked
                    // Integer.MAX_VALUE until its pages are counted.
                    value.setPageIndex(Integer.MAX_VALUE);
                    __currentPage = Integer.MAX_VALUE;
                }
                else
                {
                    value = null;
                }
            }

            if (value != null)
            {
                value.setChapterIndex(chapterIndex + direction);

                // 恢复缓存
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        BookAnalyzer analyzer = BookAnalyzer.Instance();
                        // Loads the chapter two steps away into the emptied far slot: moving
                        // forward from chapter 4 makes 5 current and loads 6 into slot 2, and
                        // moving back from 4 makes 3 current and loads 2 into slot 0.
                        int i = chapterIndex + direction * 2;
                        if (i < analyzer.titleCount() && i >= 0)
                        {
                            String title = analyzer.titleList().get(i);
                            String text = analyzer.getMatter(i);
                            // Passing the new current index lets setNeighbour drop this result if
                            // the reader has moved on in the meantime.
                            setNeighbour(chapterIndex + direction, direction + 1, new MatterContent(title, text, i));
                        }
                        else
                        {
                            setNeighbour(chapterIndex + direction, direction + 1, null);
                        }
                    }
                }.start();
            }
        }
        else
        {
            setCurrentMatter(chapterIndex + direction);
            value.setChapterIndex(chapterIndex + direction);
        }

        return value;
    }

    public boolean canFlip(int direction)
    {
        return canFlip(currentMatter().index(), __currentPage, direction);
    }

    public boolean isCover()
    {
        return (__currentPage == -1);
    }

    /**
     * Works out when a flip is blocked and returns the negation. Backward is blocked at page 0
     * when the previous slot is null although chapterIndex > 0, or holds a chapter not yet
     * completed, and also at the cover (-1 in chapter 0); e.g. page 0 of chapter 3 with the
     * previous slot still loading cannot flip back. Forward is blocked on the current chapter's
     * last page when this is the last chapter, or when the next slot is null or not completed.
     */
    public boolean canFlip(int chapterIndex, int pageIndex, int direction)
    {
        boolean value = false;

        BookAnalyzer analyzer = BookAnalyzer.Instance();

        value = (direction == -1) &&
                ((pageIndex == 0) && ((previousMatter() == null) ? (chapterIndex > 0) : !previousMatter().completed()) ||
                        (pageIndex == -1) && (chapterIndex == 0));

        value = value || (direction == 1 && currentMatter().isLastPage(pageIndex) &&
                (chapterIndex == (analyzer.titleCount() - 1) || nextMatter() == null || !nextMatter().completed()));

        value = !value;

        return value;
    }

    public MatterContent previousMatter()
    {
        return __cache.get(ID_PREVIOUS);
    }

    public MatterContent currentMatter()

    {
        return __cache.get(ID_CURRENT);
    }


    public void setCurrentPage(int page)
    {
        __currentPage = page;
    }

    public MatterContent nextMatter()
    {
        return __cache.get(ID_NEXT);
    }

    public boolean isNull()
    {
        return currentMatter() == null;
    }

    public boolean completed()
    {
        return (currentMatter() != null && currentMatter().completed());
    }

    public static class DrawedPage
    {
        /**
         * getNextPage returns this one instance for the cover, with a null chapter and page.
         */
        public static DrawedPage COVER = new DrawedPage(null, null);
        private MatterContent __matter;
        public TextPage __page;

        public DrawedPage(MatterContent matter, TextPage page)
        {
            __matter = matter;
            __page = page;
        }

        public void setMatter(MatterContent matter)
        {
            __matter = matter;
        }

        public MatterContent Matter()
        {
            return __matter;
        }

        public void setPage(TextPage page)
        {
            __page = page;
        }

        public TextPage Page()
        {
            return __page;
        }

    }

}
