/*
 * Search history entry: a keyword with its last search time, how often it was searched, and which
 * history type it belongs to.
 */
package com.elnoren.mobile.search;

public class SearchRecord {
	
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_SECOND = 2;
	public static final int TYPE_THIRD = 3;
	
	private String keyword;
	private long searchTime;
	private int count;
	private int type;
	
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public long getSearchTime() {
		return searchTime;
	}
	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public boolean equals(Object o) {
		// Equality looks only at the keyword, not at type or count; a null keyword on either side
		// makes the records unequal, even to itself.
		if (o instanceof SearchRecord) {
			SearchRecord record = (SearchRecord) o;
			if (keyword != null && record.getKeyword() != null) {
				return keyword.equals(record.getKeyword());
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	
	
}
