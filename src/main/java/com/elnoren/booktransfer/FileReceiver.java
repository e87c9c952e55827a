/*
 * Receives one book from a sender over either a Bluetooth or a TCP socket, and reports each stage
 * through notifications and broadcasts. acceptBookMessage reads the book's JSON metadata and posts
 * a notification that starts AcceptFileService. receiveBook then sends acceptance (1), reads a
 * long size, streams that many bytes into a "_tmp" file and renames it when complete, then replies
 * 12. receiveCover copies bytes until end of stream into Cover.jpg, and completeReceive passes the
 * book to the BookImporter. Every notification uses book.hashCode() as its id, so each one
 * replaces the last.
 */
package com.elnoren.booktransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.ResourceUtil;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class FileReceiver {
	/**
	 * Put under "op" in the intent for AcceptFileService.
	 */
	public static final int OP_ACCEPT = 15;
	public static String TAG = "FileNotification";
	private Book book;
	private File bookFile;
	private ProgressInfo progressInfo;
	private DataInputStream inputStream;
	private DataOutputStream outputStream;
	private Service s;
	private NotificationManager notificationManager;
	private BookImporter callback;
	private BluetoothSocket bluetoothSocket;
	private Socket socket;
	

	/**
	 * A failure to open the streams is only logged and leaves them null, and acceptBookMessage
	 * checks for that before reading.
	 */
	public FileReceiver(BookImporter callback, BluetoothSocket bsocket, Service is){
		
		this.callback = callback;
		this.s = is;
		try {
			openBluetoothStreams(bsocket);
		} catch(IOException e){
			e.printStackTrace();
		}
		notificationManager = (NotificationManager) s.getSystemService(Service.NOTIFICATION_SERVICE);
	}
	
	public FileReceiver(BookImporter callback, Socket socket, Service is){
		this.callback = callback;
		this.s = is;
		try {
			this.openSocketStreams(socket);
		} catch(IOException e){
			e.printStackTrace();
		}
		notificationManager = (NotificationManager) s.getSystemService(Service.NOTIFICATION_SERVICE);
	}
	  
	/**
	 * Needs book to be set first by acceptBookMessage. FLAG_UPDATE_CURRENT with request code
	 * book.hashCode() refreshes the extras of a pending intent already made for the same book.
	 */
	public void showAcceptNotification() {
		Intent intent = new Intent(s, AcceptFileService.class);
		Bundle b = new Bundle();
		b.putInt("op", OP_ACCEPT);
		b.putSerializable("book", book);
		intent.putExtras(b);
		
		PendingIntent pi = PendingIntent.getService(
				s, book.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		Notification.Builder nb = new Notification.Builder(s)
		.setSmallIcon(ResourceUtil.getResourceId(s, "drawable", "bookicon"))
			.setTicker(s.getString(ResourceUtil.getResourceId(s, "string", "file_accept_tip"), book.title))
			.setContentTitle(s.getString(ResourceUtil.getResourceId(s, "string", "file_accept")))
			.setContentText(s.getString(ResourceUtil.getResourceId(s, "string", "file_accept_tip"), book.title))
			.setContentIntent(pi).setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
		Notification nf = null;
		// Notification.Builder.build() exists only from API 16, so older devices use
		// getNotification().
		if (sdkVersion < 16) {
			nf = nb.getNotification();
		} else {
			nf = nb.build();
		}

		notificationManager.notify(book.hashCode(), nf);
	}
	
	/**
	 * Needs acceptBookMessage to have set book. Every path, including success, ends with the
	 * connections closed.
	 */
	public void receiveBook() {
		
		
		Log.d("bookPath", (book.bookPath == null) + "");
		// The file name is taken from the sender's path; "a/b/Foo.epub" gives bookName "Foo.epub"
		// and dirName "Foo", and a name without a dot is used whole as dirName.
		if (book.bookPath == null) {
			showAcceptFailed();
			closeConnections();
			return;
		}
		String bookName = book.bookPath.substring(book.bookPath
				.lastIndexOf(File.separator) + 1);
		int dotIndex = bookName.lastIndexOf(".");
		String dirName = dotIndex >= 0 ? bookName.substring(0, dotIndex) : bookName;
		File dirFile = new File(AppConstants.BOOKS_DIR, dirName);
		// Canonicalising "." gives the resolved BOOKS_DIR, which is the base for the containment
		// check.
		File booksDir = new File(AppConstants.BOOKS_DIR, ".");
		File targetFile = new File(dirFile, bookName);
		File bookFile2 = new File(dirFile, bookName + "_tmp");
		// The name comes from the sender. For example, bookName ".." gives dirName ".", so
		// targetFile resolves to the parent of BOOKS_DIR, fails the check and the transfer is
		// refused.
		if (!isInsideDir(booksDir, targetFile) || !isInsideDir(booksDir, bookFile2)) {
			Log.d(TAG, "invalid bookPath:" + book.bookPath);
			showAcceptFailed();
			closeConnections();
			return;
		}
		if (!dirFile.isDirectory())
			dirFile.mkdirs();
		bookFile = targetFile;
		// Removes a temp file left by an earlier attempt.
		if (bookFile2.isFile()) {
			bookFile2.delete();
		}
		
		FileOutputStream fileOutputStream = null;
		try {
			// send accept ok
			outputStream.writeInt(1);

			// Reads the 8-byte size that FileSender.sendBook writes after it sees acceptance.
			long fileSize = inputStream.readLong();
			fileOutputStream = new FileOutputStream(bookFile2);
			byte[] buf = new byte[1000];
			long progress = 0;
			showProgressNotification();
			int i = 0;
			progressInfo.setBookSize((int) fileSize);
			// One intent and bundle are reused for every progress broadcast, and op 13 marks
			// progress.
			Intent intent = new Intent();
			intent.setAction("com.elnoren.showtransferprogress");
			Bundle b = new Bundle();
			b.putInt("op", 13);
			b.putSerializable("pInfo", progressInfo);
			while (true) {
				// No read happens once every byte has arrived, so len 0 leads straight to the
				// completion branch. For example, fileSize 0 completes on the first pass without
				// reading.
				int len = progress == fileSize ? 0 : inputStream.read(buf);
				// -1 means the stream ended before fileSize bytes arrived. The exception reaches
				// the catch, which shows the failure.
				if (len == -1) {
					throw new IOException("accept error data");
				}

				fileOutputStream.write(buf, 0, len);
				progress += len;
				// Broadcasts on chunks 0, 12, 24 and so on. With full 1000-byte reads that is
				// about once every 12000 bytes.
				if (i % 12 == 0) {
					progressInfo.setCurProgress((int) progress);
					intent.putExtras(b);
					s.sendBroadcast(intent);
				}
				++i;
				// The temp file replaces the book file only after every byte has arrived, so a
				// broken transfer leaves any existing file as it was. The 12 that follows is what
				// sendBook waits for.
				if (progress == fileSize) {
					Log.d(TAG, "acceptFileOver...");
					if (bookFile.isFile())
						bookFile.delete();
					bookFile2.renameTo(bookFile);
					// Points the book at its local copy for importBook and the open-book intent.
					book.bookPath = bookFile.getAbsolutePath();
					outputStream.writeInt(12);
					break;

				} else if (progress > fileSize)
					Log.d(TAG, "progress:" + progress + ";fileSize:" + fileSize);
				
			}
		} catch (IOException e) {
			e.printStackTrace();
			showAcceptFailed();
		} finally {
			// Runs on success and failure alike. The sender opens a new connection for the cover
			// after this.
			if (fileOutputStream != null)
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			closeConnections();
		}
	}
	
	/**
	 * Canonical paths resolve "." and ".." as well as links. Appending the separator keeps
	 * "/books" from matching "/books2/x", and an IO error counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Tapping the notification starts the activity registered for the TransferProgressActivity
	 * action.
	 */
	private void showProgressNotification() {
		Intent intent = new Intent();
		intent.setAction("com.elnoren.booktransfer.TransferProgressActivity");
		PendingIntent pi = PendingIntent.getActivity(
				s, book.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		Notification.Builder nb = new Notification.Builder(s)
		.setSmallIcon(ResourceUtil.getResourceId(s, "drawable", "bookicon"))
		.setTicker(s.getString(ResourceUtil.getResourceId(s, "string", "click_show_accept_progress"), book.title))
		.setContentTitle(s.getString(ResourceUtil.getResourceId(s, "string", "file_accept")))
		.setContentText(s.getString(ResourceUtil.getResourceId(s, "string", "click_show_accept_progress"), book.title))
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
	 * First step of a receive. If the constructor could not open the streams, it closes and
	 * returns.
	 */
	public void acceptBookMessage() {
		Log.d(TAG,  "start acceptBookMsg()...");
		if (outputStream == null || inputStream == null){
			closeConnections();
			return;
		}

		try {
			// readUTF expects a 2-byte length followed by modified UTF-8, which is the form that
			// writeUTF produces on the sender.
			String bookMsg = inputStream.readUTF();
			this.setBook(BookJson.fromJson(bookMsg));
			progressInfo = new ProgressInfo();
			progressInfo.setSsid(book.ssid);
			progressInfo.setBookTitle(book.title);
			// Direction 1 marks an incoming transfer, and the sender uses 0.
			progressInfo.setTransfer_direction(1);
			showAcceptNotification();
		} catch (Exception e1) {
			e1.printStackTrace();
			closeConnections();
		}
		Log.d(TAG,  "end acceptBookMsg()...");
	}
	
	/**
	 * Needs bookFile from a completed receiveBook. The cover has no length prefix, so the copy
	 * runs until the sender closes its end.
	 */
	public void receiveCover() {
		File coverFile = new File(bookFile.getParentFile(), "Cover.jpg");
		File coverFile2 = new File(bookFile.getParentFile(),"Cover.jpg_tmp");
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(coverFile2);
			byte[] buf = new byte[1000];
			while (true) {
				int len = inputStream.read(buf);
				if (len == -1) break;
				fileOutputStream.write(buf, 0, len);
			}
			if (coverFile.isFile())
				coverFile.delete();
			// Written to a temp file first and renamed, so a broken copy never replaces an
			// existing Cover.jpg.
			coverFile2.renameTo(coverFile);
		} catch (IOException e) {
			e.printStackTrace();
			closeConnections();
		}
		if (fileOutputStream != null) {
			try {
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached whether or not the copy succeeded.
		completeReceive();
	}
	
	
	/**
	 * Imports first and then notifies. showAcceptOver closes the connections too, so they are
	 * closed twice, and the second close has no further effect.
	 */
	public void completeReceive() {
		callback.importBook(book, bookFile);
		showAcceptOver(bookFile);
		closeConnections();
	}
	
	public void cancelReceive() {
		this.closeConnections();
	}
	
	/**
	 * The notification carries an empty intent, and the op 14 broadcast includes the current
	 * progressInfo.
	 */
	private void showAcceptFailed() {
		Intent intent = new Intent();
		
		PendingIntent pi = PendingIntent.getActivity(
				 s, book.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		Notification.Builder nb = new Notification.Builder(s)
		.setSmallIcon(ResourceUtil.getResourceId(s, "drawable", "bookicon"))
			.setTicker(s.getString(ResourceUtil.getResourceId(s, "string", "file_accept_fail"), book.title))
			.setContentTitle(s.getString(ResourceUtil.getResourceId(s, "string", "accept_fail")))
			.setContentText(s.getString(ResourceUtil.getResourceId(s, "string", "file_accept_fail"), book.title))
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
		s.sendBroadcast(progressIntent);

	}
	/**
	 * Broadcast op 12 marks success, 14 failure and 13 progress, for the listener of
	 * "com.elnoren.showtransferprogress".
	 */
	private void showAcceptOver(File bookFile) {
		// Tapping the finished notification opens the received file in the reader.
		Intent intent = buildOpenBookIntent(bookFile);
		
		PendingIntent pi = PendingIntent.getActivity(
				s, book.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		Notification.Builder nb = new Notification.Builder(s)
		.setSmallIcon(ResourceUtil.getResourceId(s, "drawable", "bookicon"))
		.setTicker(s.getString(ResourceUtil.getResourceId(s, "string", "file_accept_over"), book.title))
		.setContentTitle(s.getString(ResourceUtil.getResourceId(s, "string", "accept_over")))
		.setContentText(s.getString(ResourceUtil.getResourceId(s, "string", "file_accept_over"), book.title))
		.setContentIntent(pi).setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
		Notification nf = null;
		if (sdkVersion < 16) {
			nf = nb.getNotification();
		} else {
			nf = nb.build();
		}

		notificationManager.notify(book.hashCode(), nf);
		
		// Connections are closed before the op 12 broadcast goes out.
		closeConnections();
		
		Intent progressIntent = new Intent();
		progressIntent.setAction("com.elnoren.showtransferprogress");
		Bundle b = new Bundle();
		b.putSerializable("pInfo", progressInfo);
		b.putInt("op", 12);
		progressIntent.putExtras(b);
		s.sendBroadcast(progressIntent);
	}
		/**
		 * Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK. The explicit
		 * component sends the file to AppConstants.READER_CLASS only.
		 */
		private Intent buildOpenBookIntent(File bookfile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.setDataAndType(Uri.fromFile(bookfile), "application/epub");
		intent.setComponent(new ComponentName(s,
				AppConstants.READER_CLASS));
		return intent;
	}
		public Book getBook() {
				return book;
			}
		
		public void setBook(Book book) {
				this.book = book;
			}

		private void closeStreams() {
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
		 * Closes the streams first and then whichever socket was given. Closing an already closed
		 * stream or socket has no further effect, so repeat calls do no harm.
		 */
		public void closeConnections(){
			closeStreams();
			if (bluetoothSocket != null){
				try {
					bluetoothSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null){
				try {
					socket.close();
					Log.d(TAG, "closeSocket()...");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
				
		}
	
		/**
		 * Keeps the socket so that closeConnections can close it.
		 */
		public void openSocketStreams(Socket socket) throws IOException {
			this.socket = socket;
			this.inputStream = new DataInputStream(socket
					.getInputStream());
			this.outputStream = new DataOutputStream(socket
					.getOutputStream());
		}
		
		/**
		 * Bluetooth counterpart of openSocketStreams. Each constructor sets only one of the two
		 * socket fields.
		 */
		public void openBluetoothStreams(BluetoothSocket socket)
				throws IOException {
			this.bluetoothSocket = socket;
			this.inputStream = new DataInputStream(socket
					.getInputStream());
			this.outputStream = new DataOutputStream(socket
					.getOutputStream());
		}
}
