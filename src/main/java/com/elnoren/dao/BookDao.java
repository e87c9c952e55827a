/*
 * Declares access to stored Book records: lookups by column value or id, existence checks by id,
 * md5 or path, inserts that skip existing records, updates, deletes and an md5 update keyed by
 * book path.
 */
package com.elnoren.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

public interface BookDao {

	Book get(String colValue,RowMapper<Book> rowMapper);
	
	boolean existMd5(String md5);
	
	boolean existPath(String path);
	
	List<Book> getByMd5(String md5);
	
	boolean update(Book book);
	
	boolean delete(String bookId);
	
	boolean exist(String bookId);
	
	boolean insertIfNotExist(Book book);
	
	boolean insertIfNotExist(Book book,Context context);
	
	boolean updateMd5(String bookPath,String md5);
	
	boolean deleteAllBooks();
    /**
     * 得到某个ID的书籍信息
     * @param id
     */
    public Book getBook(String id);
    
    
}
