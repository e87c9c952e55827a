package com.elnoren.video.download;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one row in a video download list, bound to the download of one video. It listens
 * to that download (FileDownloadService calls it from the download thread) and shows the progress
 * on the main thread; subclasses store the file length, the end of the download and the removal.
 * Status values are those of SSVideoLocalVideoBean: 0 complete, 1 downloading, 2 paused,
 * 3 waiting, -1 none.
 */
public abstract class DownloadItemHolder implements DownloadListener {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public TextView tvName;
	public ProgressBar pbDownloadSize;
	public ImageView ivDownloadArrow;

	protected String ownerId;
	protected String videoId;
	protected int fileLength = -1;
	private int status = -1;

	public DownloadItemHolder(String ownerId, String videoId) {
		this.ownerId = ownerId;
		this.videoId = videoId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Shows downloaded out of fileLength bytes, if this row still shows that video.
	 */
	public void updateProgress(String videoId, int downloaded, int fileLength) {
		if (!videoId.equals(this.videoId) || fileLength <= 0 || pbDownloadSize == null) {
			return;
		}
		pbDownloadSize.setProgress((int) ((long) downloaded * pbDownloadSize.getMax() / fileLength));
	}

	protected void onDownloadFinished() {
		setStatus(0);
	}

	protected void onFileLengthReceived() {
	}

	protected void onRemoved() {
	}

	@Override
	public void onFileSize(final String videoId, final int fileSize) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (videoId.equals(DownloadItemHolder.this.videoId)) {
					fileLength = fileSize;
					onFileLengthReceived();
				}
			}
		});
	}

	@Override
	public void onProgress(final String videoId, final int total, final int complete) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				updateProgress(videoId, complete, total);
			}
		});
	}

	@Override
	public void onFinish(final String videoId) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (videoId.equals(DownloadItemHolder.this.videoId)) {
					if (pbDownloadSize != null) {
						pbDownloadSize.setProgress(pbDownloadSize.getMax());
					}
					onDownloadFinished();
				}
			}
		});
	}

	@Override
	public void onError(String videoId, Exception exception) {
		onPause(videoId);
	}

	@Override
	public void onNoSpace(String videoId) {
		onPause(videoId);
	}

	@Override
	public void onPause(final String videoId) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (videoId.equals(DownloadItemHolder.this.videoId)) {
					setStatus(2);
				}
			}
		});
	}

	@Override
	public void onQueueFull(final String videoId) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (videoId.equals(DownloadItemHolder.this.videoId)) {
					setStatus(3);
				}
			}
		});
	}
}
