/*
 * Renders book pages on a background thread into a shared page cache centred on the current page.
 * Public calls such as shiftOffset, jumpToPage, reloadFromCurrent and onSizeChanged record pending
 * turns under offsetLock or set flags, then requestLoad starts the thread or wakes it through the
 * cache monitor. Each pass applies the pending turns, renders the current page, then prefetches
 * neighbours in the order +1, -1, +2, -2, restarting whenever new work arrives. Reflow books in
 * loadState 2 are decoded by stepping the page turner one page at a time, and a failed step
 * records the left or right bound of the book. setSettings, setListener and setPageTurner must be
 * called before requestLoad, because the loop dereferences all three.
 */
package com.elnoren.reader.bookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.notexml.BitmapManager;

public class BookPageLoader
{
	/**
	 * These direction values are compared with pageTurner.getLastError() to learn which way a
	 * sequential page turn failed.
	 */
	public static int DIRECTION_FORWARD = 1;

	public static int DIRECTION_BACKWARD = 2;

	public static int DIRECTION_NONE = 3;

	// 私有属性=================================

	private BookReader settings;

	private PageLoadThread loadThread;

	private PageMode listener;

	/**
	 * 页面缓存
	 */
	public PageCache pageCache;

	/**
	 * Records where the page turner's sequential position sits, relative to the cache's current
	 * page; decodeForMode steps from here, and applying pending turns subtracts them so the value
	 * stays relative.
	 */
	private int currentOffset = 0;

	private BitmapManager pageTurner;

	/**
	 * Set by invalidate or by onSizeChanged so that the next pass re-renders the current page even
	 * when it is already cached.
	 */
	boolean needsRedraw;

	/**
	 * When set, the next loadPageAt empties the whole cache and posts showLoading before loading
	 * anything.
	 */
	private boolean needsReset;

	/**
	 * After the current page is rendered, this forces one more pass with a redraw; onSizeChanged
	 * also uses it to reset both sizes and the turner's view size.
	 */
	private boolean reloadPending;

	/**
	 * Output bitmap size in pixels; -1 means unknown, so the next size change always triggers a
	 * redraw.
	 */
	private PointF lastSize = new PointF(-1, -1);

	private PointF maxSize = new PointF(-1, -1);

	private boolean immediateLoad = false;

	private boolean stopped = false;

	private boolean paused = false;

	/**
	 * The loader holds this lock for a whole pass, and pause() takes it after setting paused, so
	 * pause returns only once the loader is outside a pass.
	 */
	private Object pauseLock = new Object();

	private BookDao bookDao;

	/**
	 * Set only for reflow books by reloadFromCurrent; while it is set, getPageHolder returns null
	 * and the next handlePending empties the cache.
	 */
	private boolean refreshPending = false;

	/**
	 * Turns requested but not yet applied to the cache; positive values mean forward. Writes
	 * happen under offsetLock.
	 */
	private Integer pageOffset = 0;

	private Object offsetLock = new Object();

	/**
	 * Guarded by the pageCache monitor so that a request arriving mid-pass is remembered and the
	 * loader skips its wait instead of sleeping through it.
	 */
	private boolean loadRequested = false;

	/**
	 * Page numbers at which sequential turning failed; 0 means no bound has been found yet. Only
	 * isAtStart and isAtEnd read them, in loadState 2.
	 */
	private int leftBoundPageNo = 0;

	private int rightBoundPageNo = 0;

	/**
	 * Bound to the thread that builds the loader; the listener's showLoading calls are posted
	 * through it.
	 */
	private Handler handler = new Handler();

	// 内部类====================================
	private class PageLoadThread extends Thread
	{
		/**
		 * Carries the immediate flag from requestLoad(true) to the next onLoadComplete call, then
		 * resets it after the neighbour pages are notified.
		 */
		private boolean needsListenerNotify = false;

		public PageLoadThread(String name)
		{
			super(name);
		}

