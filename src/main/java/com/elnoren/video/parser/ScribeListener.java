package com.elnoren.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;

/**
 * Told of each episode that ScribeHandler reads from a series XML, then of the end of the list.
 */
public interface ScribeListener {
	void onItem(SSVideoPlayListBean item);

	void onEnd();
}
