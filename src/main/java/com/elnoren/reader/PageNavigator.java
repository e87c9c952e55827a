/*
 * Moves the reader forward, backward or to a given position through the BookReader that the
 * hosting context supplies, and records the outcome of each attempt in loadState. Each flip first
 * checks a window on the current page number. It then makes sure a BookPagesInfo, built from the
 * current page's first word record, has been pushed to the reader bridge. Finally it asks the
 * bridge whether the target page is ready before telling prefs to move. The cached pages info
 * lives until clearPagesInfo drops it.
 */
package com.elnoren.reader;

import android.content.Context;

import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.BookPagesInfo;

/**
 * 统一电子书翻页
 */
public class PageNavigator {
    //设置系列常量
    public static final int NONE_VALUE = -1;
    public static final int ZERO_OFFSET = 0;
    public static final int ONE_OFFSET = 1;
    public static final int TWO_OFFSET = 2;
    public static final int FOUR_OFFSET = 4;
    public static final int SEVEN_OFFSET = 7;
    public static final int TEN_OFFSET = 10;
    public static final int TWO_SPAN = 2;
    public static final int ONE_SPAN = 1;
    public static final int ZERO_SPAN = 0;
    public static final int UNSET_SPAN = -1;
    private final int forwardLimit = 6;//正数者为正向，累计翻页须小于6
    private final int backwardLimit = -5;//负数者为反向，累计翻页须大于-5
    private BookPagesInfo cachedPagesInfo;
    /**
     * Outcome codes: 0 at first; 1 or -1 when the forward or backward window blocks a flip; 100 or
     * -100 while a move proceeds; 50 or -50 when pages info is missing or the bridge reports -1.
     */
    public int loadState=ZERO_OFFSET;
    protected Context context;
    protected BookReaderCallback activity;
    protected BookReader bookReaderInfo;

    public PageNavigator(Context context) {
        this.context = context;
        // The context must implement BookReaderCallback, otherwise this cast throws
        // ClassCastException.
        activity = (BookReaderCallback) context;
        bookReaderInfo = activity.getBookReaderInfo();
    }

    public void flipNext() {
        if(!canFlipNext()){
            loadState=ONE_OFFSET;
            return;
        }
        loadState=100;
        // Without pages info the host is told a page is loading and the move stops, leaving prefs
        // unchanged.
        if (!ensurePagesInfo()) {
            activity.isLoadingPage(true);
            loadState=50;
            return;
        }
        if(bookReaderInfo.readerBridge.checkNextPage()==-1){
            loadState=50;
            return;
        }
        bookReaderInfo.prefs.nextPage();
    }

    public void flipNextBy(int span) {
        if(!canFlipNext()){
            loadState=ONE_OFFSET;
            return;
        }
        loadState=100;
        if (!ensurePagesInfo()) {
            activity.isLoadingPage(true);
            loadState=50;
            return;
        }
        if(bookReaderInfo.readerBridge.checkNextPage()==-1){
            loadState=50;
        }else{
            // The span goes to the bridge before prefs advances by the same count.
            bookReaderInfo.readerBridge.setPageOffset(span);
            bookReaderInfo.prefs.nextPages(span);
        }
    }

    /**
     * Unlike the flips, this skips the window checks and the bridge readiness check.
     */
    public void jumpTo(int height){
        loadState=100;
        if (!ensurePagesInfo()) {
            if(activity!=null){
                activity.isLoadingPage(true);
            }
            loadState=50;
            return;
        }
        bookReaderInfo.readerBridge.setPageOffset(height);
        bookReaderInfo.prefs.jumpToPage(height);
    }

    public void flipPrevious() {
        if(!canFlipPrevious()){
            loadState=NONE_VALUE;
            return;
        }
        loadState=-100;
        if (!ensurePagesInfo()){
            activity.isLoadingPage(true);
            loadState=-50;
            return;
        }
        if(bookReaderInfo.readerBridge.checkPreviousPage()==-1){
            loadState=-50;
        }else
            bookReaderInfo.prefs.previousPage();
    }

    public void flipPreviousBy(int span) {
        if(!canFlipPrevious()){
            loadState=NONE_VALUE;
            return;
        }
        loadState=-100;
        if (!ensurePagesInfo()){
            activity.isLoadingPage(true);
            loadState=-50;
            return;
        }
       if(bookReaderInfo.readerBridge.checkPreviousPage()==-1){
           loadState=-50;
       }else {
           bookReaderInfo.readerBridge.setPageOffset(span);
           bookReaderInfo.prefs.previousPages(span);
       }
    }

    public int getCurrentPage(){
        return bookReaderInfo.prefs.getCurrentPage();
    }

    private boolean ensurePagesInfo() {
        // Built once, the first time the current page has page info, and reused after that. Every
        // successful call still pushes it to the bridge again.
        if (cachedPagesInfo == null && bookReaderInfo.currentPageInfo.mBookPageInfo != null) {//缓存为空且当前页信息存在时创建
            cachedPagesInfo = new BookPagesInfo();
            cachedPagesInfo.setRecord(bookReaderInfo.currentPageInfo.mBookPageInfo.pageOutData.pageWordsInfo.getFirstWordRecord());
        }
        if (cachedPagesInfo != null) {
            bookReaderInfo.readerBridge.setPagesInfo(cachedPagesInfo);
            return true;
        }
        return false;
    }

    public void clearPagesInfo() {
        cachedPagesInfo = null;
    }


    public boolean canFlipNext() {
        // Example: with the current page at 5 a forward flip is allowed, but at 6 it is refused.
        // Backward flips need a page above -5, so -4 passes and -5 is refused.
        return bookReaderInfo.prefs.getCurrentPage() < forwardLimit;
    }

    public boolean canFlipPrevious() {
        return bookReaderInfo.prefs.getCurrentPage() > backwardLimit;
    }
}
