package com.elnoren.video.download;

import com.elnoren.video.database.DownloadDataDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one file in threadCount byte ranges, each on its own thread, into localPath. The
 * position reached in each range is kept in the download_data table (DownloadDataDao) under the
 * video id, so a download that was cancelled resumes where it stopped.
 */
public class SegmentDownloader {
	private static final int BUFFER_SIZE = 8 * 1024;

	private final DownloadDataDao dataDao;
	private final String videoId;
	private final String remoteUrl;
	private final String localPath;
	private final int threadCount;
	private final int startPosition;

	private DownloadListener listeners;
	private volatile boolean cancelled;
	private int totalSize = -1;
	private int downloaded;
	private final Map<Integer, Integer> threadPositions = new HashMap<Integer, Integer>();

	public SegmentDownloader(DownloadDataDao dataDao, String videoId, String remoteUrl,
			String localPath, int threadCount, int startPosition) {
		this.dataDao = dataDao;
		this.videoId = videoId;
		this.remoteUrl = remoteUrl;
		this.localPath = localPath;
		this.threadCount = threadCount;
		this.startPosition = startPosition;
	}

	public void setListeners(DownloadListener listeners) {
		this.listeners = listeners;
	}

	/**
	 * Length of the remote file, asked of the server once; -1 when it cannot be told.
	 */
	public int getTotalSize() throws IOException {
		if (totalSize < 0) {
			HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() / 100 == 2) {
					totalSize = conn.getContentLength();
				}
			} finally {
				conn.disconnect();
			}
		}
		return totalSize;
	}

	public void download() throws Exception {
		int total = getTotalSize();
		if (total <= 0) {
			throw new IOException("unknown file size: " + remoteUrl);
		}
		File file = new File(localPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(total);
		raf.close();

		// Resume from the stored positions when this download was started before with the same
		// length; otherwise start over.
		Map<Integer, Integer> saved = dataDao.getThreadProgress(videoId);
		if (saved.size() != threadCount || dataDao.getThreadTotal(videoId) != total) {
			dataDao.deleteThreads(videoId);
			saved.clear();
			for (int i = 0; i < threadCount; i++) {
				saved.put(i, i == 0 ? startPosition : 0);
			}
			dataDao.insertThreads(videoId, saved, total);
		}
		threadPositions.putAll(saved);
		downloaded = 0;
		for (int pos : threadPositions.values()) {
			downloaded += pos;
		}

		int block = (total + threadCount - 1) / threadCount;
		RangeThread[] threads = new RangeThread[threadCount];
		for (int i = 0; i < threadCount; i++) {
			int from = i * block;
			int to = Math.min(total, from + block) - 1;
			threads[i] = new RangeThread(i, from, to, file);
			threads[i].start();
		}
		Exception failure = null;
		for (RangeThread t : threads) {
			t.join();
			if (t.error != null && failure == null) {
				failure = t.error;
			}
		}
		if (failure != null && !cancelled) {
			if (listeners != null) {
				listeners.onError(videoId, failure);
			}
		}
	}

	public boolean isComplete() {
		return !cancelled && totalSize > 0 && downloaded >= totalSize;
	}

	public void cancel() {
		cancelled = true;
	}

	private synchronized void advance(int threadId, int pos, int count) {
		threadPositions.put(threadId, pos);
		downloaded += count;
		dataDao.updateThreadPos(videoId, threadId, pos);
		if (listeners != null) {
			listeners.onProgress(videoId, totalSize, downloaded);
		}
	}

	private class RangeThread extends Thread {
		private final int threadId;
		private final int from;
		private final int to;
		private final File file;
		Exception error;

		RangeThread(int threadId, int from, int to, File file) {
			this.threadId = threadId;
			this.from = from;
			this.to = to;
			this.file = file;
		}

		@Override
		public void run() {
			int done = threadPositions.get(threadId);
			int start = from + done;
			if (start > to) {
				return;
			}
			HttpURLConnection conn = null;
			RandomAccessFile out = null;
			try {
				conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + to);
				InputStream in = conn.getInputStream();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && start > 0) {
					// The server ignored the range: skip to where this part resumes.
					long skip = start;
					while (skip > 0) {
						long n = in.skip(skip);
						if (n <= 0) {
							throw new IOException("cannot skip to " + start);
						}
						skip -= n;
					}
				}
				out = new RandomAccessFile(file, "rw");
				out.seek(start);
				byte[] buffer = new byte[BUFFER_SIZE];
				int remaining = to - start + 1;
				int len;
				while (remaining > 0 && !cancelled
						&& (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
					out.write(buffer, 0, len);
					remaining -= len;
					done += len;
					advance(threadId, done, len);
				}
				in.close();
			} catch (Exception e) {
				error = e;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
