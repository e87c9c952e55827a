/*
 * Binds one history type to the shared SearchHistoryDb, so callers pass only keywords or records
 * and the type is filled in for them. Reads, deletes and inserts all use the type given at
 * construction.
 */
package com.elnoren.mobile.search.history;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.search.SearchRecord;

import java.util.List;

public class SearchHistoryManager {

	private SearchHistoryDb database;
	private int searchType;
	
	public SearchHistoryManager(Context context, int searchType) {
		database = SearchHistoryDb.getInstance(context);
		this.searchType = searchType;
	}
	
	public SearchHistoryDb getDatabase() {
		return database;
	}
	
	public int getSearchType() {
		return searchType;
	}
	
	public List<SearchRecord> getHistory() {
		return database.queryByType(searchType);
	}
	
	public SearchRecord fromCursor(Cursor cursor) {
		return database.fromCursor(cursor);
	}
	
	public boolean hasKeyword(String keyword) {
		return database.exists(searchType, keyword);
	}
	
	/**
	 * Overwrites whatever type the record carried with this manager's type before inserting.
	 */
	public synchronized boolean add(SearchRecord record) {
		record.setType(searchType);
		return database.insert(record);
	}
	
	/**
	 * Unlike add, the type is not stamped here; the record's own type decides which row is
	 * updated.
	 */
	public synchronized boolean update(SearchRecord record) {
		return database.update(record);
	}
	
	public synchronized boolean remove(String keyword) {
		return database.deleteByKeyword(searchType, keyword);
	}
	
	public synchronized boolean clearAll() {
		return database.deleteByType(searchType);
	}
	
}