		@Override
		public void run()
		{
			runLoop();
		}

		private void runLoop()
		{
			try
			{
				while (!isStopRequested())
				{
					// Cleared at the start of the pass, so any requestLoad during the pass sets it
					// again and prevents the wait at the end.
					synchronized (pageCache)
					{
						loadRequested = false;
					}

					if (!paused)
					{
						synchronized (pauseLock)
						{
							synchronized (offsetLock)
							{
								// For example, with pageOffset 2 and currentOffset 0 the cache
								// moves two pages forward and currentOffset becomes -2, meaning
								// the turner now sits two pages behind the new current page.
								if (pageOffset != 0)
								{
									pageCache.moveTo(pageOffset);
									currentOffset -= pageOffset;
									pageOffset = 0;
								}
							}

							if (handlePending())
							{
								continue;
							}

							boolean refresh = needsRedraw;

							needsRedraw = false;

							// In sequential reflow mode a failed current page beyond page 0 is
							// retried one page over: a FORWARD error adds one pending turn, a
							// BACKWARD error subtracts one, and the pass restarts.
							if (!loadPageAt(0, refresh))
							{
								if (settings.isReflowBook())
								{
									if (settings.loadState == 2)
									{
										PageInfo pageInfoCurrent = pageCache.getCurrentPage();

										if (pageInfoCurrent.pageNo > 0)
										{
											int nLastError = pageTurner.getLastError();

											if (nLastError == DIRECTION_FORWARD)
											{
												synchronized (offsetLock)
												{
													pageOffset = pageOffset + 1;
												}

												continue;
											}
											else if (nLastError == DIRECTION_BACKWARD)
											{
												synchronized (offsetLock)
												{
													pageOffset = pageOffset - 1;
												}

												continue;
											}
										}
									}
								}
							}

							// For reflow books in loadState 2 the listener is not told here; it
							// hears only after the ±1 neighbours have been handled.
							if ((!settings.isReflowBook()) || (settings.loadState != 2))
							{
								listener.onLoadComplete(needsListenerNotify);
							}

							// handle refresh case
							if (reloadPending)
							{
								needsRedraw = true;
								reloadPending = false;

								continue;
							}

							if (isStopRequested())
							{
								return;
							}

							if (handlePending())
							{
								continue;
							}

							if (needsRedraw)
							{
								continue;
							}

							// Any of these checks restarts the pass so new turns or redraw
							// requests are served before prefetching continues.
							if (pageOffset != 0)
							{
								continue;
							}

							// A failed next page with a BACKWARD error in sequential mode marks
							// the current page as the last page of the book.
							if (pageCache.getKeepAfter() >= 1)
							{
								if (!loadPageAt(1, false))
								{
									if (settings.isReflowBook())
									{
										if (settings.loadState == 2)
										{
											int nLastError = pageTurner.getLastError();

											if (nLastError == DIRECTION_BACKWARD)
											{
												PageInfo pageInfoCurrent = pageCache.getCurrentPage();

												rightBoundPageNo = pageInfoCurrent.pageNo;
											}
										}
									}
								}

								if (isStopRequested())
								{
									return;
								}

								if (handlePending())
								{
									continue;
								}

								if (needsRedraw)
								{
									continue;
								}

								if (pageOffset != 0)
								{
									continue;
								}
							}

							// A failed previous page with a FORWARD error in sequential mode marks
							// the current page as the first page of the book.
							if (pageCache.getKeepBefore() >= 1)
							{
								if (!loadPageAt(-1, false))
								{
									if (settings.isReflowBook())
									{
										if (settings.loadState == 2)
										{
											int nLastError = pageTurner.getLastError();

											if (nLastError == DIRECTION_FORWARD)
											{
												PageInfo pageInfoCurrent = pageCache.getCurrentPage();

												leftBoundPageNo = pageInfoCurrent.pageNo;
											}
										}
									}
								}

								if (isStopRequested())
								{
									return;
								}

								if (handlePending())
								{
									continue;
								}

								if (needsRedraw)
								{
									continue;
								}

								if (pageOffset != 0)
								{
									continue;
								}
							}

							listener.onLoadComplete(needsListenerNotify);

							needsListenerNotify = false;

							// The ±2 pages are best effort, so their load results are ignored.
							if (pageCache.getKeepAfter() >= 2)
							{
								loadPageAt(2, false);

								if (isStopRequested())
								{
									return;
								}

								if (handlePending())
								{
									continue;
								}

								if (needsRedraw)
								{
									continue;
								}

								if (pageOffset != 0)
								{
									continue;
								}
							}

							if (pageCache.getKeepBefore() >= 2)
							{
								loadPageAt(-2, false);

								if (isStopRequested())
								{
									return;
								}

								if (handlePending())
								{
									continue;
								}

								if (needsRedraw)
								{
									continue;
								}

								if (pageOffset != 0)
								{
									continue;
								}
							}
						}
					}

					// The loader sleeps on the cache monitor only if no request arrived since the
					// start of the pass; requestLoad wakes it with notifyAll.
					try
					{
						synchronized (pageCache)
						{
							if (!loadRequested)
							{
								pageCache.wait();
							}
						}
					}
					catch (InterruptedException e)
					{
						Log.e("BookPageLoader1", Log.getStackTraceString(e));
					}
				}
			}
			catch (Throwable e)
			{
				Log.e("BookPageLoader2", Log.getStackTraceString(e));
			}
		}

