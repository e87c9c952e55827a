package com.elnoren.mobile.contentcenter;

/**
 * Start and finish callbacks with no payload.
 */
public interface LoadListener {

	void onStart();

	void onFinish();
}
