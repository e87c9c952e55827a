/*
 * Manages shelf entries through a ContentResolver and the shelf URIs in AppConstants, one row per
 * book with its category (classify), completed flag, protocol string, sort order and insert and
 * update times. The book records themselves go through BookDao, so the insert methods call
 * insertIfNotExist before writing the shelf row, and delete and deleteAllShelfBooks clear the book
 * records as well. The two mappers turn cursor rows into Book objects by column position, and the
 * mapper passed to a query also decides which URI is read. Instances come from Guice injection as
 * a singleton or from the Context constructor; the isExist, insert and delete overloads that take
 * a Context fill in a missing resolver or BookDao first.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.util.StringUtil;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.List;

@Singleton
public class SqliteShelfDao extends BaseDao implements ShelfDao {

	@Inject
	protected ContentResolver contentResolver;

	@Inject
	BookDao bookDao;

	/**
	 * Leaves contentResolver and bookDao for Guice to inject; without injection they stay null
	 * until a Context overload sets them.
	 */
	public SqliteShelfDao() {

	}

	public SqliteShelfDao(Context context) {
		this.contentResolver = context.getContentResolver();
		bookDao = new SqliteBookDao(context);
	}

	@Override
	public boolean isExist(String bookId) {
		Uri uri = Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId));
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		// A null cursor from the resolver counts as the book not being on the shelf.
		if (cursor == null) {
			if (cursor != null)
				cursor.close();
			return false;
		}
		try {
			// The book is on the shelf when the item URI for its id returns at least one row.
			return cursor.moveToNext();

		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public boolean isExist(String bookId, Context context) {
		Uri uri = Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId));
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if (cursor == null) {
			if (cursor != null)
				cursor.close();
			return false;
		}
		try {
			return cursor.moveToNext();

		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	public static final String[] BOOK_SIMPLE_INFO_COLS = new String[] { "t_shelf._id", "completed", "classify", "bookProtocol" };

	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new AbstractRowMapper() {

		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return mapSimpleBook(cursor);
		}

		// Columns are read by position 0 to 3, in the order listed in BOOK_SIMPLE_INFO_COLS.
		public Book mapSimpleBook(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = cursor.getString(0);
			book.completed = cursor.getInt(1);
			book.classify = cursor.getString(2);
			book.bookProtocol = cursor.getString(3);
			return book;
		}
	};

	public static final String[] BOOK_INFO_COLS = new String[] { "t_shelf._id", "title", "author", "bookType",
			"bookPath", "completed", "classify", "orderBy", "bookProtocol", "cover", "md5", "bookSource" };

	public static final RowMapper<Book> BOOK_INFO_MAPPER = new AbstractRowMapper() {

		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return mapBook(cursor);
		}

		// Positions 0 to 11 follow BOOK_INFO_COLS; newOrderBy starts equal to the stored order.
		public Book mapBook(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = cursor.getString(0);
			book.title = cursor.getString(1);
			book.author = cursor.getString(2);
			book.bookType = cursor.getInt(3);
			book.bookPath = cursor.getString(4);
			book.completed = cursor.getInt(5);
			book.classify = cursor.getString(6);
			book.orderBy = cursor.getInt(7);
			book.newOrderBy = book.orderBy;
			book.bookProtocol = cursor.getString(8);
			book.cover = cursor.getString(9);
			book.md5 = cursor.getString(10);
			book.book_source = cursor.getInt(11);
			return book;
		}
	};

	@Override
	public boolean insert(Book book) {
		bookDao.insertIfNotExist(book);
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		// An orderBy of 0 means the book gets no position of its own and is placed one above the
		// current highest: with a maximum of 7 it gets 8. Because the queries sort by orderBy
		// desc, the new book is listed first.
		if (book.orderBy == 0) {
			values.put("orderBy", getMaxOrder() + 1);
		} else {
			values.put("orderBy", book.orderBy);
		}
		long curTime = System.currentTimeMillis();
		values.put("insertTime", curTime);
		values.put("updateTime", curTime);
		try {
			contentResolver.insert(AppConstants.SHELF_URI, values);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean insertShelfAddBook(Book book) {
		bookDao.insertIfNotExist(book);
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		if (book.orderBy == 0) {
			values.put("orderBy", getMaxOrder() + 1);
		} else {
			values.put("orderBy", book.orderBy);
		}
		// Unlike insert, the times are taken from the Book, so a restored entry keeps its original
		// insert and update times.
		values.put("insertTime", book.insertTime);
		values.put("updateTime", book.updateTime);
		try {
			contentResolver.insert(AppConstants.SHELF_URI, values);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除所有的书
	 */
	@Override
	public boolean deleteAllShelfBooks(){
		bookDao.deleteAllBooks();
		int result = contentResolver.delete(AppConstants.SHELF_URI, null , null);
		// The result reflects only the shelf rows deleted, not the book records cleared just
		// before.
		return result > 0;
	}

	@Override
	public boolean delete(String bookId) {
		// The book record is removed before the shelf row; the result reports only whether a shelf
		// row was deleted.
		bookDao.delete(bookId);
		int i = contentResolver.delete(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId)), null, null);
		return i > 0;
	}

	@Override
	public void updateClassify(String bookId, String newClassify) {

		ContentValues values = new ContentValues();
		values.put("classify", newClassify);
		values.put("updateTime", System.currentTimeMillis());
		contentResolver.update(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId)), values, null, null);
	}

	@Override
	public void changeClassify(String oldClassify, String newClassify) {
		ContentValues values = new ContentValues();
		values.put("classify", newClassify);
		values.put("updateTime", System.currentTimeMillis());
		// Moves every shelf row from oldClassify to newClassify, for example when a category is
		// renamed.
		contentResolver.update(AppConstants.SHELF_URI, values, "classify=?", new String[] { oldClassify });
	}

	@Override
	public void updateCompletedFlag(String bookId) {

		ContentValues values = new ContentValues();
		// Sets the flag to 1 without touching updateTime, unlike the classify updates.
		values.put("completed", 1);
		contentResolver.update(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId)), values, null, null);
	}

	@Override
	public List<Book> getBooksByClassify(String classify, RowMapper<Book> mapper) {
		// The mapper is compared by identity: only BOOK_SIMPLE_INFO_MAPPER reads SHELF_URI, and
		// any other mapper reads SHELF_BOOK_URI.
		Uri uri = mapper == BOOK_SIMPLE_INFO_MAPPER ? AppConstants.SHELF_URI : AppConstants.SHELF_BOOK_URI;
		Cursor c = contentResolver.query(uri, null, "classify=?", new String[] { classify }, "orderBy desc");
		return query(c, mapper);
	}

	@Override
	public List<Book> getBooksInClassifies(String[] classifies, RowMapper<Book> mapper) {
		Uri uri = mapper == BOOK_SIMPLE_INFO_MAPPER ? AppConstants.SHELF_URI : AppConstants.SHELF_BOOK_URI;
		String[] placeholders = new String[classifies.length];
		// One ? per category keeps the values bound: three categories give "classify in (?,?,?)"
		// with the array passed as the arguments.
		Arrays.fill(placeholders, "?");
		Cursor c = contentResolver.query(uri, null, "classify in (" + StringUtil.join(placeholders, ",") + ")",
				classifies, "orderBy desc");
		return query(c, mapper);
	}

	@Override
	public Book get(String bookId, RowMapper<Book> mapper) {
		Uri uri = mapper == BOOK_SIMPLE_INFO_MAPPER ? AppConstants.SHELF_ITEM_URI : AppConstants.SHELF_BOOK_ITEM_URI;
		uri = Uri.withAppendedPath(uri, String.valueOf(bookId));
		Cursor c = contentResolver.query(uri, null, null, null, null);

		return get(c, mapper);
	}

	@Override
	public List<Book> getAllshelfbooks() {

		Cursor c = contentResolver.query(AppConstants.SHELF_BOOK_URI, null, null, null, null);
		return query(c, BOOK_INFO_MAPPER);
	}

	@Override
	public void updateCompletedFlag(String bookId, int completed) {

		ContentValues values = new ContentValues();
		values.put("completed", completed);
		contentResolver.update(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId)), values, null, null);
	}

	@Override
	public void updateLastestTime(String bookId) {

		// updateTime is written here as the decimal string of the current milliseconds, while the
		// other methods write a long.
		String lastestTime = new String("" + System.currentTimeMillis());
		ContentValues values = new ContentValues();
		values.put("updateTime", lastestTime);
		contentResolver.update(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId)), values, null, null);
	}

	@Override
	public void updateOrder(String bookId, int order) {
		ContentValues values = new ContentValues();
		// The order is written as a string, for example 5 becomes "5".
		values.put("orderBy", "" + order);
		values.put("updateTime", System.currentTimeMillis());
		contentResolver.update(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId)), values, null, null);
	}

	private int getMaxOrder() {
		// Asks the provider for the single aggregate column max(orderBy) and reads it back by that
		// same name.
		Cursor cursor = contentResolver.query(AppConstants.SHELF_URI, new String[] { "max(orderBy)" }, null, null, null);
		// With no cursor the maximum stays 0, so the book appended next gets order 1.
		int maxOrder = 0;
		if (cursor != null) {
			cursor.moveToFirst();
			maxOrder = cursor.getInt(cursor.getColumnIndex("max(orderBy)"));
			cursor.close();
		}
		return maxOrder;
	}

	@Override
	public boolean insert(Book book, Context context) {
		if (bookDao == null) {
			bookDao = new SqliteBookDao(context);
		}
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
		bookDao.insertIfNotExist(book, context);
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		if (book.orderBy == 0) {
			values.put("orderBy", getMaxOrder() + 1);
		} else {
			values.put("orderBy", book.orderBy);
		}
		long curTime = System.currentTimeMillis();
		values.put("insertTime", curTime);
		values.put("updateTime", curTime);
		try {
			contentResolver.insert(AppConstants.SHELF_URI, values);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean delete(String bookId, Context context) {
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
		// Unlike delete(String), this overload removes only the shelf row and leaves the book
		// record in BookDao.
		int i = contentResolver.delete(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId)), null, null);
		return i > 0;
	}

	@Override
	public boolean updateBookProtocol(String bookId, String protocol) {
		ContentValues cv = new ContentValues();
		cv.put("bookProtocol", protocol);
		int i = contentResolver.update(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, String.valueOf(bookId)), cv, null, null);
		return i > 0;
	}

	/**
	 * Writes md5 into the bookProtocol column and bookSource into the completed column, and
	 * returns the number of rows the resolver updated.
	 */
	public int update(Context context, String bookId, String md5, int bookSource) {
		ContentValues values = new ContentValues();
		values.put("bookProtocol", md5);
		values.put("completed", bookSource);
		return contentResolver.update(Uri.withAppendedPath(AppConstants.SHELF_ITEM_URI, bookId), values, null, null);
	}
}