		/**
		 * Returns true if an offset change, immediate load, refresh or pause is pending,
		 * so that the current loading pass restarts
		 */
		private boolean handlePending()
		{
			// Returns true when only paused is set, so the loop restarts, skips the pass and then
			// waits.
			if ((pageOffset == 0) && (!immediateLoad) && (!refreshPending) && (!paused))
			{
				return false;
			}

			if (immediateLoad)
			{
				needsListenerNotify = true;
				immediateLoad = false;
			}

			if (refreshPending)
			{
				pageCache.clearAll();
				refreshPending = false;
			}

			return true;
		}

		/**
		 * Check whether the thread was signalled for termination
		 */
		private boolean isStopRequested()
		{
			if (stopped)
			{
				return true;
			}

			return false;
		}
	}

	// 公共方法=================================

	public BookPageLoader(Context context)
	{
		// The cache comes from PageCache.getInstance, so loaders created with the same context may
		// share it.
		pageCache = PageCache.getInstance(context);
	}

	public void setReloadPending(boolean reloadPending)
	{
		this.reloadPending = reloadPending;
	}

	public void setBookDao(BookDao bookDao)
	{
		this.bookDao = bookDao;
	}

	/**
	 * Forces the next pass to clear the cache and then re-render the current page.
	 */
	public void invalidate()
	{
		needsRedraw = true;
		needsReset = true;
	}

	public void clearCache()
	{
		pageCache.clearAll();
	}

	public PageInfo getCurrentPage()
	{
		// The loader thread moves the cache by the pending turns and clears them under offsetLock.
		synchronized (offsetLock)
		{
			// Resolves the page that the pending turns will make current, before the loader has
			// applied them.
			return pageCache.resolvePage(pageOffset);
		}
	}

