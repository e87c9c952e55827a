/*
 * Callback that receives an integer status for a string id.
 */
package com.elnoren.mobile.live;

public interface LiveStatusListener {

	void onStatusChanged(String id, int status);
}
