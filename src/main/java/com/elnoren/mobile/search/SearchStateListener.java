/*
 * Callback for a search panel's state changes and resets.
 */
package com.elnoren.mobile.search;

public interface SearchStateListener {
	void onStateChanged(int newState);
	void onReset();
}