	/**
	 * Returns true when the page at offset was already cached or was rendered now. With
	 * onlyReadCurrentPage set, the page at offset 0 is rendered again even if it is cached.
	 */
	private boolean loadPageAt(int offset, boolean onlyReadCurrentPage)
	{
		try
		{
			if (needsReset)
			{
				pageCache.clearAll();

				needsReset = false;

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.showLoading();
					}
				});
			}

			// getPageHolder adds the pending turns to offset.
			BookPageInfo pageInfo = getPageHolder(offset);

			if (onlyReadCurrentPage)
			{
				if (offset == 0)
				{
					// On a forced redraw with prefetching enabled, the cached entry stays visible
					// while other unused entries are recycled. Otherwise the cache is emptied,
					// showLoading is posted and the entry is dropped, so a new one is created.
					if ((pageInfo != null) && (pageCache.getKeepBefore() + pageCache.getKeepAfter() > 0))
					{
						pageInfo.setVisible(true);

						pageCache.recycleUnused();
					}
					else
					{
						pageCache.clearAll();

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								listener.showLoading();
							}
						});

						pageInfo = null;
					}
				}
			}

			if (pageInfo != null && !onlyReadCurrentPage)
			{
				if (offset == 0)
				{
					saveProgress(pageInfo.pageInfo);
				}

				// page has been already loaded. skip all next steps
				return true;
			}

			// With no prefetching there is nothing else worth keeping, so the cache is emptied to
			// let the loading view appear.
			if ((pageInfo == null) && (!onlyReadCurrentPage) && (pageCache.getKeepBefore() + pageCache.getKeepAfter() == 0))
			{
				// Clear all so a loading icon can be shown
				pageCache.clearAll();

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.showLoading();
					}
				});
			}

			PageInfo page = null;
			if (pageInfo != null)
			{
				page = pageInfo.pageInfo;
			}
			else
			{
				page = pageCache.resolvePage(offset);
			}

			if (page == null)
			{
				// no pages are available
				return false;
			}

			PageOutDataInfo pageOutDataInfo = null;

			pageOutDataInfo = decodePage(page, offset);

			// A decode result that has no bitmap data counts as a failure, and the method falls
			// through to return false.
			if (pageOutDataInfo != null)
			{
				if (pageOutDataInfo.bitmapData == null)
				{
					pageOutDataInfo = null;
				}
			}

			if (pageOutDataInfo != null)
			{
				if (pageOutDataInfo.bitmapData == null)
				{
					pageOutDataInfo.bitmapData = new BitmapData();
				}

				if (pageOutDataInfo.bitmapData.isEmpty())
				{
					// Empty bitmap data gets a blank RGB_565 bitmap of lastSize, for example
					// 1080x1920.
					pageOutDataInfo.bitmapData.setBitmap(Bitmap.createBitmap((int) lastSize.x, (int) lastSize.y, Bitmap.Config.RGB_565));
				}

				BookPageInfo newPageInfo = new BookPageInfo();
				newPageInfo.pageOutData = pageOutDataInfo;
				newPageInfo.pageInfo = page;
				newPageInfo.bitmapInfo = new BitmapInfo(settings);
				newPageInfo.bitmapInfo.setBitmapData(pageOutDataInfo.bitmapData);

				// In reflow books the header shows the title of the last catalog entry for the
				// page; in loadState 1 the footer reads, for example, "12/300".
				if (settings.isReflowBook())
				{
					bookCatelog catalog = settings.readerBridge.getLastCatalog(newPageInfo.pageInfo.pageNo);

					if (catalog != null)
					{
						newPageInfo.bitmapInfo.setHeader(catalog.title);
					}

					if (settings.loadState == 1)
					{
						newPageInfo.bitmapInfo.setFooter(newPageInfo.pageInfo.pageNo + "/" + settings.totalPages);
					}
				}

				// On a forced redraw the cached entry is kept and its bitmap and decoded data are swapped. The
				// old bitmap is recycled after the swap so the entry never points to a recycled
				// image.
				if (pageInfo != null)
				{
					// Replace the bitmap of the already cached page
					Bitmap oldImage = pageInfo.bitmap;
					BitmapData oldBitmapData = null;

					if (pageInfo.bitmapInfo != null)
					{
						oldBitmapData = pageInfo.bitmapInfo.mBitmapData;
					}

					pageInfo.bitmap = newPageInfo.bitmapInfo.getBitmap();
					pageInfo.bitmapInfo = newPageInfo.bitmapInfo;
					pageInfo.pageOutData = newPageInfo.pageOutData;

					if ((oldImage != null) && (!oldImage.isRecycled()))
					{
						oldImage.recycle();
					}

					if (oldBitmapData != null)
					{
						oldBitmapData.clearData();
					}
				}
				else
				{
					pageCache.putEntry(page, newPageInfo);
				}

				// Progress is written when a new current page is cached; the cache-hit path above
				// also writes it.
				if ((pageInfo == null) && (offset == 0))
				{
					saveProgress(page); // 阅读位置发生变化时saveProgress
				}

				return true;
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return false;
		}

		return false;
	}

	/**
	 * Looks up the book by settings.ssid, stores the page number and the total page count, then
	 * lets the reader save its own progress. Failures are only logged.
	 */
	private void saveProgress(PageInfo pageInfo)
	{
		try
		{
			if (bookDao == null || pageInfo == null)
			{
				return;
			}

			Book book = bookDao.get(settings.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
			if (book != null)
			{
				book.startPage = pageInfo.pageNo;
				book.pageNum = settings.totalPages;
				bookDao.update(book);
				settings.saveProgress();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * On OutOfMemoryError the whole cache is emptied and the decode is tried once more; a second
	 * failure yields null.
	 */
	private PageOutDataInfo decodePage(PageInfo pageInfo, int pageOffset)
	{
		PageOutDataInfo pageOutDataInfo = null;

		try
		{
			if (settings.isReflowBook())
			{
				pageOutDataInfo = decodeForMode(pageInfo, pageOffset);
			}
			else
			{
				pageOutDataInfo = decodeSimple(pageInfo);
			}
		}
		catch (OutOfMemoryError eo)
		{
			eo.printStackTrace();

			pageCache.clearAll();
			try
			{
				if (settings.isReflowBook())
				{
					pageOutDataInfo = decodeForMode(pageInfo, pageOffset);
				}
				else
				{
					pageOutDataInfo = decodeSimple(pageInfo);
				}
			}
			catch (OutOfMemoryError ee)
			{
			}
		}
		return pageOutDataInfo;
	}

	/**
	 * loadState 1 loads any page directly. loadState 2 walks the turner from currentOffset: for
	 * example, from 0 to 2 it calls nextPage twice, and from 0 to -1 it calls prevPage once. Any
	 * other state returns null.
	 */
	private PageOutDataInfo decodeForMode(PageInfo pageInfo, int pageOffset)
	{
		if (pageInfo == null)
		{
			return null;
		}

		PageOutDataInfo pageOutDataInfo = null;

		if (settings.loadState == 1)
		{
			pageOutDataInfo = pageTurner.loadPageData(pageInfo);
		}
		else if (settings.loadState == 2)
		{
			pageOutDataInfo = null;

			if (pageOffset < currentOffset)
			{
				for (int i = currentOffset; i > pageOffset; i--)
				{
					pageOutDataInfo = pageTurner.prevPage();

					if (pageOutDataInfo == null)
					{
						// On a failed step, currentOffset keeps the last position actually
						// reached.
						return null;
					}
					else
					{
						currentOffset--;
					}
				}
			}
			else if (pageOffset > currentOffset)
			{
				for (int i = currentOffset; i < pageOffset; i++)
				{
					pageOutDataInfo = pageTurner.nextPage();

					if (pageOutDataInfo == null)
					{
						return null;
					}
					else
					{
						currentOffset++;
					}
				}
			}
			else
			{
				pageOutDataInfo = pageTurner.getCurrentPage();
			}

			currentOffset = pageOffset;
		}

		return pageOutDataInfo;
	}

	private PageOutDataInfo decodeSimple(PageInfo pageInfo)
	{
		if (pageInfo == null)
		{
			return null;
		}

		PageOutDataInfo pageOutDataInfo = pageTurner.loadPageData(pageInfo);

		return pageOutDataInfo;
	}

	public BookPageInfo getCurrentPageHolder()
	{
		return getPageHolder(0);
	}

	public BookPageInfo getNextPageHolder()
	{
		return getPageHolder(1);
	}

	public BookPageInfo getPreviousPageHolder()
	{
		return getPageHolder(-1);
	}

	/**
	 * Offsets are relative to the current page and shifted by the pending turns.
	 */
	public BookPageInfo getPageHolder(int offset)
	{
		if (refreshPending)
		{
			return null;
		}
		return pageCache.getEntry(offset + pageOffset);
	}

	/**
	 * Zero is ignored, so it causes no wakeup.
	 */
	public void shiftOffset(int delta)
	{
		if (delta == 0)
		{
			return;
		}
		synchronized (offsetLock)
		{
			pageOffset = pageOffset + delta;
		}
		requestLoad(false);
	}

	/**
	 * Cancels pending turns and reloads at the cache's current page; for reflow books the cache is
	 * also emptied first.
	 */
	public void reloadFromCurrent()
	{
		synchronized (offsetLock)
		{
			pageOffset = 0;
		}
		if (settings.isReflowBook())
		{
			refreshPending = true;
		}
		requestLoad(true);
	}

	/**
	 * Starts the loader thread or wakes it up when it is already running
	 */
	public void requestLoad(boolean immediate)
	{
		// Requests are ignored while stopped or paused, and for reflow books whose loadState is
		// neither 1 nor 2.
		if (!stopped && !paused)
		{
			if (settings.isReflowBook() && settings.loadState != 2 && settings.loadState != 1)
			{
				return;
			}

			this.immediateLoad = immediate;

			if (loadThread == null)
			{
				loadThread = new PageLoadThread("bookLoader");
				loadThread.start();
			}
			else
			{
				synchronized (pageCache)
				{
					loadRequested = true;
					pageCache.notifyAll();
				}
			}
		}
	}

	/**
	 * Paged books and loadState 1 are at the start when no page exists before the current one;
	 * loadState 2 relies on the recorded left bound.
	 */
	public boolean isAtStart()
	{
		if (settings.isReflowBook())
		{
			if (settings.loadState == 1)
			{
				return (pageCache.resolvePage(pageOffset - 1) == null);
			}
			else
			{
				return ((leftBoundPageNo > 0) && (pageCache.resolvePage(pageOffset).pageNo == leftBoundPageNo));
			}
		}
		else
		{
			return (pageCache.resolvePage(pageOffset - 1) == null);
		}
	}

	/**
	 * In loadState 1 the end is the page numbered totalPages; in loadState 2 it is the recorded
	 * right bound; paged books check whether a next page exists.
	 */
	public boolean isAtEnd()
	{
		if (settings.isReflowBook())
		{
			if (settings.loadState == 1)
			{
				return (pageCache.resolvePage(pageOffset).pageNo == settings.totalPages);
			}
			else
			{
				return ((rightBoundPageNo > 0) && (pageCache.resolvePage(pageOffset).pageNo == rightBoundPageNo));
			}
		}
		else
		{
			return (pageCache.resolvePage(pageOffset + 1) == null);
		}
	}

	public void setListener(PageMode listener)
	{
		this.listener = listener;
	}

	/**
	 * Only width is compared to detect a change, so a height-only change, such as 1080x1920 to
	 * 1080x1800, returns early. maxSize is first set from twice the larger screen side, for
	 * example 3840 for a 1080x1920 screen.
	 */
	public void onSizeChanged(float width, float height)
	{
		needsRedraw = false;

		if (reloadPending)
		{
			maxSize = new PointF(-1, -1);

			lastSize = new PointF(-1, -1);

			pageTurner.setViewSize((int) width, (int) height);
		}

		if (maxSize.x < 0) // init maxsize
		{
			int maxWidth = Math.max(settings.screenWidth * 2, settings.screenHeight * 2);
			maxSize.x = maxWidth;

			maxSize.y = height;
		}

		PointF current = new PointF(width, height);

		if (lastSize.x == current.x)
		{
			return;
		}

		// An unknown previous size always redraws, and a non-positive new size never does.
		if (lastSize.x <= 0 || lastSize.y <= 0)
		{
			needsRedraw = true;
		}
		else if (width <= 0 || height <= 0)
		{
			needsRedraw = false;
		}
		else
		{
			// The new size is clamped to the current page bitmap's maximum, and a redraw happens
			// only if the clamped width differs from lastSize.
			BookPageInfo pageInfo = settings.currentPageInfo.mBookPageInfo;

			if (pageInfo != null)
			{
				PointF imageMaxSize = pageInfo.bitmapInfo.getMaxSize();

				if (imageMaxSize.x > 0 && imageMaxSize.y > 0)
				{
					if (lastSize.x >= imageMaxSize.x || lastSize.y >= imageMaxSize.y)
					{
						lastSize.set(imageMaxSize);
					}

					maxSize.set(imageMaxSize);
				}

				current.x = Math.min(width, maxSize.x);
				current.y = Math.min(height, maxSize.y);

				if (lastSize.x == current.x)
				{
					needsRedraw = false;
				}
				else
				{
					needsRedraw = true;
				}
			}
		}

		// The turner gets the new output size before reloadFromCurrent re-renders at it.
		if (needsRedraw)
		{
			lastSize = current;

			this.pageTurner.setOutputSize((int) lastSize.x, (int) lastSize.y);

			reloadFromCurrent();
		}
	}

	public BitmapManager getPageTurner()
	{
		return pageTurner;
	}

	public void setPageTurner(BitmapManager pageTurner)
	{
		this.pageTurner = pageTurner;
	}

	/**
	 * Sets stopped and interrupts the thread, which then leaves at its next stop check. The page
	 * turner is cancelled only when sourceMode is 1.
	 */
	public void release()
	{
		if ((loadThread != null) && (loadThread.isAlive()))
		{
			stopped = true;
			loadThread.interrupt();
		}
		loadThread = null;

		if (settings.sourceMode == 1)
		{
			releasePageTurner();
		}

		pageCache.clearAll();
	}

	public void pause()
	{
		paused = true;

		synchronized (pauseLock)
		{
			Log.d("BookPageLoader", "pauseLoad");
		}
	}

	public void resume()
	{
		paused = false;

		Log.d("BookPageLoader", "resumeLoad");
	}

	public void setSettings(BookReader settings)
	{
		this.settings = settings;
		pageCache.setLayout(settings);
	}

	/**
	 * Builds a PageInfo with the value 6 and the target page number, then jumps to it.
	 */
	public void jumpTo(int page, boolean schedule)
	{
		jumpToPage(new PageInfo(6, page), schedule);
	}

	/**
	 * Without scheduling, this jumps directly and requests an immediate load, without the cache
	 * refresh that reflow books get from reloadFromCurrent.
	 */
	public void jumpToPage(PageInfo page, boolean schedule)
	{
		synchronized (offsetLock)
		{
			pageCache.setCurrentPage(page);
			pageOffset = 0;
		}

		if (schedule)
		{
			reloadFromCurrent();
		}
		else
		{
			synchronized (offsetLock)
			{
				pageOffset = 0;
			}
			requestLoad(true);
		}
	}

	/**
	 * True from the first requestLoad until release, even while the thread is waiting.
	 */
	public boolean isLoading()
	{
		return loadThread != null;
	}

	private void releasePageTurner()
	{
		pageTurner.cancel();
	}

	public void trimCache(long targetSize)
	{
		pageCache.resizeEntries(targetSize);
	}
}
