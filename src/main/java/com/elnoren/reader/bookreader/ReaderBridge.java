package com.elnoren.reader.bookreader;

import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.notexml.BitmapManager;

/**
 * The reader's way into the page engine of the open book (EPUB engine, PDG decoder or MuPDF): the
 * page rendering of BitmapManager, and whether a next or previous page can be made, the reading
 * record, and the catalog.
 */
public interface ReaderBridge extends BitmapManager {
	/** -1 when there is no next page. */
	int checkNextPage();

	/** -1 when there is no previous page. */
	int checkPreviousPage();

	void setPageOffset(int offset);

	void setPagesInfo(BookPagesInfo pagesInfo);

	bookCatelog getCatelogByPage(int pageNo);

	bookCatelog[] getCatelogs();

	/** The last catalog entry that starts at or before the page. */
	bookCatelog getLastCatalog(int pageNo);
}
