/*
 * Adapter that turns a cursor of book records into BookView rows. loadBooks maps the cursor into
 * the in-memory list that getCount, getItem and bindView read by position, and moveBook reorders
 * that list. bindView picks a cover from the bitmap cache, then a cover file on disk, and
 * otherwise a default cover. bindBookView then wires download progress, selection and any queued
 * download task; the selection set and the listeners come from setters and are shared by every
 * row.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.dao.BookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.book.BookDownloadManager;
import com.elnoren.download.entity.DownloadFileInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.BitmapUtils;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BookShelfAdapter extends BaseAdapter {

	public static String PLACEHOLDER_SSID = "1111";
	
	@Inject private LayoutInflater Inflater;
	@Inject private CoverBitmapCache CACHE;
	@Inject private BookDao bookDao;
	
	private Context context;
	private LayoutInflater layoutInflater;
	private List<Book> books;
	private Cursor cursor;
	private BookViewCallbacks.BookEventAdapter eventListener;
	private ImageView coverView;
	private BookDownloadManager downloadManager;
	private BookDeleteListener deleteListener;
	/**
	 * Rows currently swiped open: added in onOpened, removed in onClosed, and all closed when any
	 * row starts a swipe.
	 */
	private ArrayList<BookView> swipedViews = new ArrayList<BookView>();
	/**
	 * May be null; null is treated the same as an empty selection in bindBookView.
	 */
	private Set<Book> selectedBooks;
	private boolean searchBarShown = false;
	private final String tag = BookShelfAdapter.class.getSimpleName();
	private String filterKeyword;
	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	
	@Inject
	public BookShelfAdapter(Context context) {
		this.context = context;
		this.books = new ArrayList<Book>();
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloadManager = new BookDownloadManager();
		downloadManager.init(context);
	}
	
	/**
	 * Clears before querying so each call replaces the rows instead of appending; the cursor is
	 * only kept as a field and is not closed here.
	 */
	public void loadBooks(Cursor cursor) {
		this.cursor = cursor;
		BaseDao baseDao = new BaseDao();
		books.clear();
		baseDao.query(books, cursor, WidgetNotifyingShelfDao.BOOK_INFO_MAPPER);
		notifyDataSetChanged();
	}
	
	/**
	 * newIndex refers to the list after removal: with [A, B, C], moveBook(0, 2) removes A to give
	 * [B, C], then inserts it at 2, giving [B, C, A].
	 */
	public void moveBook(int oldIndex, int newIndex) {	
		Book book = books.remove(oldIndex);
		books.add(newIndex, book);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int id = R.layout.book_list;
		if(convertView == null){
			convertView = layoutInflater.inflate(id, null);
		}
		bindView(convertView, context, position);
		return convertView;
	}
	
	public void bindView(View view, Context context, final int position) {
		Book book = books.get(position);
		// The hidden book is marked completed and collapsed; other rows are set VISIBLE explicitly
		// because a recycled view may still be GONE.
		if (book.getSsid().equals(BookShelfFragment.hiddenBookSsid)) {
			book.setCompleted(1);
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		// The book_list layout root must be a BookView or this cast fails.
		final BookView bookView = (BookView) view;
		bookView.setBookDao(bookDao);
		bookView.setEventAdapter(eventListener);
		Book oldBook = bookView.getBook();
		// Cover, default cover and download binding are redone only when the row shows a different
		// book or none; rebinding the same book skips to the progress refresh below.
		if (oldBook == null || !book.ssid.equals(oldBook.ssid)) {
			//set cover by ssid
			Bitmap cover = CACHE.get(book.ssid);
			
			//get cover from local img path
			if (cover == null) {
				// A decoded file cover is scaled and cached under the ssid, so the next bind of
				// this book takes the cache path.
				String imgPath = CachePaths.getOpdsCoverPath(book.getSsid());
				Log.i(tag, "book folder do not have cover! get cover from local img path:" + imgPath);
				File imgFile = new File(imgPath);
				if (imgFile.exists()) {
					Log.i(tag, "cover exist!");
					cover = BitmapUtils.decodeFile(imgPath);
					if (cover != null) {
						cover = resizeCover(cover);
						CACHE.put(book.ssid, cover);
					}
				}
			}
			
			int bgResource = R.drawable.default_cover_bg;
			//pick a default cover by the book's hash, shown when there is no cover
			String[] defaultCovers = context.getResources().getStringArray(R.array.default_book_covers);
			// The hash gives the same default for the same book: hashCode -7 with three covers
			// gives 7 % 3 = 1.
			int index = Math.abs(book.hashCode()) % defaultCovers.length;
			Bitmap defaultCover = null;
			String defaultCoverName = defaultCovers[index];
			
			int drawableId = ResourceUtil.getDrawableId(this.context, defaultCoverName);
			defaultCover = BitmapFactory.decodeResource(this.context.getResources(), drawableId);
			
			bookView.setAdjustBookCover(true);
			bookView.setCoverBackground(bgResource);
			bookView.showBook(book, cover, defaultCover);
			bookView.onScrollProgress(position);
			
			// Runs after showBook while the row still holds the previous book, which bindBookView
			// reads before replacing it.
			bindBookView(book, bookView);
		}
		bookView.updateReadProgress(book);
		bookView.setTvLoadSize(View.INVISIBLE);
		bookView.setIvLoading(View.VISIBLE);
		
		View deleteButton = view.findViewById(R.id.tv_bookview_delete);
		// The book is read by position at click time, so the listener gets whatever is at that
		// index then; setDeleteListener must have been called before a click.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteListener.onDelete(books.get(position));
			}
		});
		
		bookView.setOnSwipeListener(new BookView.SwipeListener() {
			
			@Override
			public void onSwipeStart(BookView bookView) {
				if (swipedViews.size() > 0) {
					for (BookView openBookView : swipedViews) {
						openBookView.close();
					}
				}
			}
			
			@Override
			public void onSwipeEnd(BookView bookView) {
			}
			
			@Override
			public void onOpened(BookView bookView) {
				swipedViews.add(bookView);
			}
			
			@Override
			public void onClosed(BookView bookView) {
				swipedViews.remove(bookView);
			}
		});
	}
	
	/**
	 * Unbinds the previous book's running download from this recycled row first, so that download
	 * stops updating a row that now shows another book.
	 */
	private void bindBookView(Book book, BookView bookView) {
		Book oldBook = bookView.getBook();
		if (oldBook != null) {
			String oldSsid = String.valueOf(oldBook.ssid);
			if (DownloadManager.isDownloading(oldSsid)) {
				DownloadManager.unbindView(oldSsid, bookView);
			}			
		}
		bookView.reset();
		bookView.setBook(book);
		bookView.setOnClickListener(bookView);
		bookView.setCoverCacheContainer(CACHE);
		bookView.refreshState();
		if (selectedBooks != null) {
			if (selectedBooks.contains(book)) {
				bookView.setBookSelected(true);
			} else {
				bookView.setBookSelected(false);
			}
		} else {
			bookView.setBookSelected(false);
		}
		
		String ssid = String.valueOf(book.ssid);
		// completed == 1 means fully downloaded and only resets the loading state; otherwise a
		// book not actively downloading is set to 2 and drawn with the other progress color.
		if (book.completed != 1) {
			if (DownloadManager.isDownloading(ssid)) {
				DownloadManager.bindView(String.valueOf(book.ssid), bookView);
				bookView.setProgressColor(false);
			} else {
				book.completed = 2;
				bookView.setProgressColor(true);
			}
			if (DownloadManager.isWaiting(ssid)) {
				bookView.onWaiting(ssid);
			} else {
				DownloadFileInfo info = DownloadManager.getFileInfo(bookView.getContext(), ssid);
				if (info != null) {
					bookView.onProgressChanged(ssid, context, info.getExistLen(), info.getTotalLen());
				} else {
					bookView.onProgressChanged(ssid, context, 0, 0);
				}
			} 
		} else {
			bookView.resetLoading();
		}
		
		// A queued task for this ssid, which must be a BookShelfFragment.DownloadTask, is pointed
		// at the new row.
		if(com.elnoren.download.book.BookDownloadTasks.contains(ssid)){
			((BookShelfFragment.DownloadTask) com.elnoren.download.book.BookDownloadTasks.get(ssid)).attachView(bookView);
		}
	}
	
	int pendingPosition = -1;
	
	public void setSelectedBooks(Set<Book> selectedBooks) {
		this.selectedBooks = selectedBooks;
	}
	
	public void setSearchShown(boolean searchShown) {
	}
	
	public boolean isSearchShown() {
		return searchBarShown;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Scales to the grid item width; the input is recycled only when scaling returns a bitmap,
	 * otherwise it comes back unscaled, so callers must use only the returned bitmap.
	 */
	private Bitmap resizeCover(Bitmap bitmap) {
		int width = context.getResources().getDimensionPixelSize(R.dimen.grid_item_width);
		if (bitmap != null) {
			Bitmap resizedBitmap = BitmapUtils.scaleToWidth(bitmap, width);
			if (resizedBitmap != null) {
				bitmap.recycle();
				bitmap = resizedBitmap;
			}
		}
		return bitmap;		
	}
	
	public void setEventListener(BookViewCallbacks.BookEventAdapter eventListener) {
		this.eventListener = eventListener;
	}
	
	public void setDeleteListener(BookDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Receives the book at the row's position when that row's delete button is clicked.
	 */
	public static interface BookDeleteListener {
		public void onDelete(Book book);
	}
}
