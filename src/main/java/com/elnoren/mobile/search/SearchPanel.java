/*
 * Contract for a search panel that reports state changes to a listener.
 */
package com.elnoren.mobile.search;

public interface SearchPanel {
	void setListener(SearchStateListener listener);
	void reset();
	void search(String keyword);
	/**
	 * 返回true表示已处理onBackPressed，否则为未处理
	 */
	boolean onBackPressed();
}
