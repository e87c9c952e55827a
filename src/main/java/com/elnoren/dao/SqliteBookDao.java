/*
 * Stores and looks up Book rows through a ContentResolver. A single book is addressed by appending
 * its ssid, md5 or URL-encoded path to a URI from AppConstants. Writes first check for the row
 * with isExist, then fill ContentValues from the Book fields and insert or update. An
 * IllegalArgumentException from the resolver is printed and reported as false. Reads pass the
 * cursor to the BaseDao helpers get, exist and query, together with one of two row mappers. The
 * resolver is injected, taken from a Context in a constructor, or filled lazily by the methods
 * that take a Context.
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
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@Singleton
public class SqliteBookDao extends BaseDao implements BookDao {
    /**
     * This stays null after the no-argument constructor until injection or one of the
     * Context-taking methods sets it. The methods without a Context use it as it stands.
     */
    protected @Inject ContentResolver contentResolver;


    public SqliteBookDao(){}

    public SqliteBookDao(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Returns true when the id query yields at least one row. The cursor is closed even if
     * moveToNext throws.
     */
    public boolean isExist(String ssid) {
        Uri uri = Uri.withAppendedPath(AppConstants.BOOK_ID_URI, ssid);
        Cursor cursor = contentResolver.query(uri,null,null,null,null);
        try {
            return cursor.moveToNext();
        }finally {
        	cursor.close();
        }
    }



    @Override
    public boolean insertIfNotExist(Book book) {
        // A present ssid writes nothing and returns false, so false covers both a duplicate and a
        // failed insert.
        if (!isExist(book.ssid)) {
            ContentValues values = new ContentValues();
            values.put("title", book.title);
            values.put("author",book.author);
            values.put("subject", book.subject);
            values.put("publisher", book.publisher);
            values.put("publishdate", book.publishdate);
            values.put("_id", book.ssid);
            values.put("pageNum", book.pageNum);
            values.put("startPage", book.startPage);
            values.put("bookType",book.bookType);
            values.put("bookPath", book.bookPath);
            values.put("bookSource", book.book_source);
            // A null cover adds no cover key at all instead of an explicit null.
            if(book.cover!=null){
                values.put("cover", book.cover);
            }
            values.put("md5", book.md5);
            
            try {
                // Only IllegalArgumentException is caught here, so other exceptions from the
                // provider reach the caller.
                contentResolver.insert(AppConstants.BOOKS_URI, values);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public Book get(String ssid, RowMapper<Book> rowMapper) {
        // String.valueOf turns a null ssid into the segment "null" rather than throwing.
        Uri uri = Uri.withAppendedPath(AppConstants.BOOK_ID_URI, String.valueOf(ssid));
        return get(contentResolver.query(uri, null, null, null, null), rowMapper);
    }
    
    @Override
    public Book getBook(String ssid) {
    	// With the simple mapper, subject, publisher, publishdate, pageNum, startPage, book_source
    	// and cover keep the values a new Book starts with.
    	return get(ssid, BOOK_SIMPLE_INFO_MAPPER);
    }

    @Override
    public boolean exist(String ssid) {
        // Unlike isExist, this leaves reading and closing the cursor to BaseDao's exist.
        Uri uri = Uri.withAppendedPath(AppConstants.BOOK_ID_URI, String.valueOf(ssid));
        
        return exist(contentResolver.query(uri, null, null, null, null));
    }

    @Override
    public boolean deleteAllBooks(){
        int cnt = contentResolver.delete(AppConstants.BOOKS_URI,null,null);
        // Returns true only if at least one row was removed, so an empty table gives false.
        return cnt > 0;
    }


    @Override
    public boolean delete(String ssid) {
        Uri uri = Uri.withAppendedPath(AppConstants.BOOK_ID_URI, String.valueOf(ssid));
        
        return contentResolver.delete(uri, null, null) > 0;
    }


    @Override
    public boolean update(Book book) {
        // A missing row is not created and gives false. When the row exists, true is returned
        // whatever count the resolver reports. _id is written back with the same ssid.
        if (isExist(book.ssid)) {
            ContentValues values = new ContentValues();
            values.put("title", book.title);
            values.put("author", book.author);
            values.put("subject", book.subject);
            values.put("publisher", book.publisher);
            values.put("publishdate", book.publishdate);
            values.put("_id", book.ssid);
            values.put("pageNum", book.pageNum);
            values.put("startPage", book.startPage);
            values.put("bookType", book.bookType);
            values.put("bookPath", book.bookPath);
            values.put("bookSource", book.book_source);
            if (book.cover != null) {
                values.put("cover", book.cover);
            }
            values.put("md5", book.md5);
            try {
                Uri uri = Uri.withAppendedPath(AppConstants.BOOK_ID_URI, String.valueOf(book.ssid));
                contentResolver.update(uri, values, null, null);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
	@Override
	public boolean insertIfNotExist(Book book, Context context) {
        // This variant suits an instance whose resolver was never injected. Both the existence
        // check and the insert fill contentResolver from context if it is null, and the field
        // keeps that value for later calls.
        if (!isExist(book.ssid,context)) {
            ContentValues values = new ContentValues();
            values.put("title", book.title);
            values.put("author", book.author);
            values.put("subject", book.subject);
            values.put("publisher", book.publisher);
            values.put("publishdate", book.publishdate);
            values.put("_id", book.ssid);
            values.put("pageNum", book.pageNum);
            values.put("startPage", book.startPage);
            values.put("bookType",book.bookType);
            values.put("bookPath", book.bookPath);
            values.put("bookSource", book.book_source);
            if(book.cover!=null){
                values.put("cover", book.cover);
            }
            values.put("md5", book.md5);
            
            try {
            	if(contentResolver == null){
            		contentResolver = context.getContentResolver();
            	}
                contentResolver.insert(AppConstants.BOOKS_URI, values);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
	}
	
	/**
	 * Returns the same answer as isExist(String), but through BaseDao's exist, and it sets the
	 * resolver from context first if it is missing.
	 */
	public boolean isExist(String ssid,Context context) {
        Uri uri = Uri.withAppendedPath(AppConstants.BOOK_ID_URI, String.valueOf(ssid));
        if(contentResolver == null){
    		contentResolver = context.getContentResolver();
    	}
        return exist(contentResolver.query(uri, null, null, null, null));
    }
	
	@Override
	public boolean existPath(String path) {
		// The path is URL-encoded so slashes and other reserved characters stay inside one URI
		// path segment; a space is encoded as %20, which the segment decodes back (a "+" stays one).
		// On failure the raw path is used.
		try {
			path = URLEncoder.encode(path,"utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.withAppendedPath(AppConstants.BOOK_PATH_URI, path);
        
        return exist(contentResolver.query(uri, null, null, null, null));
    }

	@Override
	public boolean existMd5(String md5) {
        // The md5 is appended unencoded, unlike the path in existPath.
        Uri uri = Uri.withAppendedPath(AppConstants.BOOK_MD5_URI, md5);
        return exist(contentResolver.query(uri, null, null, null, null));
    }

	
	@Override
	public List<Book> getByMd5(String md5) {
		Uri uri = Uri.withAppendedPath(AppConstants.BOOK_MD5_URI, md5);
		// Several rows may share one md5, so a list comes back, with each row mapped by the simple
		// mapper.
		return query(contentResolver.query(uri, null, null, null, null),BOOK_SIMPLE_INFO_MAPPER);
	}
	
	@Override
	public boolean updateMd5(String ssid,String md5) {
        // Only md5 is put in the values, and the row must already exist for true to be returned.
        if (isExist(ssid)) {
            ContentValues values = new ContentValues();
            values.put("md5",md5);
            try {
                Uri uri = Uri.withAppendedPath(AppConstants.BOOK_ID_URI, ssid);
                contentResolver.update(uri, values, null, null);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
	
	
	
	
	/**
	 * Reads back each column that insertIfNotExist writes. AbstractRowMapper is used without a
	 * type argument, so mapRow returns Object, which mapBook supplies as a Book.
	 */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new AbstractRowMapper(){
		public Book mapBook(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(cursor, "_id");
       		book.title = getString(cursor, "title");
            book.author = getString(cursor, "author");
            book.publisher = getString(cursor, "publisher");
            book.publishdate = getString(cursor, "publishdate");
            book.subject = getString(cursor, "subject");
            book.pageNum = getInt(cursor, "pageNum");
            book.startPage = getInt(cursor, "startPage");
            book.bookType = getInt(cursor,"bookType");
            book.bookPath = getString(cursor,"bookPath");
            book.book_source = getInt(cursor,"bookSource");
            book.cover = getString(cursor,"cover");
            book.md5 = getString(cursor,"md5");
            
        	return book;
		}
		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return mapBook(cursor);
		}
	};
	
	
	/**
	 * Reads only _id, title, author, bookType, bookPath and md5. getBook, getByMd5 and the lookups
	 * that need no full record use it.
	 */
	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new AbstractRowMapper(){
		public Book mapBook(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(cursor, "_id");
    		book.title = getString(cursor, "title");
            book.author = getString(cursor, "author");
            
            book.author = getString(cursor, "author");
            book.bookType = getInt(cursor,"bookType");
            book.bookPath = getString(cursor,"bookPath");
            book.md5 = getString(cursor,"md5");
            
        	return book;
		}
		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return mapBook(cursor);
		}
	};

}
