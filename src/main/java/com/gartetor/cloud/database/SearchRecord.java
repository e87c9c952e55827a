/*
 * Holds one search history row: keyword, channel, use count and search time.
 */
package com.gartetor.cloud.database;

public class SearchRecord {

	private int channel;
	private String keyword;
	private long searchTime;
	private int count;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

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

	/**
	 * Two records are equal when keyword and channel match; count and search time are ignored, and
	 * a record with a null keyword equals none, itself included.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SearchRecord)) {
			return false;
		}
		SearchRecord another = (SearchRecord) o;
		if (keyword != null && another.getKeyword() != null
				&& keyword.equals(another.getKeyword())
				&& channel == another.getChannel()) {
			return true;
		}
		return false;
	}
}
