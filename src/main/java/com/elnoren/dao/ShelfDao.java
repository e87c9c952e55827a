/*
 * Declares bookshelf operations on Book records: existence checks, lookup by id, listing all books
 * or those in one or several classifies, and inserts and deletes, each with a variant that also
 * takes a Context. Further methods update a book's classify, order, completed flag, protocol and
 * latest time, move books from one classify to another, and clear the shelf. Some reads take a
 * RowMapper<Book> from the caller.
 */
package com.elnoren.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

public interface ShelfDao {

	boolean isExist(String id);
	
	boolean isExist(String id, Context context);
	
	Book get(String id, RowMapper<Book> rowMapper);
	
	List<Book> getAllshelfbooks();
	
	List<Book> getBooksByClassify(String uuid,RowMapper<Book> rowMapper);
	
	List<Book> getBooksInClassifies(String[] classifyUuidArr, RowMapper<Book> rowMapper);
	
	void updateLastestTime(String id);
	
	boolean delete(String id);
	
	boolean delete(String id, Context context);
	
	boolean insert(Book book);
	
	boolean insert(Book book, Context context);
	
	void updateClassify(String bookId, String classify);
	
	void changeClassify(String oldClassify, String newClassify);
	
	void updateOrder(String uuid, int max);
	
	void updateCompletedFlag(String uuid);
	
	void updateCompletedFlag(String uuid,int flag);
	
	boolean updateBookProtocol(String uuid, String bookProtocol);
	
	boolean deleteAllShelfBooks();
	
	 boolean insertShelfAddBook(Book replacedBook);
	 
}
