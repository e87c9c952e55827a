/*
 * Adapts a MuPDF core to the reader's page-engine interface. Its one piece of navigation state is
 * the 1-based current page number, which nextPage, prevPage and getCurrentPage step from. Each of
 * them calls loadPageData, which checks the number, stores it, and renders that page into a new
 * bitmap fitted inside the size set through setOutputSize or setViewSize. Text queries pass their
 * page number and image size straight to the core. Catalog calls return null or an empty array.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.bookCatelog;

/**
 * The page engine of a PDF book: MuPDF renders its pages (page numbers 1..countPages, one page
 * type) at the output size. Word boxes and selected text come from MuPDF in the pixels of the page
 * image (imageWidth x imageHeight), as are selection boxes; search boxes are in page units.
 */
public class PdfReaderBridge implements ReaderBridge {
	private final MuPDFCore core;
	/**
	 * 1-based, while the core takes 0-based indices, so every call to the core here subtracts one.
	 */
	private int currentPage = 1;
	/**
	 * Zero until setOutputSize is called, in which case loadPageData falls back to the page's own
	 * size.
	 */
	private int outputWidth;
	private int outputHeight;
	/**
	 * Used only by checkNextPage and checkPreviousPage to widen the end test, for example for
	 * spreads.
	 */
	private int pageOffset;

	public PdfReaderBridge(MuPDFCore core) {
		this.core = core;
	}

	public int countPages() {
		return core.countPages();
	}

	@Override
	public void openDocument(PageInfo pageInfo) {
		// Only records the page; nothing is rendered until one of the load methods runs.
		currentPage = pageInfo.pageNo;
	}

	@Override
	public void closeDocument() {
		core.onDestroy();
	}

	@Override
	public PageOutDataInfo loadPageData(PageInfo pageInfo) {
		// An out-of-range number returns null before currentPage changes, so stepping past either
		// end leaves the position where it was.
		if (pageInfo.pageNo < 1 || pageInfo.pageNo > core.countPages()) {
			return null;
		}
		currentPage = pageInfo.pageNo;
		PointF size = core.getPageSize(currentPage - 1);
		int width = outputWidth > 0 ? outputWidth : (int) size.x;
		int height = outputHeight > 0 ? outputHeight : (int) size.y;
		// Example: a 600x800 page in a 1080x1920 output gives scale min(1.8, 2.4) = 1.8, so the
		// bitmap is 1080x1440. With no output size set, the scale is 1 and the page keeps its own
		// size.
		if (size.x > 0 && size.y > 0) {
			// keep the page's proportions inside the output size
			float scale = Math.min(width / size.x, height / size.y);
			width = Math.max(1, (int) (size.x * scale));
			height = Math.max(1, (int) (size.y * scale));
		}
		// Bitmap.createBitmap rejects zero sizes, so each side is held to at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		core.drawPage(currentPage - 1, bitmap, width, height, 0, 0, width, height);
		PageOutDataInfo out = new PageOutDataInfo();
		out.bitmapData = new BitmapData();
		out.bitmapData.setBitmap(bitmap);
		return out;
	}

	@Override
	public PageOutDataInfo nextPage() {
		// Steps one page from currentPage. Past the last page, loadPageData returns null.
		PageInfo next = new PageInfo(6, currentPage + 1);
		return loadPageData(next);
	}

	@Override
	public PageOutDataInfo prevPage() {
		PageInfo prev = new PageInfo(6, currentPage - 1);
		return loadPageData(prev);
	}

	@Override
	public PageOutDataInfo getCurrentPage() {
		return loadPageData(new PageInfo(6, currentPage));
	}

	@Override
	public int getLastError() {
		return 0;
	}

	@Override
	public void setViewSize(int width, int height) {
		// For PDF the view size and the output size are the same thing.
		setOutputSize(width, height);
	}

	@Override
	public void setOutputSize(int width, int height) {
		outputWidth = width;
		outputHeight = height;
	}

	@Override
	public void cancel() {
	}

	@Override
	public int getPageNumberInFile(int pageType, int pageNo) {
		// PDF pages need no mapping by type, so the number passes through unchanged.
		return pageNo;
	}

	@Override
	public PointF getPageSizeOf(int page, PageInfo pageInfo) {
		return core.getPageSize(page);
	}

	@Override
	public RectF[] calcSelectionRects(int page, float x0, float y0, float x1, float y1, int imageWidth,
			int imageHeight, PageInfo pageInfo) {
		return core.getRangeRects(page, x0, y0, x1, y1, imageWidth, imageHeight);
	}

	@Override
	public RectF[] calcSelectionRectsAt(int page, float left, float top, float right, float bottom,
			int imageWidth, int imageHeight, PageInfo pageInfo) {
		return core.getSelectionRects(page, new RectF(left, top, right, bottom), imageWidth, imageHeight);
	}

	@Override
	public String getSelectedText(int page, float x0, float y0, float x1, float y1, int imageWidth,
			int imageHeight, PageInfo pageInfo) {
		return core.getSelectedText(page, new RectF(x0, y0, x1, y1), imageWidth, imageHeight);
	}

	@Override
	public RectF[] searchPageRects(int page, String term, PageInfo pageInfo) {
		return core.searchPage(page, term);
	}

	@Override
	public com.artifex.mupdf.PageWordInfo getPageWordInfo(int page, int imageWidth, int imageHeight,
			PageInfo pageInfo) {
		return core.getPageWordInfo(page, imageWidth, imageHeight);
	}

	@Override
	public bookCatelog getCatalogByPageNo(int pageNo) {
		return null;
	}

	@Override
	public int checkNextPage() {
		// Example: 10 pages, current page 9 and offset 1 give 10 >= 10, so the result is -1.
		return currentPage + pageOffset >= core.countPages() ? -1 : 0;
	}

	@Override
	public int checkPreviousPage() {
		// Example: current page 2 and offset 1 give 1 <= 1, so the result is -1.
		return currentPage - pageOffset <= 1 ? -1 : 0;
	}

	@Override
	public void setPageOffset(int offset) {
		pageOffset = offset;
	}

	@Override
	public void setPagesInfo(BookPagesInfo pagesInfo) {
		// a PDF has fixed pages and no reading records
	}

	@Override
	public bookCatelog getCatelogByPage(int pageNo) {
		return null;
	}

	@Override
	public bookCatelog[] getCatelogs() {
		return new bookCatelog[0];
	}

	@Override
	public bookCatelog getLastCatalog(int pageNo) {
		return null;
	}
}
