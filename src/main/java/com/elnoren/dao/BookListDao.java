/*
 * Declares list-level Book operations: fetching one, by type, all or in order with a
 * caller-supplied RowMapper, plus an emptiness check, an insert, a delete by id and a flag update.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

public interface BookListDao {

	public Book getBookById(String bookId, RowMapper<Book> rowMapper);

	public List<Book> getBooksByType(int bookType,RowMapper<Book> rowMapper);
	
	public List<Book> getAllBooks(RowMapper<Book> rowMapper);
	
	public boolean hasBooks();
	
	public boolean insertBook(Book book);
	
	public boolean deleteBookById(String bookId);
	
	public boolean updateBookFlag(String bookId, int bookFlag);
	
	public List<Book> getBooksOrdered(RowMapper<Book> rowMapper);
}
