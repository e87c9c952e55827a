/*
 * Download callbacks for a book saved to its default file. They keep the shelf database, the
 * in-memory book and the status bar in step. onStart adds the book to the shelf if missing and
 * refreshes one shared ongoing notification that shows how many downloads DownloadManager reports
 * active, and hides it when none are. Completion and failure set the completed flag and post a
 * result notification keyed by book.hashCode(), which a later onStart for the same book clears.
 */
package com.elnoren.download.book;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadAdapter;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.network.NetworkConfig;
import com.elnoren.http.transfer.HttpUtils;
import com.elnoren.util.AppConstants;
import com.elnoren.util.BookFileUtils;
import com.gartetor.upload.book.AlertDialogActivity;

public final class BookNotificationListener extends DownloadAdapter {

	private Book book;
	private Context context;
	private ShelfDao bookDao;
	/**
	 * Shared by every instance, so all downloads update a single ongoing notification.
	 */
	private static final int NOTIFICATION_ID = -15;
	private static final int ACTIVITY_TYPE = 1;
	
    public BookNotificationListener(Context context, Book book,ShelfDao BookDao) {
		super();
		this.context = context;
		this.book = book;
		this.bookDao=BookDao;
		
	}


	@Override
	public void onStart(String id) {
		if (!bookDao.isExist(book.ssid)) {
			bookDao.insert(book);
		}
		updateNotification();
		// Clears any earlier result notification for this book, which showResultNotification
		// posted under book.hashCode().
		cancelNotification(book.hashCode());
	}

	@Override
	public void onProgress(String id, long totalBytes, long downloadedBytes,
			long startPosition) {
	}

	@Override
	public void onCancel(String id) {
		// Completed flag 2 marks a cancelled or failed download, both in the store and on the
		// in-memory book; onCompleted uses 1.
		bookDao.updateCompletedFlag(book.ssid, 2);
		book.completed=2;
		updateNotification();
	}

	@Override
	public void onCompleted(String id) {
		book.completed = 1;
		bookDao.updateCompletedFlag(book.ssid);
		// The result notification is posted first, then the ongoing count is refreshed.
		showResultNotification(book, false);
		updateNotification();
	}

	@Override
	public void onError(String id, Throwable e) {
		if (e instanceof FileAlreadyExistException) {		
			onCompleted(id);
		} else {
			// onCancel writes flag 2 and refreshes the ongoing notification before the error
			// notification is posted.
			onCancel(id);
			showResultNotification(book, true);
		}
	}

	@Override
	public void onWaiting(String id) {
		onStart(id);
	}

	@Override
	public int hashCode() {
		// Delegates to the book, so listeners for the same book hash alike.
		return book.hashCode();
	}

	@Override
	public boolean onProgressChanged(String id, final Context context,
			long downloadedBytes, long totalBytes) {
		final String format;
		boolean shouldAlert = false;
		// Uses the same rule as the cache listener: type 3 always asks, and type 1 asks only on a
		// mobile network.
		if (NetworkConfig.networkType == 3) {
			format = "下载《%s》将耗费您%s流量，是否继续？";
			shouldAlert = true;
		} else {
			if (HttpUtils.isMobileNetwork(context)
					&& NetworkConfig.networkType == 1) {
				format = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
				shouldAlert = true;
			} else {
				format = "";
			}
		}

		if (shouldAlert) {
			// For 3,145,728 total and 1,048,576 downloaded, remain is 2,097,152 and the message
			// shows "2.0M".
			long remain = totalBytes - downloadedBytes;
			String size = formatSize(remain);
			final String msg = String.format(format, book.title, size);
			Intent intent = new Intent(context,
					AlertDialogActivity.class);
			intent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", id);
			intent.putExtra("msg", msg);
			context.startActivity(intent);
		}
		return shouldAlert;
	}

	private void updateTaskProgress(String id, int progress) {
		DownloadTask task = DownloadManager.getTask(id);
		// Does nothing when DownloadManager has no task under this id.
		if (task != null) {
			task.updateProgress(progress);
		}
	}

