/*
 * Feeds a view with at most four books, and each cell is sized from the recentViewWidths and
 * recentViewHeights dp arrays by its position. setBooks replaces the shown books. getView inflates
 * or reuses a BookView and sizes it, then bindView takes the cover from the injected bitmap cache
 * or from the cover file on disk and picks a fallback cover from default_book_covers. CACHE is
 * injected into the field after the constructor runs, so it is usable from getView onward but not
 * inside the constructor.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.CoverBitmapCache;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.document.Book;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.BitmapUtils;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShelfSettings extends BaseAdapter {
	private List<Book> books;
	private Context context;
	private LayoutInflater inflater;
	private int[] widths;
	private int[] heights;
	@Inject
	private CoverBitmapCache CACHE;
	private BookViewCallbacks.BookEventAdapter clickListener;

	@Inject
	public ShelfSettings(Context context) {
		this.context = context;
		books = new ArrayList<Book>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		widths = context.getResources().getIntArray(R.array.recentViewWidths);
		heights = context.getResources()
				.getIntArray(R.array.recentViewHeights);
	}

	/**
	 * Copies into the adapter's own list, so later changes to the caller's list do not show until
	 * setBooks is called again.
	 */
	public void setBooks(List<Book> books) {
		this.books.clear();
		this.books.addAll(books);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Caps the count at four, so both dp arrays need an entry for each shown position.
		return books.size() <= 4 ? books.size() : 4;
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_list, null);
		}

		convertView.setLayoutParams(new ViewGroup.LayoutParams(
				DensityUtil.dpToPx(context, widths[position]), DensityUtil.dpToPx(
						context, heights[position])));
		bindView(convertView, context, position);
		return convertView;
	}

	public void bindView(View view, Context context, int position) {
		BookView bookView = (BookView) view;
		Book book = books.get(position);

		book.setCompleted(1);

		bookView.setEventAdapter(clickListener);
		Bitmap cover = CACHE.get(book.ssid);
		if (cover == null) {
			// On a cache miss, the cover is decoded only if the file exists and is cached only if
			// decoding succeeded. A missing or unreadable file therefore falls back to the default
			// cover on every bind.
			String coverPath = CachePaths.getOpdsCoverPath(book.getSsid());
			if (new File(coverPath).exists()) {
				cover = BitmapUtils.decodeFile(coverPath);
				if (cover != null) {
					CACHE.put(book.ssid, cover);
				}
			}
		}

		String[] scs = context.getResources().getStringArray(
				R.array.default_book_covers);
		// The fallback depends only on the book's hash, so the same book keeps the same default
		// cover. A hash of 7 with three default covers picks index 1.
		String defaultCover = scs[Math.abs(book.hashCode()) % scs.length];
		int id = ResourceUtil.getDrawableId(this.context, defaultCover);
		bookView.showBook(book, cover,
				BitmapFactory.decodeResource(this.context.getResources(), id));
		bookView.onScrollProgress(position);
		bookView.reset();
		bookView.setBook(book);
		bookView.setOnClickListener(bookView);
		bookView.setCoverCacheContainer(CACHE);
		bookView.refreshState();
	}
	public void setClickListener(BookViewCallbacks.BookEventAdapter clickListener) {
		this.clickListener = clickListener;
	}
}
