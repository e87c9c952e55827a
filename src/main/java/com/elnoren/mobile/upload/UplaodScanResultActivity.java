/*
 * Scan-result list specialised for uploads: clicking a scanned file builds its metadata and opens
 * FileUploadFormActivity for it. uploadFinished becomes true either from the form's result or from
 * an ACTION_FINISHED broadcast received while this screen exists, and finish reports RESULT_OK
 * only when it is set. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the activity.
 */
package com.elnoren.mobile.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.bookshelf.imports.BookMetaParser;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.bookshelf.imports.Mp3ScanFilter;
import com.elnoren.bookshelf.imports.ScanBookResultActivity;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.EpubParser;
import com.gartetor.upload.book.UploadBroadcast;

import java.io.File;

public class UplaodScanResultActivity extends ScanBookResultActivity {

	/**
	 * Request code shared by UploadScanLauncher, this screen and the form when they open their
	 * child screens.
	 */
	public static final int uploadRequestCode = 0xFF01;
	private boolean uploadFinished;
	
	private UploadCompleteReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new UploadCompleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UploadBroadcast.ACTION_FINISHED);
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == uploadRequestCode){
			if(resultCode == RESULT_OK){
				if(data != null){
					// This overwrites the flag, so a result carrying false clears a true value set
					// earlier by the broadcast.
					uploadFinished = data.getBooleanExtra("uploadFinished", false);
				}
			}
		}
	}
	
	@Override
	protected void onFileClicked(ImportFileInfo fileInfo) {
		if(scanType == UploadFileInfo.bookType){
			// The cast requires the clicked ImportFileInfo to be a File.
			File file = (File) fileInfo;
			// The type code comes from the file extension: 1 builds an EPUB book, 2 a PDF book, 5
			// a text book, 4 a bare Book titled with the file name; any other code, including -1,
			// leaves book null and the click does nothing.
			int bookType = detectBookType(file);

			Book book = null;
			if (bookType == 1) {
				book = createEpubBook(fileInfo);
			} else if (bookType == 2) {
				book = createPdfBook(fileInfo);
			} else if(bookType == 5){
				book = createTextBook(fileInfo);
			} else if(bookType == 4){
				book = new Book();
				book.title = fileInfo.getName();
			}
	
			if(book != null){
				Intent intent = new Intent(UplaodScanResultActivity.this,FileUploadFormActivity.class);
				// No "type" extra is sent here, so the form falls back to its book default.
				intent.putExtra("title", book.title);
				intent.putExtra("autor", book.author);
				intent.putExtra("path", fileInfo.getAbsolutePath());
				startActivityForResult(intent,uploadRequestCode);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		} else if(scanType == UploadFileInfo.audioType){
			 AudioItem item = Mp3ScanFilter.queryAudioItem(this, fileInfo.getAbsolutePath());
			 Intent intent = new Intent(UplaodScanResultActivity.this,FileUploadFormActivity.class);
			 // With no media-library entry, the path and file name stand in; the artist stays
			 // unset.
			 if(item == null){
					item = new AudioItem();
					item.setUrl(fileInfo.getAbsolutePath());
					item.setTitle(fileInfo.getName());
			 } 
			 intent.putExtra("audio", item);
			 intent.putExtra("type", UploadFileInfo.audioType);
			 startActivityForResult(intent,uploadRequestCode);
			 overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}
	
	/**
	 * Example: "notes.v2.txt" gives ".txt", dot included; directories and names without a dot give
	 * -1.
	 */
	private int detectBookType(File file) {
		if (file.isFile()) {
			String escapedFilename = file.getName();
			int dotIndex = escapedFilename.lastIndexOf('.');
			if (dotIndex > -1) {
				String postfix = escapedFilename.substring(dotIndex);
				return Book.getBookType(postfix);
			}
		}
		return -1;
	}
	
	private Book createTextBook(File file) {
		return new BookMetaParser().parseMetaDataEx(file.getAbsolutePath());
	}
	
	private Book createPdfBook(File file) {
		Book item = new Book();
		String escapedFileName = file.getName();
		// Searching the lowercased name matches ".PDF" too, while the substring keeps the original
		// case: "Guide.PDF" gives ssid "Guide".
		int dotIndex = escapedFileName.toLowerCase().lastIndexOf(".pdf");
		item.setSsid(escapedFileName.substring(0, dotIndex));
		item.setSsid(item.getSsid());
		item.setBookPath(file.getAbsolutePath());
		item.setBookType(2);
		// The title keeps the extension.
		item.setTitle(escapedFileName);
		item.setCompleted(1);
		return item;
	}
	
	private Book createEpubBook(File file) {
		Book item = EpubParser.getInstance(UplaodScanResultActivity.this)
				.getBookInfo(file.getAbsolutePath(), "com/elnoren/document/Book");
		// Only the five fields in copyBookInfo carry over from the parsed result into the returned
		// Book.
		Book bookItem = new Book();
		copyBookInfo(bookItem, item);
		bookItem.setBookType(1);
		bookItem.setBookPath(file.getAbsolutePath());
		bookItem.setCompleted(1);
		return bookItem;
	}
	
	private void copyBookInfo(Book bookItem, Book item) {
		bookItem.setTitle(item.title);
		bookItem.setAuthor(item.author);
		bookItem.setSubject(item.subject);
		bookItem.setPublisher(item.publisher);
		bookItem.setPublishdate(item.publishdate);
	}

	@Override
	public void finish() {
		// Without a finished upload no result is set, so the caller receives the default canceled
		// result.
		if(uploadFinished){
			setResult(RESULT_OK);
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		
	}
	
	class UploadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any finished upload sets the flag; the intent is not matched to a particular file.
			if(intent.getAction().equals(UploadBroadcast.ACTION_FINISHED)){
				uploadFinished = true;
			} 
		}
		
	}
}