	public String formatSize(long size) {
		long kb = size / 1024;
		if (kb > 0) {
			long mb = size / (1024 * 1024);
			if (mb > 0) {
				return mb + "." + size % (1024 * 1024) * 10 / (1024 * 1024)
						+ "M";
			} else {
				return kb + "." + size % 1024 * 10 / 1024 + "k";
			}
		} else {
			return size + "b";
		}
	}

	/**
	 * 显示下载过程中的通知，没有进行中的任务时取消该通知
	 */
	private synchronized void updateNotification() {
		// Synchronized on this listener only, while the count is global, taken from
		// DownloadManager rather than from this instance.
		int count = DownloadManager.getActiveCount();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (count > 0) {

			String title = context.getString(ResourceUtil.getResourceId(context, "string",
					"dl_notify_title"));
			String msg = context.getString(ResourceUtil.getResourceId(context, "string",
					"dl_notify_msg"));
			// The message resource is formatted with the active count.
			msg = StringUtil.format(msg, count);
			
			Intent i = createActivityIntent(context,
					ACTIVITY_TYPE, null, false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// addFlags keeps CLEAR_TOP, so both CLEAR_TOP and SINGLE_TOP are set on the intent.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras on each update.
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT);
			
			final int imgId = ResourceUtil.getResourceId(context, "drawable", "book_dl_notify");
			// A single download passes 0 to setNumber, so a number appears only from two active
			// downloads up; setOngoing keeps the notification from being swiped away.
			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(title).setContentText(msg)
					.setContentIntent(contentIntent).setSmallIcon(imgId)
					.setWhen(0).setNumber(count < 2 ? 0 : count)
					.setOngoing(true);
			Notification noti = null;
			// Builder.build() exists from API 16, so older releases use getNotification().
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				noti = builder.getNotification();
			} else {
				noti = builder.build();
			}
		
			nm.notify(NOTIFICATION_ID, noti);
		} else {			
			nm.cancel(NOTIFICATION_ID);
		}
	}

	private void showResultNotification(Book book, boolean isError) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = context.getString(ResourceUtil.getResourceId(context, "string",
				"dl_notify_title"));

		final int imgId;
		final String msg;
		Intent i;
		if (isError) {
			imgId = ResourceUtil.getResourceId(context, "drawable", "book_dl_error");
			msg = StringUtil.format(context.getString(ResourceUtil.getResourceId(context,
					"string", "dl_notify_error")), book.title);
			i = createActivityIntent(context, ACTIVITY_TYPE, null, false);
		} else {
			imgId = ResourceUtil.getResourceId(context, "drawable", "book_dl_complete");
			msg = StringUtil.format(context.getString(ResourceUtil.getResourceId(context,
					"string", "dl_notify_complete")), book.title);
			// fromType is reset on the shared Book before it goes into the open-book intent.
			book.fromType = 0;
			i = BookFileUtils.createBookIntentWithFlag(true, context, book);
		}
		// Using book.hashCode() as the request code keeps each book's PendingIntent separate, and
		// using it as the notification id lets a later result for the same book replace this one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, book.hashCode(), i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(imgId).setContentTitle(title).setContentText(msg)
				.setContentIntent(contentIntent).setWhen(0).setOngoing(false)
				.setAutoCancel(true);
		Notification noti = null;
		 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			noti = builder.getNotification();
		} else {
			noti = builder.build();
		}
		
		nm.notify(book.hashCode(), noti);
	}

	private static Intent createActivityIntent(Context context, int activity,
			Intent activityData, boolean disableAnimation) {
		Intent intent = new Intent();
		intent.putExtra("activity", activity);
		// activityData is added only when non-null; the callers here always pass null and false.
		if (activityData != null) {
			intent.putExtra("activity_data", activityData);
		}
		intent.putExtra("disable_anim", disableAnimation);
		intent.setAction(AppConstants.ACTIVITY_ACTION);
		return intent;
	}

	private void cancelNotification(int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}
}
