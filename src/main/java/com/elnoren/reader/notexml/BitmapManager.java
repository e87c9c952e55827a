package com.elnoren.reader.notexml;

import android.graphics.PointF;
import android.graphics.RectF;

import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.bookCatelog;

/**
 * The page engine of the open book as the page loader, the PDF note view and the bookmark lists
 * use it: renders pages (loadPageData, nextPage, prevPage, getCurrentPage) at the output size,
 * and answers text questions about a page image of imageWidth x imageHeight (selection boxes,
 * selected text, search, words). Page numbers given as int are 0-based numbers in the file.
 */
public interface BitmapManager {
	void openDocument(PageInfo pageInfo);

	void closeDocument();

	PageOutDataInfo loadPageData(PageInfo pageInfo);

	PageOutDataInfo nextPage();

	PageOutDataInfo prevPage();

	PageOutDataInfo getCurrentPage();

	/** The engine's last error code, 0 when none. */
	int getLastError();

	void setViewSize(int width, int height);

	void setOutputSize(int width, int height);

	/** Stops the page being rendered. */
	void cancel();

	/** The 1-based page number in the file of a page of the given type and number. */
	int getPageNumberInFile(int pageType, int pageNo);

	PointF getPageSizeOf(int page, PageInfo pageInfo);

	/** Boxes of the text between the two points, in image coordinates. */
	RectF[] calcSelectionRects(int page, float x0, float y0, float x1, float y1, int imageWidth,
			int imageHeight, PageInfo pageInfo);

	/** Boxes of the text inside the rectangle, in image coordinates. */
	RectF[] calcSelectionRectsAt(int page, float left, float top, float right, float bottom,
			int imageWidth, int imageHeight, PageInfo pageInfo);

	String getSelectedText(int page, float x0, float y0, float x1, float y1, int imageWidth,
			int imageHeight, PageInfo pageInfo);

	RectF[] searchPageRects(int page, String term, PageInfo pageInfo);

	com.artifex.mupdf.PageWordInfo getPageWordInfo(int page, int imageWidth, int imageHeight, PageInfo pageInfo);

	bookCatelog getCatalogByPageNo(int pageNo);
}
