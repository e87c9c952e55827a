/*
 * Holds the sender side of a book transfer, while subclasses supply connect and closeConnection
 * for their transport. run calls sendBook, which writes op 2 and the book's JSON, then reads a
 * status: 1 leads to the size and file bytes and a wait for 12, and 2 means the transfer was
 * refused. run then waits one second, reconnects and calls sendCover, which writes 3 with the ssid
 * and the cover bytes, or 4 with the ssid when there is no cover. A "com.elnoren.sendcontrol"
 * broadcast with op 11 and this book's ssid reconnects and sends 5 with the ssid to cancel.
 */
package com.elnoren.booktransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.ResourceUtil;
import com.elnoren.document.Book;
import com.elnoren.util.BookFileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class FileSender implements Runnable {
	private static final String TAG = "FileSend";
	protected DataInputStream inputStream;
	protected DataOutputStream outputStream;
	private BroadcastReceiver controlReceiver;
	protected NotificationManager notificationManager;
	protected Book book;
	protected File bookFile;
	private ProgressInfo progressInfo;
	protected Context context;


	protected FileSender(){
		
	}
	
	/**
	 * A blank bookPath is filled in from BookFileUtils. The control receiver registered here is
	 * unregistered in endSend.
	 */
	protected FileSender(final Book book, final Context context){
		this.context = context;
		this.book = book;
		if (book.bookPath == null || "".equals(book.bookPath.trim()))
			book.bookPath = BookFileUtils.getBookFile(book).getAbsolutePath();
		
		progressInfo = new ProgressInfo();
		progressInfo.setSsid(this.book.ssid);
		progressInfo.setBookTitle(this.book.title);
		// Direction 0 marks an outgoing transfer.
		progressInfo.setTransfer_direction(0);
		notificationManager = (NotificationManager) context
				.getSystemService(Service.NOTIFICATION_SERVICE);
		// listen for send control broadcasts, e.g. a cancel request
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elnoren.sendcontrol");
		controlReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "action:" + action);
				if ("com.elnoren.sendcontrol".equals(action)) {
					Bundle b = intent.getExtras();
					int op = b.getInt("op", -1);
					String ssid = b.getString("ssid");
					// Only the sender whose book has this ssid reacts, and book.ssid must be
					// non-null here.
					if (FileSender.this.book.ssid.equals(ssid)) {
						if (op == 11) {
							// onReceive runs on the main thread, while sendCancel sleeps and does
							// network IO, so it runs on its own thread.
							new Thread(new Runnable() {
								public void run() {
									sendCancel();
								}
							}).start();
						} 
					}
				}
			}
		};
		context.registerReceiver(controlReceiver,
				intentFilter);
		
	}
	
	/**
	 * Returns false once the receiver refuses with 2, after notifying and ending the send. A
	 * completed transfer closes the connection and returns true.
	 */
	protected boolean sendBook() throws Exception {
		outputStream.writeInt(2);
		String bookMsg = BookJson.toJson(book);
		outputStream.writeUTF(bookMsg);

		int status = inputStream.readInt();
		if (status == 1) {
				bookFile = new File(book.bookPath);
				long fileSize = bookFile.length();
				outputStream.writeLong(fileSize);
				progressInfo.setBookSize((int) fileSize);
				byte[] buf = new byte[1000];
				FileInputStream fileInputStream = new FileInputStream(
						bookFile);
				try {
				int i = 0;
				long progress = 0;
				// Shown only after the receiver accepts.
				showProgressNotification();
				Intent intent = new Intent();
				intent.setAction("com.elnoren.showtransferprogress");
				Bundle b = new Bundle();
				b.putInt("op", 13);
				b.putSerializable("pInfo", progressInfo);
				while (true) {
					int len = fileInputStream.read(buf);
					if (len == -1)
						break;
					outputStream.write(buf, 0, len);
					progress += len;
					// Broadcasts on chunks 0, 12, 24 and so on, as the receiver does.
					if(i % 12 == 0){
						progressInfo.setCurProgress((int) progress);
						intent.putExtras(b);
						context.sendBroadcast(intent);
					}
					++i;
				}
				} finally {
					fileInputStream.close();
				}
				// accept fail
				if (inputStream.readInt() != 12) {
					throw new Exception("accept fail!");
				}
				Log.d(TAG, "sendFileOver...");
			

		} else if (status == 2) {
			showSendFailed();
			endSend();
			return false;
		} 

		// The book uses one connection, and run opens a new one for the cover.
		closeConnection();
		return true;
	}

	private void showProgressNotification() {
		Intent intent = new Intent();
		intent.setAction("com.elnoren.booktransfer.TransferProgressActivity");
		PendingIntent pi = PendingIntent.getActivity(
				context, book.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		Notification.Builder nb = new Notification.Builder(context)
		.setSmallIcon(ResourceUtil.getResourceId(context, "drawable", "bookicon"))
		.setTicker(context.getString(ResourceUtil.getResourceId(context, "string", "click_show_send_progress"), book.title))
				.setContentTitle(context.getString(ResourceUtil.getResourceId(context, "string", "book_send")))
				.setContentText(context.getString(ResourceUtil.getResourceId(context, "string", "click_show_send_progress"), book.title))
				.setContentIntent(pi).setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
		Notification nf = null;
		if (sdkVersion < 16) {
			nf = nb.getNotification();
		} else {
			nf = nb.build();
		}
		notificationManager.notify(book.hashCode(), nf);

	}

	
	/**
	 * The cover bytes have no length, and the receiver reads to end of stream. completeSend closes
	 * the connection, which is what ends the cover.
	 */
	protected void sendCover() throws IOException {
		File parentFile = bookFile.getParentFile();
		File coverFile = new File(parentFile, "Cover.jpg");
		if (coverFile.isFile()) {
			outputStream.writeInt(3);
			outputStream.writeUTF(book.ssid);
			FileInputStream fileInputStream = new FileInputStream(
					coverFile);
			try {
			Log.d(TAG, "coverSize:" + coverFile.length());
			int len;
			byte[] buf = new byte[1000];
			while (true) {
				len = fileInputStream.read(buf);
				if (len == -1) break;
				outputStream.write(buf, 0, len);
			}
			} finally {
				fileInputStream.close();
			}
		} else {
			outputStream.writeInt(4);
			outputStream.writeUTF(book.ssid);
		}
		completeSend();
	}
	
	/**
	 * Clean-up goes through endSend in both the success and failure paths.
	 */
	protected void completeSend() {
		showSendOver();
		endSend();
	}
	
	/**
	 * Broadcasts op 12 with the final progressInfo.
	 */
	public void showSendOver() {
		Intent intent = new Intent();
		PendingIntent pi = PendingIntent.getActivity(
				context, book.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		Notification.Builder nb = new Notification.Builder(context)
		.setSmallIcon(ResourceUtil.getResourceId(context, "drawable", "bookicon"))
		.setTicker(context.getString(ResourceUtil.getResourceId(context, "string", "file_send_over"),book.title))
				.setContentTitle(context.getString(ResourceUtil.getResourceId(context, "string", "send_over")))
				.setContentText(context.getString(ResourceUtil.getResourceId(context, "string", "file_send_over"), book.title))
				.setContentIntent(pi).setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
		Notification nf = null;
		if (sdkVersion < 16) {
			nf = nb.getNotification();
		} else {
			nf = nb.build();
		}

		notificationManager.notify(book.hashCode(), nf);

		Intent progressIntent = new Intent();
		progressIntent.setAction("com.elnoren.showtransferprogress");
		Bundle b = new Bundle();
		b.putSerializable("pInfo", progressInfo);
		b.putInt("op", 12);
		progressIntent.putExtras(b);
		context.sendBroadcast(progressIntent);
	}
	
	/**
	 * Broadcasts op 14 so that progress listeners see the failure.
	 */
	public void showSendFailed() {
		Intent intent = new Intent();
		
		PendingIntent pi = PendingIntent.getActivity(
				context, book.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		Notification.Builder nb = new Notification.Builder(context)
		.setSmallIcon(ResourceUtil.getResourceId(context, "drawable", "bookicon"))
		.setTicker(context.getString(ResourceUtil.getResourceId(context, "string", "file_send_fail"),book.title))
		.setContentTitle(context.getString(ResourceUtil.getResourceId(context, "string", "send_fail")))
		.setContentText(context.getString(ResourceUtil.getResourceId(context, "string", "file_send_fail"),book.title))
		.setContentIntent(pi).setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
		Notification nf = null;
		if (sdkVersion < 16) {
			nf = nb.getNotification();
		} else {
			nf = nb.build();
		}

		notificationManager.notify(book.hashCode(), nf);
		
		Intent progressIntent = new Intent();
		progressIntent.setAction("com.elnoren.showtransferprogress");
		Bundle b = new Bundle();
		b.putSerializable("pInfo", progressInfo);
		b.putInt("op", 14);
		progressIntent.putExtras(b);
		context.sendBroadcast(progressIntent);

	}
	

	
		
	/**
	 * Null streams mean connect failed in the subclass, so it returns without any notification.
	 */
	@Override
	public void run() {
		Log.d(TAG, "run......");
		if (inputStream == null || outputStream == null) {
			return;
		}
		try {
			if (!sendBook()) {
				return;
			}
			// Pause before reconnecting for the cover.
			Thread.sleep(1000);
			connect();
			sendCover();
			
		} catch (Exception e) {
			e.printStackTrace();
			this.showSendFailed();
			endSend();
		}
	}
	

	public abstract void connect() throws Exception;
	
	public abstract void closeConnection();
	

	
	protected void closeStreams() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Can be reached twice. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException, which is why the call is wrapped.
	 */
	private void endSend() {
		Log.d(TAG, "sendEnd......");
		if (controlReceiver != null) {
			try {
				context.unregisterReceiver(controlReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		closeConnection();
	}

	// reconnects to tell the receiver that this book's transfer is cancelled
	private void sendCancel() {
		// Closing first makes blocked reads or writes on the old connection fail, which sends run
		// into its failure path.
		closeConnection();
		try {
	 		Thread.sleep(500);
			connect();
			outputStream.writeInt(5);
			outputStream.writeUTF(book.ssid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection();
		}
	}
	
	

}
