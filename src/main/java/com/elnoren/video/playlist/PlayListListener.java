/*
 * Callback for parsed playlist beans and for the end of parsing.
 */
package com.elnoren.video.playlist;

import com.elnoren.video.database.SSVideoPlayListBean;

public interface PlayListListener {
	public void onItemParsed(SSVideoPlayListBean videoBean);
	public void onFinished();
}
