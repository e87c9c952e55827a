/*
 * Runs file downloads for bound clients, one background thread per video id, and caps the entries
 * in its thread map at three. Clients call the binder to start, cancel or delete a download and to
 * attach or detach listeners. Each thread's fan-out listener passes size, progress, finish, error,
 * pause and no-space events to every attached listener. The shared downloadThreads map decides
 * what counts as running: the binder adds an entry before a thread starts, and the thread removes
 * its own entry when run ends. onCreate must run before the binder is used, because it creates the
 * map and the DAOs.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import com.elnoren.video.database.DownloadDataDao;
import com.elnoren.video.database.LocalVideoDao;
import com.elnoren.video.database.SSVideoLocalVideoBean;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileDownloadService extends Service {
	public FileDownloadService() {
		super();
		// startDownload compares this with the map size, so a start while three entries exist is
		// refused through onQueueFull.
		maxConcurrentDownloads = 3;
	}

	private static final String TAG = "System.out";
	private final int maxConcurrentDownloads;

	/**
	 * Keyed by video id. Entries are removed by cancelDownload and deleteDownload, and by each
	 * thread when it ends.
	 */
	private Map<String, DownloadThread> downloadThreads;

	/**
	 * What a download list needs from the screen that is bound to this service: it starts and
	 * removes downloads and ties each row's holder to the download of its video.
	 */
	public interface DownloadListener {
		boolean isDownloading(String videoId);

		void startDownload(SSVideoLocalVideoBean bean, DownloadItemHolder holder);

		void removeDownload(SSVideoLocalVideoBean bean);

		void bindHolder(String videoId, DownloadItemHolder holder);

		void unbindHolder(String videoId, DownloadItemHolder holder);
	}

	private LocalVideoDao videoDatabase;
	private DownloadDataDao recordStore;
	private DownloadBinder binder;

	/**
	 * The loop holds the map's lock, which the synchronized wrapper needs for iteration. Threads
	 * ending at the same moment wait on that lock in their finally block, so the map does not
	 * change mid-loop. cancel only signals each downloader, and it has no effect on a thread whose
	 * run has not yet built one.
	 */
	private void stopAllDownloads() {
		synchronized (downloadThreads) {
			for (String videoId : downloadThreads.keySet()) {
				downloadThreads.get(videoId).cancel();
			}
		}
	}

	@Override
	public void onCreate() {
		// Binder calls and download threads both touch this map, and run and stopAllDownloads lock
		// on this wrapper for their compound steps.
		downloadThreads = Collections.synchronizedMap(new HashMap<String, DownloadThread>());
		videoDatabase = LocalVideoDao.getInstance(this);
		recordStore = DownloadDataDao.getInstance(this);
		binder = new DownloadBinder();
	}

	@Override
	public void onDestroy() {
		stopAllDownloads();
		if (videoDatabase != null) {
			videoDatabase.resetInterruptedDownloads();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder, so all of them see the same map and the same limit.
		return binder;
	}

	/**
	 * Relays every callback to each registered listener. The set drops a listener that is added
	 * twice, so each one is called once per event. onQueueFull is not relayed, because the binder
	 * calls it on the caller's listener directly.
	 */
	class FanOutListener implements
			com.elnoren.video.download.DownloadListener {

		/**
		 * A copy-on-write set lets binder calls add or remove listeners while a download thread is
		 * looping over them; each loop works on a snapshot.
		 */
		private Set<com.elnoren.video.download.DownloadListener> listeners = new CopyOnWriteArraySet<com.elnoren.video.download.DownloadListener>();

		public FanOutListener() {
		}

		@Override
		public void onFileSize(String videoId, int fileSize) {
			for (com.elnoren.video.download.DownloadListener rl : listeners)
				rl.onFileSize(videoId, fileSize);
		}

		@Override
		public void onProgress(String videoId, int total, int complete) {
			for (com.elnoren.video.download.DownloadListener rl : listeners)
				rl.onProgress(videoId, total, complete);

		}

		@Override
		public void onFinish(String videoId) {
			for (com.elnoren.video.download.DownloadListener rl : listeners)
				rl.onFinish(videoId);

		}

		@Override
		public void onError(String videoId, Exception exception) {
			for (com.elnoren.video.download.DownloadListener rl : listeners)
				rl.onError(videoId, exception);

		}

		@Override
		public void onNoSpace(String videoId) {
			for (com.elnoren.video.download.DownloadListener rl : listeners)
				rl.onNoSpace(videoId);

		}

		@Override
		public void onPause(String videoId) {
			for (com.elnoren.video.download.DownloadListener rl : listeners)
				rl.onPause(videoId);
		}

		@Override
		public void onQueueFull(String id) {
		}

		public void addListener(com.elnoren.video.download.DownloadListener l) {
			listeners.add(l);
		}

		public void removeListener(
				com.elnoren.video.download.DownloadListener l) {
			listeners.remove(l);
		}
	}

	class DownloadThread extends Thread {
		private String videoId;
		private String remoteUrl;
		private String localPath;
		private int startPosition;
		private int fileSize;
		private SegmentDownloader downloader = null;
		/**
		 * Each thread has its own fan-out, seeded with the listener from the startDownload call
		 * that created it.
		 */
		private FanOutListener listeners = new FanOutListener();

		public DownloadThread(com.elnoren.video.download.DownloadListener listener) {
			this.listeners.addListener(listener);
		}

		@Override
		public void run() {
			// Built inside run rather than the constructor, so the setters called before start()
			// have already supplied the id, URL, path and offset.
			downloader = new SegmentDownloader(recordStore, videoId, remoteUrl,
					localPath, 1, startPosition);
			try {
				downloader.setListeners(listeners);
				fileSize = downloader.getTotalSize();
				// A size of zero or less is reported as an error with a null exception, so
				// listeners must accept null there.
				if (fileSize <= 0) {
					listeners.onError(videoId, null);
					return;
				}
				listeners.onFileSize(videoId, fileSize);

				// 缓存不足
				if (getAvailableSpace() < fileSize) {
					listeners.onNoSpace(videoId);
					return;
				}

				Log.i(TAG, "File Service fileSize " + fileSize);
				downloader.download();
				// If download returns without completing, this thread sends no event and keeps the
				// download's records.
				if (downloader.isComplete()) {
					recordStore.deleteThreads(videoId);
					if (listeners != null) {
						listeners.onFinish(videoId);
					}
					Log.i(TAG, videoId + " download finished11111111111111111");
				}
			} catch (Exception e) {
				e.printStackTrace();
				listeners.onError(videoId, e);
			} finally {
				// The entry is removed only if it still points to this thread. If cancelDownload
				// dropped it and a new start put in a fresh thread for the same id, this older
				// thread must leave the new entry alone.
				synchronized (downloadThreads) {
					if (downloadThreads.get(videoId) == this) {
						downloadThreads.remove(videoId);
					}
				}
			}
		}

		public void setVideoId(String videoId) {
			this.videoId = videoId;
		}

		public String getVideoId() {
			return videoId;
		}

		public void setRemoteUrl(String remoteUrl) {
			this.remoteUrl = remoteUrl;
		}

		public void setStartPosition(int startPosition) {
			this.startPosition = startPosition;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public void cancel() {
			if (downloader != null) {
				downloader.cancel();
			}
		}

		public int getFileSize() {
			return fileSize;
		}

		public long getAvailableSpace() {
			long sdCardInfo = 0;
			boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
					Environment.getExternalStorageState()); // 判断sd卡是否存在
			if (sdCardExist) {
				File file = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(file.getPath());
				long blockSize = statFs.getBlockSize();
				long blockCount = statFs.getAvailableBlocks();
				Log.i(TAG, "SDCard block size===============" + blockSize);
				Log.i(TAG, "SDCard available block count===============" + blockCount);
				// Both factors are long, so a large card does not overflow. For example, 4096-byte
				// blocks times 10000 free blocks gives 40,960,000 bytes.
				sdCardInfo = blockCount * blockSize;
			}
			return sdCardInfo;
		}

		public FanOutListener getListeners() {
			return listeners;
		}

		public void setListeners(FanOutListener listeners) {
			this.listeners = listeners;
		}
	}

	public class DownloadBinder extends DownloadServiceStub {

		@Override
		public void startDownload(
				SSVideoLocalVideoBean downloadInfo,
				com.elnoren.video.download.DownloadListener listener) {
			// A second start for an id that is already running creates no thread. It only attaches
			// the caller's listener to the running thread's fan-out.
			if (isDownloading(downloadInfo.getVideoId())) {
				removeListener(downloadInfo.getVideoId(), listener);
				addListener(downloadInfo.getVideoId(), listener);
				return;
			}

			// Only map entries count, so a cancel or delete frees a slot at once, even while the
			// old thread is still ending.
			if (downloadThreads.size() >= maxConcurrentDownloads) {
				listener.onQueueFull(downloadInfo.getVideoId());
				return;
			}

			DownloadThread worker = new DownloadThread(listener);
			worker.setRemoteUrl(downloadInfo.getRemoteFileUrl());
			worker.setVideoId(downloadInfo.getVideoId());
			worker.setLocalPath(downloadInfo.getLocalPath());
			// New downloads always begin at offset 0.
			worker.setStartPosition(0);
			// The thread is put in the map before it starts, so it can remove its own entry when
			// it ends.
			downloadThreads.put(downloadInfo.getVideoId(), worker);
			worker.start();
		}

		@Override
		public void cancelDownload(SSVideoLocalVideoBean downloadInfo) {
			DownloadThread thread = downloadThreads.get(downloadInfo
					.getVideoId());
			if (thread == null) {
				return;
			}
			thread.cancel();
			// The entry is dropped at once, so isDownloading turns false before the thread's run
			// has ended.
			downloadThreads.remove(downloadInfo.getVideoId());
		}

		@Override
		public void deleteDownload(SSVideoLocalVideoBean downloadInfo) {
			DownloadThread thread = downloadThreads.get(downloadInfo
					.getVideoId());
			if (thread == null) {
				return;
			}
			thread.cancel();
			// Listeners of a deleted download receive onPause. The local file and the records in
			// recordStore are then removed, as they are after a completed download.
			thread.getListeners().onPause(downloadInfo.getVideoId());
			downloadThreads.remove(downloadInfo.getVideoId());
			if (downloadInfo.getLocalPath() != null) {
				final File localFile = new File(downloadInfo.getLocalPath());
				if (localFile.exists()) {
					localFile.delete();
				}
			}
			recordStore.deleteThreads(downloadInfo.getVideoId());
		}

		@Override
		public void addListener(
				String id, com.elnoren.video.download.DownloadListener listener) {
			// An unknown or finished id makes this a no-op, and events sent earlier are not
			// replayed to the new listener.
			DownloadThread thread = downloadThreads.get(id);
			if (thread == null) {
				return;
			}
			thread.getListeners().addListener(listener);
		}

		@Override
		public void removeListener(
				String id, com.elnoren.video.download.DownloadListener listener) {
			DownloadThread thread = downloadThreads.get(id);
			if (thread == null) {
				return;
			}
			thread.getListeners().removeListener(listener);
		}

		@Override
		public boolean isDownloading(String id) {
			// True from the moment startDownload puts an entry until cancel, delete or the end of
			// the thread's run removes it.
			return downloadThreads.containsKey(id);
		}

	}
}
