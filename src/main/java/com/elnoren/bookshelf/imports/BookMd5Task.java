/*
 * Runs in the background and fills in a missing MD5 for each shelf book whose stored MD5 is empty.
 * It hashes the book's file and saves the result through bookDao under the book's ssid. If one
 * book fails, the error is printed and the loop moves on to the next book.
 */
package com.elnoren.bookshelf.imports;

import android.text.TextUtils;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.BookFileUtils;
import com.gartetor.util.Md5Utils;
import com.gartetor.task.MyAsyncTask;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

public class BookMd5Task extends MyAsyncTask<Void, Integer, Void> {

	@Inject
	private BookDao bookDao;
	@Inject
	private ShelfDao shelfDao;
	
	@Inject
	public BookMd5Task(){
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		List<Book> shelfBooks = shelfDao.getAllshelfbooks();
		for(Book book : shelfBooks){
			if(TextUtils.isEmpty(book.getMd5())){
				File file = BookFileUtils.getBookFile(book);
				try {
					String md5 = Md5Utils.getFileMd5(file);
					bookDao.updateMd5(book.getSsid(), md5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
}
