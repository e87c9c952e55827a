package com.elnoren.video.download;

/**
 * Progress and end of one video download, named by its video id.
 */
public interface DownloadListener {
	void onFileSize(String videoId, int fileSize);

	void onProgress(String videoId, int total, int complete);

	void onFinish(String videoId);

	void onError(String videoId, Exception exception);

	void onNoSpace(String videoId);

	void onPause(String videoId);

	/** The service already runs as many downloads as it allows. */
	void onQueueFull(String videoId);
}
